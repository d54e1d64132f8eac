/*
 * Hosts the four bottom tabs as fragments in one container, adding each one lazily and afterwards
 * only hiding and showing it. It keeps the shared title bar in step with the current tab.
 * tabIndex, helpTaskTab, taskUrl and infoType together decide the title text, which right-hand
 * button shows and what the filter dialog offers, and the fragments call back into the public
 * update methods. The cached YouUserID chooses whose name card the last tab shows, and the follow
 * button posts through attentionUserUrl, which updates the static isPersonalAttention.
 */
package dalvilor.asun.smoothly.antpig.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovik.bytheway.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.act.PersonalEditPageActivity;
import dalvilor.asun.smoothly.antpig.act.PublishAnpTaskPageActivity;
import dalvilor.asun.smoothly.antpig.act.PublishClassicPageActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 功 能：主页面，底部四个页签：帮忙、众筹、消息、名片（5为他人的名片）
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Public and static; read here to pick the star icon and to decide whether the button sends 1
	 * (follow) or 0 (unfollow).
	 */
	public static boolean isPersonalAttention = false;// 名片上的用户是否已关注

	private static final String TASK_URL = "https://203.0.113.10:806/AntWithPig/PurpleTask/queryPurpleTask";
	/**
	 * updateDataTitleBar and showFilterDialog tell the two task sources apart by comparing taskUrl
	 * with TASK_URL.
	 */
	private static final String ATTENTION_TASK_URL = "https://203.0.113.10:806/AntWithPig/PurpleTask/queryAttentionTask";

	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	@ViewInject(R.id.bar_right_icon_one_btn)
	private LinearLayout bar_right_icon_one_btn;
	@ViewInject(R.id.bar_right_one_icon)
	private ImageView bar_right_one_icon;

	@ViewInject(R.id.tab_help)
	private TextView tab_help;
	@ViewInject(R.id.tab_activity)
	private TextView tab_activity;
	@ViewInject(R.id.tab_message)
	private TextView tab_message;
	@ViewInject(R.id.tab_me)
	private TextView tab_me;
	@ViewInject(R.id.news_tags)
	private LinearLayout news_tags;// 消息未读标记
	@ViewInject(R.id.me_tags)
	private ImageView me_tags;// 名片新动态标记

	private AnpHelprFragment anpHelprFragment;
	private AnpActivityFragment anpActivityFragment;
	private MessagesFragment messagesFragment;
	private PersonalPageFragment personalPageFragment;

	/**
	 * Values 0 to 2 are help, crowdfunding and messages; 3 and 5 both show the name-card fragment.
	 * Values above 3 are clamped with Math.min when the tab colour and title are picked.
	 */
	private int tabIndex = 0;// 当前页签
	private int helpTaskTab = 0;// 帮忙页：0任务 1雷达
	private String taskUrl = TASK_URL;// 任务来源
	/**
	 * An empty string means no type filter; otherwise it holds a name taken from the cached
	 * ClassicType list.
	 */
	private String infoType = "";// 雷达类型，空为全部

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		ViewUtils.inject(this);
		bar_left_app_name_btn.setVisibility(View.VISIBLE);
		bar_center_title.setVisibility(View.VISIBLE);
		bar_center_title.setOnClickListener(this);
		bar_right_tv_btn.setText("发布");
		bar_right_tv_btn.setOnClickListener(this);
		bar_right_icon_one_btn.setOnClickListener(this);
		tab_help.setOnClickListener(this);
		tab_activity.setOnClickListener(this);
		tab_message.setOnClickListener(this);
		tab_me.setOnClickListener(this);
		// Tab 0 is shown before the version check, so the help fragment exists even if that check
		// throws.
		setTabSelection(0);
		try {
			// Any exception from reading the version name or from the check is only printed, so
			// startup continues.
			DataService.changeVersionsUrl(this, StringUtils.getCurrentVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 我的名片页签：其他页面打开他人名片时改写了YouUserID，回来时仍显示自己的名片
		if (tabIndex == 3) {
			// Tab 5 is not reset here, so a card opened through tab 5 keeps its YouUserID.
			CacheUtils.putString(context, "YouUserID", CacheUtils.getString(context, "UserID"));
		}
		// 发布后回到主页，刷新对应列表
		if (anpHelprFragment != null && isFreshAnpHelprFragment) {
			// Each flag is cleared before its reload, so a single publish causes only one refresh.
			isFreshAnpHelprFragment = false;
			// Reloads with the current taskUrl, so the chosen source, campus or followed, is kept.
			anpHelprFragment.getPigStyTask(taskUrl);
		}
		if (anpHelprFragment != null && isFreshAnpClassicFragment) {
			isFreshAnpClassicFragment = false;
			// Reloads with the current infoType filter.
			anpHelprFragment.getData(infoType);
		}
		if (StringUtils.isLogin(context)) {
			// Unread state is fetched only for logged-in users; news_tags is passed so the check
			// can set it.
			DataService.checkAllMsgReadUrl(context, news_tags);
		}
		// Both run on every resume, so the title bar and the card badge reflect changes made on
		// other screens.
		updateUnreadComments();
		updateDataTitleBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_help:
			setTabSelection(0);
			break;
		case R.id.tab_activity:
			setTabSelection(1);
			break;
		case R.id.tab_message:
			setTabSelection(2);
			break;
		case R.id.tab_me:
			setTabSelection(3);
			break;
		case R.id.bar_center_title:
			// The title opens the filter dialog only on the help tab.
			if (tabIndex == 0) {
				showFilterDialog();
			}
			break;
		case R.id.bar_right_tv_btn:
			// helpTaskTab picks the publish screen: 0 for a task, 1 for a radar post.
			if (helpTaskTab == 0) {
				forwardRight(PublishAnpTaskPageActivity.class);
			} else {
				forwardRight(PublishClassicPageActivity.class);
			}
			break;
		case R.id.bar_right_icon_one_btn:
			// On the user's own card the button opens the edit screen; on another user's card it
			// toggles follow by sending the opposite of isPersonalAttention, but only when
			// isConformTheRulesOne allows it.
			if (MyViewUtils.isMySelf(context)) {
				forwardRight(PersonalEditPageActivity.class);
			} else if (MyViewUtils.isConformTheRulesOne(context)) {
				attentionUserUrl(CacheUtils.getString(context, "YouUserID"), isPersonalAttention ? 0 : 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back calls exit() instead of the default behaviour.
		exit();
	}

	/**
	 * 切换页签，3为我的名片，5为缓存YouUserID的名片
	 */
	public void setTabSelection(int index) {
		if (index == 3) {
			// If isConformTheRulesOne refuses, tabIndex and the visible fragment stay unchanged.
			if (!MyViewUtils.isConformTheRulesOne(context)) {
				return;
			}
			// Tab 3 always shows the current user's own card, so YouUserID is reset to UserID; tab
			// 5 skips both this reset and the check above.
			CacheUtils.putString(context, "YouUserID", CacheUtils.getString(context, "UserID"));
		}
		tabIndex = index;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Every existing fragment is hidden first and then only the chosen one is added or shown,
		// so exactly one is visible after commit.
		for (Fragment fragment : new Fragment[] { anpHelprFragment, anpActivityFragment, messagesFragment, personalPageFragment }) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		switch (index) {
		case 0:
			if (anpHelprFragment == null) {
				anpHelprFragment = new AnpHelprFragment();
				// The first visit adds the fragment; later visits only show it, which keeps its
				// state and loaded list.
				transaction.add(R.id.menu_content, anpHelprFragment);
			} else {
				transaction.show(anpHelprFragment);
			}
			break;
		case 1:
			if (anpActivityFragment == null) {
				anpActivityFragment = new AnpActivityFragment();
				transaction.add(R.id.menu_content, anpActivityFragment);
			} else {
				transaction.show(anpActivityFragment);
			}
			break;
		case 2:
			if (messagesFragment == null) {
				messagesFragment = new MessagesFragment();
				transaction.add(R.id.menu_content, messagesFragment);
			} else {
				transaction.show(messagesFragment);
			}
			break;
		// Index 3, index 5 and any other value land here, on the name card.
		default:
			if (personalPageFragment == null) {
				personalPageFragment = new PersonalPageFragment();
				transaction.add(R.id.menu_content, personalPageFragment);
			} else {
				transaction.show(personalPageFragment);
				// Reloaded on every re-show because YouUserID may now name a different user than
				// last time.
				personalPageFragment.queryNameCardUrl();
			}
			break;
		}
		transaction.commit();
		TextView[] tabs = { tab_help, tab_activity, tab_message, tab_me };
		for (int i = 0; i < tabs.length; i++) {
			// Math.min maps index 5 to the me tab, so index 5 highlights tab_me just as index 3
			// does.
			tabs[i].setTextColor(getResources().getColor(i == Math.min(index, 3) ? R.color.app_main_color : R.color.hint_color));
		}
		// Called after commit, so the title and buttons match the new tabIndex.
		updateDataTitleBar();
	}

	/**
	 * 帮忙页切换任务/雷达时更新标题栏
	 */
	public void updateHelpTaskTabTitle(int index) {
		helpTaskTab = index;
		updateDataTitleBar();
	}

	/**
	 * 消息页签的未读标记
	 */
	public void updateUnreadLabel(boolean hasNew) {
		// INVISIBLE rather than GONE keeps the badge's space in the tab layout.
		news_tags.setVisibility(hasNew ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 名片页标题栏右侧：自己的名片编辑，他人的名片关注
	 */
	public void updateCollectBtn() {
		if (tabIndex < 3) {
			// The right icon belongs to the card tab only; tabIndex 3 or 5 goes on to the checks
			// below.
			bar_right_icon_one_btn.setVisibility(View.GONE);
		} else if (MyViewUtils.isMySelf(context)) {
			bar_right_one_icon.setImageResource(R.drawable.b_edit);
			bar_right_icon_one_btn.setVisibility(View.VISIBLE);
		} else {
			bar_right_one_icon.setImageResource(isPersonalAttention ? R.drawable.b_stary : R.drawable.b_starw);
			bar_right_icon_one_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按当前页签刷新标题栏
	 */
	public void updateDataTitleBar() {
		String helpTitle;
		if (helpTaskTab == 0) {
			helpTitle = taskUrl.equals(TASK_URL) ? "校园任务" : "关注的任务";
		} else {
			helpTitle = StringUtils.isEmpty(infoType) ? "全部雷达" : infoType;
		}
		String[] titles = { helpTitle, "众筹", "消息", "名片" };
		// tabIndex 5 reads the card title through Math.min.
		bar_center_title.setText(titles[Math.min(tabIndex, 3)]);
		// The publish button is visible only on the help tab.
		bar_right_tv_btn.setVisibility(tabIndex == 0 ? View.VISIBLE : View.GONE);
		updateCollectBtn();
	}

	/**
	 * 名片有新动态时显示标记
	 */
	public void updateUnreadComments() {
		// The badge shows only when HasNewAvatorInfo is exactly "1"; a missing value hides it.
		me_tags.setVisibility("1".equals(CacheUtils.getString(context, "HasNewAvatorInfo")) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 帮忙页的筛选：任务页选任务来源，雷达页选雷达类型
	 */
	private void showFilterDialog() {
		final String[] items;
		if (helpTaskTab == 0) {
			items = new String[] { "校园任务", "关注的任务" };
		} else {
			JSONArray types = new JSONArray();
			try {
				// The cached ClassicType string must be a JSON array of names; if parsing fails
				// the array stays empty and the dialog offers only the all option.
				types = new JSONArray(CacheUtils.getString(context, "ClassicType"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Slot 0 holds the all entry, so type i lands at i + 1; with types [a, b] the items
			// are all, a, b.
			items = new String[types.length() + 1];
			items[0] = "全部雷达";
			for (int i = 0; i < types.length(); i++) {
				items[i + 1] = types.optString(i);
			}
		}
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (helpTaskTab == 0) {
					// Choosing the followed source requires isConformTheRulesOne; when it refuses,
					// the dialog closes with nothing changed.
					if (which == 1 && !MyViewUtils.isConformTheRulesOne(context)) {
						return;
					}
					taskUrl = which == 0 ? TASK_URL : ATTENTION_TASK_URL;
					anpHelprFragment.getPigStyTask(taskUrl);
				} else {
					// which 0 clears the filter; any other index takes the name shown at
					// items[which].
					infoType = which == 0 ? "" : items[which];
					anpHelprFragment.getData(infoType);
				}
				// The title is refreshed after the reload is requested, so it names the newly
				// selected source or type.
				updateDataTitleBar();
			}
		}).show();
	}

	/**
	 * 关注/取消关注名片上的用户
	 */
	private void attentionUserUrl(final String userID, final int bAttention) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("bAttention", bAttention);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/NameCard/AttentionUser", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					// Status -1 is handled as an expired session: the user logs in again, and on
					// success the same request is repeated with the same arguments; on failure
					// nothing more happens.
					if (status == -1) {
						DataService.loginForOverTime(context, new DataService.LoginListener() {
							@Override
							public void loginSuccess(boolean isSuccess) {
								if (isSuccess) {
									attentionUserUrl(userID, bAttention);
								}
							}
						});
						return;
					}
					JSONObject dataObject = response.getJSONObject("data");
					// Only status 0 with data.state true changes isPersonalAttention: a bAttention
					// of 1 sets it true, 0 sets it false, and the star icon is redrawn.
					if (status == 0 && dataObject.getBoolean("state")) {
						isPersonalAttention = bAttention == 1;
						updateCollectBtn();
						showMsg(isPersonalAttention ? "成功关注" : "取消关注");
					} else {
						// Any other reply shows the server's data.value text.
						showMsg(dataObject.getString("value"));
					}
				} catch (JSONException e) {
					// A reply lacking these keys is only printed, and the button stays as it was.
					e.printStackTrace();
				}
			}
		});
	}
}
