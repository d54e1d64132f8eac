/*
 * Builds and shows the app's dialogs as static helpers that activities call: a shared progress
 * dialog, update and hint prompts, report and share menus, text entry, payment notices, image
 * viewers and a six-digit wallet password pad. Most helpers cast the context to BaseActivity,
 * create an AlertDialog, show it unless the activity is finishing, size its window from
 * StringUtils.getSwidth, then inflate a layout and install it with setContentView. An int type
 * argument picks the labels and what each button does: navigate with forwardRight or an Intent,
 * start a DataService request, or open another helper such as the share selector. State is shared
 * only through static fields: the progress dialog, the number for call prompts, and the password
 * pad's views and enable flag, which one TextWatcher updates.
 */
package dalvilor.asun.smoothly.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoHelper;
import com.alrovik.bytheway.R;
import com.alrovik.bytheway.sinaapi.WBShareActivity;
import com.alrovik.bytheway.wxapi.WXSharedUtil;

import java.util.Timer;
import java.util.TimerTask;

import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.BoundZfbPageActivity;
import dalvilor.asun.smoothly.antpig.act.LoginActivity;
import dalvilor.asun.smoothly.antpig.act.PayPageActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalEditPageActivity;
import dalvilor.asun.smoothly.antpig.act.PublishAnpTaskPageActivity;
import dalvilor.asun.smoothly.antpig.act.ReportTaskActivity;
import dalvilor.asun.smoothly.antpig.act.SchoolListActivity;
import dalvilor.asun.smoothly.antpig.act.WalletIndexActivity;
import dalvilor.asun.smoothly.antpig.act.WalletResetPayPasswordOneStepActivity;
import dalvilor.asun.smoothly.antpig.act.WalletSetPayPasswordActivity;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.services.UpdateService;

/**
 * Has no instance state, so it works only through static methods and static fields. Most methods
 * need the context to be a BaseActivity, because they cast it without checking.
 */
public class DialogHandlerServer {
    /**
     * The one progress dialog shared by showProgressDialog and closeProgressDialog. A new call
     * dismisses the old dialog and replaces the reference.
     */
    static ProgressDialog dialog = null;
    static Dialog alertDialog =null;

    /**
     * Starts the refresh spinner of the given SwipeRefreshLayout in code rather than by a user
     * swipe, with its resting position moved down.
     */
    public static void showProgress(Context context, SwipeRefreshLayout mSwipeRefreshLayout) {
        // Passes scale false, start 0, and an end offset of 24dp converted to pixels for the
        // current display. At density 2.0, for example, 24dp becomes 48px.
        mSwipeRefreshLayout.setProgressViewOffset(false,0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics()));
        mSwipeRefreshLayout.setRefreshing(true);
    }


    /**
     * Only one progress dialog exists at a time. Any earlier dialog is dismissed before the new
     * one is built, so repeated calls do not stack spinners.
     */
    public static void showProgressDialog(final Activity context, String msg) {
        // Dismissing the old dialog and clearing the reference first means closeProgressDialog can
        // never close a dialog that no longer has a reference.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // A null context only clears the old dialog and creates no new one. A context that is not
        // a BaseActivity fails at the cast below.
        if (context != null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(msg);
            // The new dialog is stored even when the activity is finishing and it is not shown. In
            // that case closeProgressDialog skips it, because isShowing is false.
            if (!((BaseActivity) context).isFinishing()) {
                dialog.show();
            }



        }

    }

    /**
     * 关闭正在加载
     */
    public static void closeProgressDialog() {
        // Clears the reference only when the dialog is showing. A dialog that was created but
        // never shown stays referenced until the next showProgressDialog replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * Offers to download a new version. Accepting starts UpdateService with the download URL.
     * Declining either finishes the activity, when the update is forced, or saves the server
     * version name so the rest of the app can use it.
     */
    public static void showWindowForUpdateVertion(final Activity context,final boolean ForceUpdateFlag,
                                                  String serverVersionName, String updateContent, final String fileUrl) {
        // All the dialogs here call show before touching the window. AlertDialog installs its own
        // layout on first show, so a view set on the window earlier would be replaced. This is
        // also why setContentView comes last.
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        // The width is in pixels: the value from StringUtils.getSwidth minus 80. The height wraps
        // the inflated content.
        lp.width = StringUtils.getSwidth(context)-80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        // Inflates with a null parent, so the layout's root LayoutParams are not applied. The
        // window size set above controls the dialog's size.
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_hint_dialog_layout, null);

        final TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
        final TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);

        title_tv.setVisibility(View.VISIBLE);
        no_agreen_btn.setText("取消");
        agreen_btn.setText("立即更新");

        title_tv.setText("发现新版本"+serverVersionName);
        hint_tv.setText(updateContent);

        // The URL goes to UpdateService under the extra key "Key_Down_Url". The dialog is
        // cancelled right after the service starts, so it does not wait for the download.
        agreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UpdateService.class);
                // Any fileUrl that contains "http" anywhere is passed unchanged. Any other value
                // is treated as a path and appended to a fixed server base.
                if(fileUrl.contains("http")){
                    intent.putExtra("Key_Down_Url", fileUrl);
                }else{
                    intent.putExtra("Key_Down_Url", "https://203.0.113.10:806"+fileUrl);
                }
                context.startService(intent);
                dlog.cancel();
            }
        });
        // On cancel, the forced and optional cases differ. Forced updates close the calling
        // activity, so it cannot be used without updating. Optional ones record the offered
        // version.
        no_agreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ForceUpdateFlag){
                    context.finish();
                }else{
                    //保存新版本号
                    CacheUtils.putString(context, "NowVersion", serverVersionName);
                }
                dlog.cancel();
            }
        });
        // Touching outside does not close this dialog, so the user must press one of the two
        // buttons. The back key is not blocked here.
        dlog.setCanceledOnTouchOutside(false);
        dlog.getWindow().setContentView(view);
    }



    /**
     * Holds the number from the latest type 4 call of showWindowForHintTask. Because it is static,
     * a click on any open call prompt dials the number from the most recent type 4 call.
     */
    static String phoneNum;
    /**
     * Shows a two-button prompt whose confirm action depends on type. 1 opens the school list, 2
     * and 5 open login, 3 opens the task manager, 4 dials a number, 6 opens the Alipay binding
     * page and 7 opens pay password setup. Any other type only closes the dialog.
     */
    public static void showWindowForHintTask(final Activity context, String hintStr, final int type){
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context)-80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_hint_dialog_layout, null);
        TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
        TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);

        // Types not changed here keep the button texts from the layout. Only types 1 and 5 relabel
        // the buttons.
        if(type==1){
            agreen_btn.setText("完善信息");
        }

        // For type 4, hintStr holds the raw phone number. It is saved for the click handler, and
        // the visible text becomes a question followed by that number.
        if(type==4){
            phoneNum = hintStr;
            hintStr = "是否拨打电话:"+phoneNum;
        }

        if(type==5){
            agreen_btn.setText("用户登录");
            no_agreen_btn.setText("游客浏览");
        }

        hint_tv.setText(hintStr);

        // Each case ends at dlog.cancel, so the prompt closes after any confirm, including unknown
        // types that do nothing else.
        agreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (type) {
                    case 1:
                        ((BaseActivity)context).forwardRight(SchoolListActivity.class);
                        break;
                    case 2://跳转至登录
                        ((BaseActivity)context).forwardRight(LoginActivity.class);
                        break;
                    case 3://跳转到任务管理进行中
                        // Opens AnpTaskManagerActivity with the page extra set to
                        // "acceptedTaskPage". It uses startActivity directly, not forwardRight.
                        Intent intent = new Intent(context, AnpTaskManagerActivity.class);
                        intent.putExtra("page", "acceptedTaskPage");
                        context.startActivity(intent);
                        break;
                    case 4:
                        // ACTION_CALL dials at once without a dialer confirmation screen. It needs
                        // the CALL_PHONE permission, and without it startActivity throws.
                        Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNum));
                        context.startActivity(callIntent);
                        break;
                    case 5:
                        ((BaseActivity)context).forwardRight(LoginActivity.class);
                        break;
                    case 6://跳转到绑定支付宝
                        ((BaseActivity)context).forwardRight(BoundZfbPageActivity.class);
                        break;
                    case 7://跳转到设置支付密码
                        ((BaseActivity)context).forwardRight(WalletSetPayPasswordActivity.class);
                        break;
                }
                dlog.cancel();
            }
        });
        // The cancel button only does more for type 5. There it leads to the school list for guest
        // browsing instead of just closing.
        no_agreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type==5){
                ((BaseActivity)context).forwardRight(SchoolListActivity.class);
                }
                dlog.cancel();
            }
        });
        // Unlike the update prompt, this one can be dismissed by touching outside. No action runs
        // then.
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);
    }

    /**
     * 展示单按钮提示框
     */
    public static void showWindowForOneBtnHintTask(final Activity context, String hintStr, final int type, final String content){
        // Shows a prompt with one button whose action depends on type. content is only used by
        // type 3, as the SMS recipient.
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context)-80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_singlebtn_dialog_layout, null);
        TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
        TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);
        hint_tv.setText(hintStr);
        agreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case runs its action, then the dialog is cancelled. A type outside 1 to 5
                // just closes the dialog.
                switch (type) {
                    // Logs out in order: the session through DataService.loginOut, then
                    // DemoHelper's logout, then a refresh of the MenuActivity title bar if the
                    // host is that activity, and finally the login screen.
                    case 1:
                        //跳转到登录
                        //退出环信
                        DataService.loginOut(true);
                        DemoHelper.getInstance().logout(false, null);
                        if (context instanceof MenuActivity) {
                            ((MenuActivity) context).updateDataTitleBar();
                        }
                        ((BaseActivity) context).forwardRight(LoginActivity.class);
                        break;
                    case 2:
                        // Types 2 and 4 both lead to SchoolListActivity. Type 2 uses a plain
                        // startActivity, while type 4 uses forwardRight.
                        Intent intentForNoCampusAcount = new Intent(context, SchoolListActivity.class);
                        context.startActivity(intentForNoCampusAcount);
                        break;
                    case 3://跳转到短信
                        // The smsto URI opens an SMS compose screen addressed to content. For
                        // example, content "10086" gives "smsto:10086".
                        Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+content));
                        context.startActivity(intent);
                        break;
                    case 4:
                        ((BaseActivity) context).forwardRight(SchoolListActivity.class);
                        break;
                    // Sets the static flag WalletIndexActivity.isRefreshPage before finishing, so
                    // the wallet index can read it after this page closes.
                    case 5://退出页面
                        WalletIndexActivity.isRefreshPage = true;
                        ((BaseActivity) context).finish();
                        break;
                }
                dlog.cancel();
            }
        });
        // Only the type 4 prompt closes when the user touches outside. The others need the button
        // press or the back key.
        if(type==4){
            dlog.setCanceledOnTouchOutside(true);
        }else{
            dlog.setCanceledOnTouchOutside(false);
        }
        dlog.getWindow().setContentView(view);
    }


    /**
     * Shows the long-press menu for an item. Report opens ReportTaskActivity with the entity's
     * releateID and type. Share opens showWindowForSharedSelect with the same entity and closes
     * this menu.
     */
    public static void showWindowForLongClick(final Context context, final SharedEntity mSharedEntity,boolean isShared){
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context)-80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_long_click_layout, null);
        TextView report_btn = (TextView) view.findViewById(R.id.report_btn);
        TextView shared_btn = (TextView) view.findViewById(R.id.shared_btn);
        View shared_line = view.findViewById(R.id.shared_line);

        // When sharing is off, both the share button and its divider line are hidden, so the menu
        // shows only the report entry.
        if(!isShared){
          shared_line.setVisibility(View.GONE);
          shared_btn.setVisibility(View.GONE);
        }

        report_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ReportTaskActivity.class);
                intent.putExtra("releateID",mSharedEntity.getReleateID());
                intent.putExtra("type",mSharedEntity.getType());
                context.startActivity(intent);
                dlog.cancel();
            }
        });
        // The share selector is opened before this menu is cancelled, so there is no gap with no
        // dialog on screen.
        shared_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWindowForSharedSelect(context,mSharedEntity);
                dlog.cancel();
            }
        });
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);

    }


    /**
     * Lets the user pick a share target: Weibo through WBShareActivity, or WeChat friends or
     * moments through WXSharedUtil. Each choice closes the selector.
     */
    public static void showWindowForSharedSelect(final Context context, final SharedEntity mSharedEntity){
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        // Narrower than the other dialogs, at 120px less than the StringUtils.getSwidth value. It
        // also uses its own background drawable in place of the default window frame.
        lp.width = StringUtils.getSwidth(context)-120;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        dlog.getWindow().setBackgroundDrawableResource(R.drawable.normal_kk_click_norm);
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_shared_select_layout, null);
        LinearLayout sina_shared_ll = (LinearLayout) view.findViewById(R.id.sina_shared_ll);
        LinearLayout wxhy_shared_ll = (LinearLayout) view.findViewById(R.id.wxhy_shared_ll);
        LinearLayout wxpyq_shared_ll = (LinearLayout) view.findViewById(R.id.wxpyq_shared_ll);

        // The Weibo share receives the whole SharedEntity as an Intent extra named
        // "mSharedEntity". WBShareActivity reads it from there.
        sina_shared_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WBShareActivity.class);
                intent.putExtra("mSharedEntity",mSharedEntity);
                context.startActivity(intent);
                dlog.cancel();
            }
        });
        wxhy_shared_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag role 0 marks the friends share and 1 marks the moments share, as the
                // comments in showWindowForShared label these same buttons. The flag is set on the
                // caller's entity, so the value stays on that object after the dialog closes.
                mSharedEntity.setFlagRole(0);
                WXSharedUtil mWXSharedUtil = new WXSharedUtil(context);
                mWXSharedUtil.setmSharedEntity(mSharedEntity);
                mWXSharedUtil.wechatShare();
                dlog.cancel();
            }
        });
        wxpyq_shared_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same steps as the friends button, except flag role 1.
                mSharedEntity.setFlagRole(1);
                WXSharedUtil mWXSharedUtil = new WXSharedUtil(context);
                mWXSharedUtil.setmSharedEntity(mSharedEntity);
                mWXSharedUtil.wechatShare();
                dlog.cancel();
            }
        });
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);

    }

    /**
     * 展示输入框
     *    昵称:1
     *    个性签名:2
     *    身份认证:3
     */
    public static void showWindowForEditText(final Context context, final int type){
           // The positive action depends on type. Types 1 and 3 reject blank input with a toast;
           // type 2 accepts an empty signature. Types 2 and 3 call methods on
           // PersonalEditPageActivity, so for them the context must be that activity.
           final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
           if(!((BaseActivity)context).isFinishing()){
            dlog.show();
           }
            WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
            lp.width = StringUtils.getSwidth(context)-80;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dlog.getWindow().setAttributes(lp);
            View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_edittext_layout, null);
            final EditText edit_content = (EditText) view.findViewById(R.id.edit_content);
            TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
            TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);

            // LengthFilter caps typed or pasted text at 10 characters for a nickname, 50 for a
            // signature and 15 for an identity. Other types get no filter and no hint.
            switch (type){
                case 1:
                    InputFilter[] filters = {new InputFilter.LengthFilter(10) };
                    edit_content.setFilters(filters);
                    break;
                case 2:
                    InputFilter[] filterstwo = {new InputFilter.LengthFilter(50) };
                    edit_content.setFilters(filterstwo);
                    edit_content.setHint("输入个性签名");
                    break;
                case 3:
                    InputFilter[] filtersthree = {new InputFilter.LengthFilter(15) };
                    edit_content.setFilters(filtersthree);
                    edit_content.setHint("请填写您需要认证的身份");
                    break;
            }


            no_agreen_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlog.cancel();
                }
            });

             // Input is trimmed before any check, so text made only of spaces counts as blank.
             agreen_btn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     switch (type) {
                         case 1://修改用户昵称
                             String nickName = edit_content.getText().toString().trim();
                             // Shows the progress dialog before the request starts. For example, "
                             // Tom " is trimmed to "Tom" and sent, while "   " only shows the
                             // empty-nickname toast.
                             if (!nickName.equals("")) {
                                 DialogHandlerServer.showProgressDialog((BaseActivity) context, "正在修改昵称...");
                                 DataService.changeNickname(context, nickName);
                             } else {
                                 Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
                             }
                             break;
                         // Unlike cases 1 and 3, the progress dialog is shown before reading the
                         // text, and there is no blank check.
                         case 2://修改个人签名
                             DialogHandlerServer.showProgressDialog((BaseActivity) context, "正在修改...");
                             String sfStr = edit_content.getText().toString().trim();
                             ((PersonalEditPageActivity) context).updateMySignUrl(sfStr);
                             break;
                         // Reuses the sfStr variable declared in case 2. This is legal because all
                         // cases share one switch scope, and case 3 assigns it before use.
                         case 3:
                             sfStr = edit_content.getText().toString().trim();
                             if(!sfStr.equals("")){
                                 DialogHandlerServer.showProgressDialog((BaseActivity) context, "正在提交审核...");
                                 ((PersonalEditPageActivity) context).applayVipUrl(sfStr);
                             }else{
                                 Toast.makeText(context,"请填写认证的身份!",Toast.LENGTH_SHORT).show();
                             }
                             break;
                     }
                     // Runs for every type, even after a blank-input toast. The user must reopen
                     // the dialog to try again.
                     dlog.cancel();
                 }
             });
            // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no editable view of its own, and
            // that flag keeps the soft keyboard from appearing. Clearing it lets the EditText
            // raise the keyboard.
            dlog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dlog.setCanceledOnTouchOutside(true);
            dlog.getWindow().setContentView(view);
    }


    /**
     * Shows a payment notice before paying. Type 1 goes to PayPageActivity with page type 0, type
     * 3 goes to it with page type 2, and type 2 joins a crowdfunding through DataService. ID is
     * passed to the page or to the request.
     */
    public static void showWindowForPay(final Context context, final int type, final String ID){
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context)-80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_pay_layout, null);
        TextView parent_hint_btn = (TextView) view.findViewById(R.id.parent_hint_btn);
        TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
        TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
        // Type 1 shows the text about prepaying a task reward. Every other type, including 3,
        // shows the crowdfunding text.
        if(type==1){
            parent_hint_btn.setText("预支付的赏金会暂时保存在蚁猪帮，在您确认任务完成后，会转给完成任务的蚂蚁。");
        }else{
            parent_hint_btn.setText("众筹成功后您将在个人中心中获得我们的活动票据凭证，众筹失败则将众筹款项退回到您的钱包中。");
        }

        no_agreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining a type 1 payment from PublishAnpTaskPageActivity still leaves the
                // publish page. It goes to the task manager with "pageSelect" as its data and
                // finishes. From other hosts, declining only closes the dialog.
                if(type==1&&context instanceof PublishAnpTaskPageActivity){
                BaseActivity basecontext = (BaseActivity) context;
                basecontext.forwardRightHasData(AnpTaskManagerActivity.class,"pageSelect");
                basecontext.commingFinish();
                }
                dlog.cancel();
            }
        });

        agreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type==1){
                    Intent direct = new Intent(context,PayPageActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PayPageActivity in the task and
                    // clears the activities above it, instead of stacking a second copy.
                    direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    direct.putExtra("ID", ID);
                    direct.putExtra("type", 0);
                    context.startActivity(direct);

                    ((BaseActivity)context).commingFinish();

                }else if(type==2){
                    DialogHandlerServer.showProgressDialog((BaseActivity) context, "请稍等...");
                    // The Handler is created inside a click callback on the main thread, so the
                    // request runs on the main looper 800 ms after the progress dialog appears.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            DataService.joinCrowdFundingUrl(context,ID);
                        }
                    }, 800);//延迟800毫秒后发起请求
                }else if(type==3){
                    Intent direct = new Intent(context,PayPageActivity.class);
                    direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    direct.putExtra("ID", ID);
                    direct.putExtra("type", 2);
                    context.startActivity(direct);

                    ((BaseActivity)context).commingFinish();
                }
                dlog.cancel();
            }
        });

        // Cannot be closed by an outside touch, so leaving requires one of the buttons or the back
        // key.
        dlog.setCanceledOnTouchOutside(false);
        dlog.getWindow().setContentView(view);
    }


    /**
     * Shows a crowdfunding share sheet with WeChat friends, WeChat moments and cancel. It uses the
     * same flag-role and WXSharedUtil steps as showWindowForSharedSelect.
     */
    public static void showWindowForShared(final Context context,final SharedEntity mSharedEntity){
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context)-80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_shared_layout, null);
        TextView parent_hint_btn = (TextView) view.findViewById(R.id.parent_hint_btn);
        LinearLayout shared_wxhy_btn = (LinearLayout) view.findViewById(R.id.shared_wxhy_btn);
        LinearLayout shared_wxpyq_btn = (LinearLayout) view.findViewById(R.id.shared_wxpyq_btn);
        LinearLayout cancle_btn = (LinearLayout) view.findViewById(R.id.cancle_btn);
        parent_hint_btn.setText("将众筹内容分享给您的微信好友，让众筹更易成行。");

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlog.cancel();
            }
        });

        //好友
        shared_wxhy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSharedEntity.setFlagRole(0);
                WXSharedUtil mWXSharedUtil = new WXSharedUtil(context);
                mWXSharedUtil.setmSharedEntity(mSharedEntity);
                mWXSharedUtil.wechatShare();
                dlog.cancel();
            }
        });

        //朋友圈
        shared_wxpyq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSharedEntity.setFlagRole(1);
                WXSharedUtil mWXSharedUtil = new WXSharedUtil(context);
                mWXSharedUtil.setmSharedEntity(mSharedEntity);
                mWXSharedUtil.wechatShare();
                dlog.cancel();
            }
        });
        // Outside touches are ignored here, unlike the share selector, so the sheet stays open
        // until cancel, a share choice or the back key.
        dlog.setCanceledOnTouchOutside(false);
        dlog.getWindow().setContentView(view);
    }


    /**
     * Shows a remote image in a dialog as wide as the StringUtils.getSwidth value, with no margin.
     * Tapping the image or outside closes it.
     */
    public static void showWindowForShowBigImg(final Context context,String imgUrl){
             final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
             if(!((BaseActivity)context).isFinishing()){
                dlog.show();
             }
             WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
             lp.width = StringUtils.getSwidth(context);
             lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
             dlog.getWindow().setAttributes(lp);
             View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_show_bigimg_layout, null);
             ImageView big_img = (ImageView) view.findViewById(R.id.big_img);
             // Loading is delegated to ImageUtils.loadNormalIcon with the URL and the target view.
             ImageUtils.loadNormalIcon(context,imgUrl,big_img);
             big_img.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     dlog.cancel();
                 }
             });
             // CENTER_CROP fills the view by scaling and cropping the edges, so the image keeps
             // its aspect ratio but may lose its borders.
             big_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
             dlog.setCanceledOnTouchOutside(true);
             dlog.getWindow().setContentView(view);
    }

    /**
     * Shows an in-memory Bitmap in the same layout as showWindowForShowBigImg. A null bitmap shows
     * the icon_fail drawable instead of an empty view.
     */
    public static void showWindowForActShowBigImg(final Context context,Bitmap bt){
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_show_bigimg_layout, null);
        ImageView big_img = (ImageView) view.findViewById(R.id.big_img);
        if(bt!=null){
            big_img.setImageBitmap(bt);
        }else{
            big_img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_fail));
        }
        big_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlog.cancel();
            }
        });
        big_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);
    }


    /**
     * These statics are shared by the single mTextWatcher and by updatePointShow. Each
     * showWindowForPayPasswordInput call rebinds them to its own views, so only the latest
     * password dialog's button and dots are updated.
     */
    static TextView confirm_btn;
    static boolean isCanPay = false;
    /**
     * One watcher instance is added to every password field. It reads the current text length,
     * shows that many dots, and enables payment only at exactly six characters.
     */
    static TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {

        }
        // Lengths above six leave the dots unchanged, because updatePointShow has no case for
        // them. They also keep isCanPay false, since only length 6 enables it.
        public void onTextChanged(CharSequence str, int start, int before,int count) {

            //设置支付密码点的显示状态
            updatePointShow(str.length());

            // isCanPay is the only gate the confirm handler checks. The background switch just
            // shows the user whether the button is active.
            if (str.length() == 6) {
                isCanPay = true;
                confirm_btn.setBackgroundResource(R.drawable.main_style_kk_click);
            } else {
                isCanPay = false;
                confirm_btn.setBackgroundResource(R.drawable.main_gray_style_kk_click);

            }
        }
    };
    /**
     * The six password dots, in order from first to sixth. updatePointShow shows the first n of
     * them for n entered characters.
     */
    static ImageView password_icon41;
    static ImageView password_icon42;
    static ImageView password_icon43;
    static ImageView password_icon44;
    static ImageView password_icon45;
    static ImageView password_icon46;
    /**
     * 支付密码输入框
     */
    public static void showWindowForPayPasswordInput(final Context context, final int payType,final String releateID,final String money){
        // Collects a six-digit wallet password. Types 0 to 2 pay for releateID, type 3 withdraws
        // the money amount, and any other type closes on a valid confirm with no request. The
        // statics are rebound to this dialog's views.
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
        if(!((BaseActivity)context).isFinishing()){
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context)-60;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.show_windows_for_pay_password_input_layout, null);
             TextView money_tv = (TextView) view.findViewById(R.id.money_tv);
             TextView cancle_btn = (TextView) view.findViewById(R.id.cancle_btn);
             confirm_btn = (TextView) view.findViewById(R.id.confirm_btn);
             // Resets the flag each time a dialog opens, so a six-digit state left from an earlier
             // dialog cannot enable this confirm button.
             isCanPay = false;
             TextView forget_password_tv = (TextView) view.findViewById(R.id.forget_password_tv);
             password_icon41 = (ImageView) view.findViewById(R.id.password_icon41);
             password_icon42 = (ImageView) view.findViewById(R.id.password_icon42);
             password_icon43 = (ImageView) view.findViewById(R.id.password_icon43);
             password_icon44 = (ImageView) view.findViewById(R.id.password_icon44);
             password_icon45 = (ImageView) view.findViewById(R.id.password_icon45);
             password_icon46 = (ImageView) view.findViewById(R.id.password_icon46);
             final EditText number_et4 = (EditText)view.findViewById(R.id.number_et4);
             number_et4.setFocusableInTouchMode(true);
             number_et4.requestFocus();

        // Waits 100 ms on a Timer thread, then asks the input method to show the keyboard for the
        // field. By then the field has focus from requestFocus and the dialog has been shown.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) number_et4.getContext().
                                getSystemService(Context.
                                        INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(number_et4, 0);
            }
        }, 100);

             money_tv.setText("￥"+money);

             // The label depends on payType: types 0, 1 and 2 say confirm payment, type 3 says
             // confirm withdrawal, and any other value gets a plain confirm.
             if(payType==0||payType==1||payType==2){
                confirm_btn.setText("确认支付");
             }else if(payType==3){
                confirm_btn.setText("确认转出");
             }else{
                confirm_btn.setText("确认");
             }

             //注册EditText监听事件
        number_et4.addTextChangedListener(mTextWatcher);

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlog.cancel();
            }
        });

        // Does nothing until six characters are entered, so taps on the grey button are ignored
        // without feedback.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCanPay){
                    // The password is read when the button is clicked and captured in a final
                    // local, so the delayed request sends what was entered at that moment.
                    final String payPassword = number_et4.getText().toString().trim();
                    // Payment sends the password, payType and releateID to DataService after an
                    // 800 ms delay, with the progress dialog already showing.
                    if(payType==0||payType==1||payType==2){
                        DialogHandlerServer.showProgressDialog((BaseActivity) context, "正在支付，请等待...");
                        // 延迟800毫秒后发起请求
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                DataService.payforUsingWalletUrl(context,payPassword,payType,releateID);
                            }
                        }, 800);
                    }
                    else if(payType==3){
                        // Withdrawal sends the password and the money string passed in, not
                        // releateID.
                        DialogHandlerServer.showProgressDialog((BaseActivity) context, "正在提现，请等待...");
                        // 延迟800毫秒后发起请求
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                DataService.walletWithdrawUrl(
                                        context,
                                        payPassword,
                                        money
                                );
                            }
                        }, 800);
                    }
                    // Closes the pad right away, before the delayed request runs. A valid confirm
                    // for any payType other than 0 to 3 only closes it.
                    dlog.cancel();
                }
            }
        });

        // Opens the reset page without cancelling the pad, so the password dialog is still open
        // when the user comes back.
        forget_password_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)context).forwardRight(WalletResetPayPasswordOneStepActivity.class);
            }
        });

             // Clears the same AlertDialog flag as showWindowForEditText, so the password field
             // can raise the soft keyboard.
             dlog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
             dlog.setCanceledOnTouchOutside(true);
             dlog.getWindow().setContentView(view);
    }
    /**
     * Shows the first column dots and hides the rest. For example, 3 makes dots 41 to 43 visible
     * and 44 to 46 invisible. Values outside 0 to 6 change nothing. INVISIBLE keeps each dot's
     * space, so the row does not shift.
     */
    private static void updatePointShow(int column) {
        switch (column) {
            case 0:
                password_icon41.setVisibility(View.INVISIBLE);
                password_icon42.setVisibility(View.INVISIBLE);
                password_icon43.setVisibility(View.INVISIBLE);
                password_icon44.setVisibility(View.INVISIBLE);
                password_icon45.setVisibility(View.INVISIBLE);
                password_icon46.setVisibility(View.INVISIBLE);
                break;
            case 1:
                password_icon41.setVisibility(View.VISIBLE);
                password_icon42.setVisibility(View.INVISIBLE);
                password_icon43.setVisibility(View.INVISIBLE);
                password_icon44.setVisibility(View.INVISIBLE);
                password_icon45.setVisibility(View.INVISIBLE);
                password_icon46.setVisibility(View.INVISIBLE);
                break;
            case 2:
                password_icon41.setVisibility(View.VISIBLE);
                password_icon42.setVisibility(View.VISIBLE);
                password_icon43.setVisibility(View.INVISIBLE);
                password_icon44.setVisibility(View.INVISIBLE);
                password_icon45.setVisibility(View.INVISIBLE);
                password_icon46.setVisibility(View.INVISIBLE);
                break;
            case 3:
                password_icon41.setVisibility(View.VISIBLE);
                password_icon42.setVisibility(View.VISIBLE);
                password_icon43.setVisibility(View.VISIBLE);
                password_icon44.setVisibility(View.INVISIBLE);
                password_icon45.setVisibility(View.INVISIBLE);
                password_icon46.setVisibility(View.INVISIBLE);
                break;
            case 4:
                password_icon41.setVisibility(View.VISIBLE);
                password_icon42.setVisibility(View.VISIBLE);
                password_icon43.setVisibility(View.VISIBLE);
                password_icon44.setVisibility(View.VISIBLE);
                password_icon45.setVisibility(View.INVISIBLE);
                password_icon46.setVisibility(View.INVISIBLE);
                break;
            case 5:
                password_icon41.setVisibility(View.VISIBLE);
                password_icon42.setVisibility(View.VISIBLE);
                password_icon43.setVisibility(View.VISIBLE);
                password_icon44.setVisibility(View.VISIBLE);
                password_icon45.setVisibility(View.VISIBLE);
                password_icon46.setVisibility(View.INVISIBLE);
                break;
            case 6:
                password_icon41.setVisibility(View.VISIBLE);
                password_icon42.setVisibility(View.VISIBLE);
                password_icon43.setVisibility(View.VISIBLE);
                password_icon44.setVisibility(View.VISIBLE);
                password_icon45.setVisibility(View.VISIBLE);
                password_icon46.setVisibility(View.VISIBLE);
                break;
        }
        }


}
