/*
 * Checks the task log screen in its two starts: with a prepared list of entries, and with only a
 * message id that it loads itself. The first test publishes, pays and accepts a task, builds one
 * TaskStatusItemEntity per log entry from msgDetail, and passes them as the serializable
 * statusData extra. It then checks which parts each row shows and that a pull ends. The second
 * test makes the detail endpoint throw and checks that a failed pull stops the spinner and leaves
 * the page counter at 1.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.alrovik.bytheway.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.TaskApi;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.bean.TaskStatusItemEntity;

/** The task log, opened as a task message opens it (MessagesFragment with getMsgDetailV2). */
@RunWith(RobolectricTestRunner.class)
public class TaskStatusTest {

	/**
	 * Created in setUp and stopped in tearDown, so routes set by one test stay with that test.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Tasks.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theLogShowsEachStepWithTheTaskUnderTheLast() throws Exception {
		// Publish, pay and accept each add one log entry, giving the three rows asserted below.
		String id = server.task.publish("1", "帮我搬书到图书馆", "", TaskApi.time(5), 5, 1).getString("ID");
		server.orders.get(0).paid(id);
		server.task.accept(id, "2");

		JSONObject value = server.task.msgDetail(id);
		JSONArray log = value.getJSONArray("taskStatusList");
		// Every item repeats the task content and type "1"; the screen decides on which rows it
		// shows them.
		List<TaskStatusItemEntity> items = new ArrayList<TaskStatusItemEntity>();
		for (int i = 0; i < log.length(); i++) {
			TaskStatusItemEntity item = new TaskStatusItemEntity();
			item.setName(log.getJSONObject(i).getString("Name"));
			item.setTaskContent(value.getJSONObject("myMainTask").getString("WantContent"));
			item.setTitle(log.getJSONObject(i).getString("Content"));
			item.setType("1");
			item.setUpdateTime(log.getJSONObject(i).getString("UpdateTime"));
			items.add(item);
		}
		// The cast picks the Serializable putExtra overload; ArrayList is serializable, so the
		// whole list travels in the intent.
		TaskStatusActivity screen = Robolectric.buildActivity(TaskStatusActivity.class,
				new Intent().putExtra("statusData", (Serializable) items).putExtra("type", "1")).setup().get();
		assertEquals("任务通知", Stand.text(screen, R.id.bar_center_title));
		ListView list = (ListView) screen.findViewById(R.id.task_status_list);
		assertEquals(3, list.getAdapter().getCount());
		String[] titles = { "小明发布了任务", "小明支付了赏金，任务已公开", "小红接了任务" };
		for (int i = 0; i < titles.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], Tasks.text(row, R.id.msg_title));
			// Only the first row shows an update time, and only the last row (index 2) shows the
			// task content.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.update_time).getVisibility());
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.msg_content).getVisibility());
		}
		assertEquals("帮我搬书到图书馆", Tasks.text(list.getAdapter().getView(2, null, list), R.id.msg_content));

		SwipeRefreshLayout pull = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
		Stand.pull(pull);
		// A pull on a screen started with prepared data must still end its refresh.
		Stand.waitFor(() -> !pull.isRefreshing());
	}

	@Test
	public void aFailedPullStopsTheSpinnerAndAsksForTheSamePageAgain() throws Exception {
		// Every getMsgDetailV2 call fails.
		server.route("MsgCenter/getMsgDetailV2", call -> {
			throw new Exception("server down");
		});
		// Type "2" with a MsgId makes the screen load the log itself instead of receiving
		// statusData.
		TaskStatusActivity screen = Robolectric.buildActivity(TaskStatusActivity.class,
				new Intent().putExtra("type", "2").putExtra("MsgId", "1")).setup().get();
		SwipeRefreshLayout pull = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
		Stand.pull(pull);
		Stand.waitFor(() -> !pull.isRefreshing());
		// page is still 1 after the failed pull, so the next pull asks for the same page.
		assertEquals(1, screen.page);
	}
}
