/*
 * Base for the app's screens: each activity registers with the package's own ActivityManager on
 * create, hides the title bar, tints the status bar for its screen, and unregisters on destroy. A
 * static context field tracks the activity created or resumed last, and the static helper
 * showNoDataOrNoNet inflates with it. onStop marks the app as backgrounded in the cached ISBACK
 * value and the isActive field. The next onResume reverses that, then either shows a pending
 * cached message once or logs in again. The navigation helpers pair startActivity and finish with
 * matching slide animations.
 */
package dalvilor.asun.smoothly.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alrovik.bytheway.R;

import java.util.List;

import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.utils.SystemBarTintManager;
import dalvilor.asun.smoothly.welcome.FirstCommingPageActivity;
import dalvilor.asun.smoothly.welcome.WelcomeActivity;

/**
 * activity基类，继承自FragmentActivity
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set in onCreate and again in onResume, so it points at whichever activity was created or
     * resumed most recently.
     */
    public static BaseActivity context;// 上下文

    public static boolean isFreshPersonalHomePageActivity = false;// 是否刷新我的页面
    public static boolean isFreshAnpCircleFragment = false;// 刷新动吧-圈子
    public static boolean isFreshAnpHelprFragment = false;// 刷新动吧-助人刷新
    public static boolean isFreshAnpClassicFragment = false;// 刷新动吧-经典落地刷新

    /**
     * Built at construction, before onCreate runs. This is the package's own ActivityManager, not
     * android.app.ActivityManager, which isAppOnForeground spells out in full.
     */
    private ActivityManager manager = ActivityManager.getActivityManager(this);// 活动管理
    /**
     * Per instance and true from the start. It turns false only in onStop when the app has left
     * the foreground, so only the activity that saw that happen runs the return logic in onResume.
     */
    private boolean isActive = true;// app是否激活了

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the manager holds each activity only while
        // it is alive.
        manager.putActivity(this);
        context = this;
        // Must run before any content is set, or the framework throws, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 软键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs after context = this, so the instanceof checks inside test the current activity.
        initSystemBar();//系统状态栏
    }
    
    
    /**
     * 初始化沉浸式状态栏，按页面设置状态栏颜色
     */
    private void initSystemBar(){
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices skip it and
        // still get the tint below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // 使用自己定义的样式
        if (context instanceof FirstCommingPageActivity) 
        	{
        	 tintManager.setStatusBarTintResource(R.color.all_yd_color);
        	 }
        	else if(context instanceof WelcomeActivity) 
        	{
        		tintManager.setStatusBarTintResource(R.color.welcome_color);
        		}
        	else { 
        		// Any screen that is neither of the two above gets the shared title bar colour.
        		tintManager.setStatusBarTintResource(R.color.title_bar_backgound_color);
        		}
       }
    
    //开启沉浸时状态栏
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets just this bit and the AND with the complement clears just this bit, so the
            // other window flags stay as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the attributes back is what makes the window apply the changed flag.
        win.setAttributes(winParams);
    }
    
   
    /**
     * 显示无数据或无网络提示
     * 
     * @param contents
     * @param state 0为什么都不显示，1空数据,2无网络
     * @param hint 异常提示
     */
    public static void showNoDataOrNoNet(FrameLayout contents, String state, String hint) {
        // state is compared with equals, so a null state throws, and "0" or any other value leaves
        // contents untouched. Each branch clears the container first, so the placeholder replaces
        // what was there.
        if (state.equals("1")) {
            contents.removeAllViews();
            // Inflated with a null parent, so the layout's root params are dropped and
            // FrameLayout's match-parent defaults apply on addView.
            View nodata_view = LayoutInflater.from(context).inflate(R.layout.no_data_view, null);

            contents.addView(nodata_view);

        }

        if (state.equals("2")) {
            contents.removeAllViews();
            View nonet_view = LayoutInflater.from(context).inflate(R.layout.no_net_view, null);
  
            contents.addView(nonet_view);
        }
    }
    
    /**
     * Returns the Toast so the caller can cancel it early; showLongMsg differs only in duration
     * and centred position.
     */
    public Toast showMsg(String msg) {
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.BOTTOM, 0, 0);
        t.show();
        return t;
    }

    public Toast showLongMsg(String msg) {
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
        return t;
    }

    public <T> void forwardRight(Class<T> activity) {
        Intent direct = new Intent(this, activity);
        // If the target already sits in the task, the activities above it are closed rather than
        // this screen stacking on them.
        direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(direct);
        // Must follow startActivity directly: the new screen slides in from the right while this
        // one leaves to the left.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public <T> void forwardRightHasData(Class<T> activity, String value) {
        Intent direct = new Intent(this, activity);
        direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The key is the value itself, so the receiver must already know the value to read it
        // back. For example, "42" is stored under key "42", and a null value goes under key
        // "null".
        direct.putExtra("" + value, value);
        startActivity(direct);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public int getSgreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
        // Every subclass is locked to portrait on each resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖直方向
        if (!isActive) {
            isActive = true;
            // ISBACK "1" marks the app as in front again; onStop writes "0".
            CacheUtils.putString(context, "ISBACK", "1");// 放到前台运行
            String loginOutHintStr = CacheUtils.getString(context, "LoginOutOther");
            // A non-empty cached LoginOutOther message is shown once in a one-button dialog, then
            // cleared so the next return skips it. In that case no login runs.
            if (!StringUtils.isEmpty(loginOutHintStr)) {
                DialogHandlerServer.showWindowForOneBtnHintTask(context, loginOutHintStr, 1, "");
                CacheUtils.putString(context, "LoginOutOther", "");
            } else {
                if (StringUtils.isLogin(context))// 已经登录才执行
                    DataService.login(context);
            }
        }
    }
    

    @Override
    protected void onStop() {
        super.onStop();
        //是否在前台运行，false不在前台，true在前台
    	if (!isAppOnForeground()) {
            // onStop also fires when moving between this app's own screens, and the foreground
            // check keeps that from counting as going to the background.
            CacheUtils.putString(context, "ISBACK", "0");// 放到后台运行
            isActive = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.removeActivity(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing slide reverses forwardRight: the previous screen
        // enters from the left and this one leaves to the right.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void commingFinish() {
        // Bypasses the overridden finish, so this screen closes with the same right-in/left-out
        // slide that forwardRight uses.
        super.finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    public void exit() {
        if (manager != null) {
            manager.exit();
        }
    }

  
    
    /**
     * app在前台?
     * 
     * @return 判断App是否运行在前台
     */
    public boolean isAppOnForeground() {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground, so onStop then marks the app as
        // backgrounded.
        if (appProcesses == null)
            return false;
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches a process whose name equals the package name and whose importance is
            // IMPORTANCE_FOREGROUND; any other importance returns false.
            if (appProcess.processName.equals(packageName) && appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
