/*
 * Builds the main menu screen against a backend started fresh for each test, then clicks each
 * bottom tab and checks that the tab's own view and bar title appear. setUp marks user "1" as
 * logged in and caches school ID "1" before any activity is built, so the menu first loads as a
 * logged-in member of that school. tearDown stops the server after each test.
 */
package dalvilor.asun.smoothly.antpig.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alrovik.bytheway.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.utils.CacheUtils;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		Stand.loggedIn("1", "13800000001", "123456");
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "SchoolID", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Counts a view as shown only when it is in the hierarchy and isShown is true, so a tab screen
	 * that is not inflated yet gives false instead of a null dereference.
	 */
	private static boolean shown(MenuActivity menu, int id) {
		View view = menu.findViewById(id);
		return view != null && view.isShown();
	}

	@Test
	public void eachTabShowsItsScreen() throws Exception {
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertTrue(shown(menu, R.id.viewpager));
		assertEquals("校园任务", Stand.text(menu, R.id.bar_center_title));

		menu.findViewById(R.id.tab_activity).performClick();
		// The tab's list appears asynchronously after the click, so the test polls for it instead
		// of asserting at once.
		Stand.waitFor(() -> shown(menu, R.id.anp_classic_lv));
		assertEquals("众筹", Stand.text(menu, R.id.bar_center_title));

		menu.findViewById(R.id.tab_message).performClick();
		// Also requires the previous tab's list to be hidden, so the switch must replace the
		// screen and not stack on top of it.
		Stand.waitFor(() -> shown(menu, R.id.message_lv) && !shown(menu, R.id.anp_classic_lv));

		menu.findViewById(R.id.tab_me).performClick();
		// The user name comes from the server, so the test waits for it before checking the
		// manager section and the title.
		Stand.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "小明".equals(Stand.text(menu, R.id.center_user_name));
			}
		});
		assertTrue(shown(menu, R.id.my_manager_ll));
		assertEquals("名片", Stand.text(menu, R.id.bar_center_title));
	}
}
