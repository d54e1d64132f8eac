/*
 * Builds and shows the app's pop-up windows: a shared progress spinner, an update prompt,
 * confirm/cancel hints, share pickers, text input, payment confirmation and full-width image
 * viewers. Most builders follow the same order: create an AlertDialog, show it only if the
 * activity is not finishing, resize its window, inflate a layout, wire button listeners that act
 * and then cancel the dialog, and finally call setContentView on the window. The integer type
 * argument picks labels and button actions, and any value not handled simply closes the dialog.
 * Nearly every method casts the passed context to BaseActivity, so callers must pass one. The
 * crowdfunding payment path runs from showWindowForPay through a delayed joinCrowdFundingUrl
 * request into PayUtils, with the static progress dialog kept open until the server answers.
 */
package dalvilor.asun.smoothly.uitls;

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
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;
import com.alrovik.bytheway.sinaapi.WBShareActivity;
import com.alrovik.bytheway.wxapi.WXSharedUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.BoundZfbPageActivity;
import dalvilor.asun.smoothly.antpig.act.LoginActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalEditPageActivity;
import dalvilor.asun.smoothly.antpig.act.ReportTaskActivity;
import dalvilor.asun.smoothly.antpig.act.SchoolListActivity;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.pay.PayUtils;
import dalvilor.asun.smoothly.services.UpdateService;

public class DialogHandlerServer {

    /**
     * The single progress dialog shared by showProgressDialog and closeProgressDialog, so at most
     * one spinner exists at a time across all callers.
     */
    static ProgressDialog dialog = null;
    static Dialog alertDialog = null;
    /**
     * Holds the number from the latest type-4 call of showWindowForHintTask; the call button reads
     * it when clicked, not when the dialog was built, so it dials whatever number the most recent
     * type-4 call stored.
     */
    static String phoneNum;

    /**
     * Offsets the refresh indicator so it ends 24dp from the top, converted to pixels for the
     * device; with a density of 2.0 that is 48px, and the int cast drops any fraction, so 2.75
     * gives 66px. It then starts the spinning animation, and the caller must stop it later with
     * setRefreshing(false).
     */
    public static void showProgress(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics()));
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Replaces any earlier progress dialog so two spinners never stack up. A null activity only
     * clears the old one. The dialog can be closed with Back but not by touching outside it, and
     * it is only shown while the activity is not finishing; the activity must be a BaseActivity
     * because of the cast.
     */
    public static void showProgressDialog(Activity context, String message) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (context != null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(message);
            if (!((BaseActivity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Only a dialog that is still showing is dismissed and cleared; one that never showed stays in
     * the field until the next showProgressDialog dismisses it.
     */
    public static void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Offers a new version: confirm starts UpdateService to download fileUrl, and cancel either
     * ends the activity when ForceUpdateFlag is set or records serverVersionName. Touching outside
     * does nothing, so the user must press one of the two buttons.
     */
    public static void showWindowForUpdateVertion(final Activity context, final boolean ForceUpdateFlag, final String serverVersionName, String updateContent, final String fileUrl) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        // The window is sized after show(): the width is the value of StringUtils.getSwidth minus
        // 80 pixels, and the height wraps the content.
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context) - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_hint_dialog_layout, null);
        TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
        TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);

        title_tv.setVisibility(View.VISIBLE);
        no_agreen_btn.setText("取消");
        agreen_btn.setText("立即更新");
        title_tv.setText("发现新版本" + serverVersionName);
        hint_tv.setText(updateContent);

        agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, UpdateService.class);
                // A full URL is passed through unchanged; a relative path is appended to the fixed
                // server base, so "/apk/app.apk" becomes that base followed by "/apk/app.apk".
                if (fileUrl.contains("http")) {
                    intent.putExtra("Key_Down_Url", fileUrl);
                } else {
                    intent.putExtra("Key_Down_Url", "http://203.0.113.10:804" + fileUrl);
                }
                context.startService(intent);
                dlog.cancel();
            }
        });
        no_agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With a forced update, declining finishes the calling activity, so the user
                // cannot go on with the old version from that screen.
                if (ForceUpdateFlag) {
                    context.finish();
                } else {
                    //可选择更新
                    CacheUtils.putString(context, "NowVersion", serverVersionName); //将获取到的服务器端最新版本号暂存
                }
                dlog.cancel();
            }
        });

        dlog.setCanceledOnTouchOutside(false);
        // The custom layout is installed after show(), because show() builds the AlertDialog's own
        // layout, which would otherwise replace this view.
        dlog.getWindow().setContentView(view);
    }

    /**
     * Two-button hint whose type chooses the labels and where confirm leads: 1 school list, 2
     * login, 3 accepted-task page, 4 phone call, 5 login, 6 the BoundZfbPageActivity screen.
     * Cancel only navigates for type 5, and touching outside closes the dialog.
     */
    public static void showWindowForHintTask(final Activity context, String hintStr, final int type) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context) - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_hint_dialog_layout, null);
        TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
        TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);

        if (type == 1) {
            agreen_btn.setText("完善信息");
        }
        // For type 4 the incoming hintStr is the phone number itself; it is saved in the static
        // field and the text shown becomes a prompt followed by that number.
        if (type == 4) {
            phoneNum = hintStr;
            hintStr = "是否拨打电话:" + phoneNum;
        }

        // Type 5 renames both buttons, so it offers logging in or going on as a guest.
        if (type == 5) {
            agreen_btn.setText("用户登录");
            no_agreen_btn.setText("游客浏览");
        }

        hint_tv.setText(hintStr);
        agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        ((BaseActivity) context).forwardRight(SchoolListActivity.class);
                        break;
                    case 2:
                        ((BaseActivity) context).forwardRight(LoginActivity.class);
                        break;
                    case 3:
                        // The "page" extra set to "acceptedTaskPage" tells AnpTaskManagerActivity
                        // which page to open.
                        Intent intent = new Intent(context, AnpTaskManagerActivity.class);
                        intent.putExtra("page", "acceptedTaskPage");
                        context.startActivity(intent);
                        break;
                    case 4:
                        // ACTION_CALL dials at once instead of opening the dialer, which on
                        // Android needs the CALL_PHONE permission.
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                        context.startActivity(intent);
                        break;
                    case 5:
                        ((BaseActivity) context).forwardRight(LoginActivity.class);
                        break;
                    case 6:
                        ((BaseActivity) context).forwardRight(BoundZfbPageActivity.class);
                        break;
                }
                dlog.cancel();
            }
        });
        no_agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Declining in type 5 still moves on, to the school list as a guest; every other
                // type only closes the dialog.
                if (type == 5) {
                    ((BaseActivity) context).forwardRight(SchoolListActivity.class);
                }
                dlog.cancel();
            }
        });
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);
    }

    /**
     * Single-button notice where type decides what the button does. Type 1 logs out both the app's
     * DataService session and the DemoHelper session, refreshes a MenuActivity title bar if that
     * is the caller, and opens login; 2 and 4 open the school list; 3 opens an SMS composer.
     */
    public static void showWindowForOneBtnHintTask(final Activity context, String hintStr, final int type, final String content) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context) - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_singlebtn_dialog_layout, null);
        TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
        TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);

        hint_tv.setText(hintStr);
        agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        // Both logouts run before the title bar refresh, so the bar redraws in the
                        // logged-out state.
                        DataService.loginOut(true);
                        DemoHelper.getInstance().logout(false, null);
                        if (context instanceof MenuActivity)
                            ((MenuActivity) context).updateDataTitleBar();
                        ((BaseActivity) context).forwardRight(LoginActivity.class);
                        break;
                    case 2:
                        Intent intent = new Intent(context, SchoolListActivity.class);
                        context.startActivity(intent);
                        break;
                    case 3:
                        // For type 3 the content argument is the recipient, placed after "smsto:",
                        // so the messaging app opens a new message to that number.
                        intent = new Intent(
                                Intent.ACTION_SENDTO, Uri
                                .parse("smsto:" + content));
                        context.startActivity(intent);
                        break;
                    case 4:
                        ((BaseActivity) context).forwardRight(SchoolListActivity.class);
                        break;
                }
                dlog.cancel();
            }
        });
        // Only type 4 can be dismissed by touching outside; the other types keep the notice up
        // until the button is pressed.
        if (type == 4) {
            dlog.setCanceledOnTouchOutside(true);
        } else {
            dlog.setCanceledOnTouchOutside(false);
        }

        dlog.getWindow().setContentView(view);
    }

    /**
     * Long-press menu with a report entry and, when isShared is true, a share entry. Report opens
     * ReportTaskActivity with the entity's releateID and type; share opens the share picker, then
     * closes this menu.
     */
    public static void showWindowForLongClick(final Context context, final SharedEntity mSharedEntity, boolean isShared) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context) - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_long_click_layout, null);
        TextView report_btn = (TextView) view.findViewById(R.id.report_btn);
        TextView shared_btn = (TextView) view.findViewById(R.id.shared_btn);
        View shared_line = view.findViewById(R.id.shared_line);
        // The divider is hidden together with the share button, so the menu shows no stray
        // separator under the report entry.
        if (!isShared) {
            shared_line.setVisibility(View.GONE);
            shared_btn.setVisibility(View.GONE);
        }

        report_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ReportTaskActivity.class);
                intent.putExtra("releateID", mSharedEntity.getReleateID());
                intent.putExtra("type", mSharedEntity.getType());
                context.startActivity(intent);
                dlog.cancel();
            }
        });
        shared_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showWindowForSharedSelect(context, mSharedEntity);
                dlog.cancel();
            }
        });
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);
    }

    /**
     * Share picker with three targets: WBShareActivity gets the whole entity as an extra, while
     * the two WXSharedUtil targets differ only in the flag role, 0 or 1, set before sharing. The
     * window is 90% opaque and 120 pixels narrower than the value of StringUtils.getSwidth.
     */
    public static void showWindowForSharedSelect(final Context context, final SharedEntity mSharedEntity) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.alpha = 0.9f;
        lp.width = StringUtils.getSwidth(context) - 120;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_shared_select_layout, null);
        LinearLayout sina_shared_ll = (LinearLayout) view.findViewById(R.id.sina_shared_ll);
        LinearLayout wxhy_shared_ll = (LinearLayout) view.findViewById(R.id.wxhy_shared_ll);
        LinearLayout wxpyq_shared_ll = (LinearLayout) view.findViewById(R.id.wxpyq_shared_ll);
        sina_shared_ll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, WBShareActivity.class);
                intent.putExtra("mSharedEntity", mSharedEntity);
                context.startActivity(intent);
                dlog.cancel();
            }
        });
        wxhy_shared_ll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // setFlagRole changes the caller's own SharedEntity, so the role chosen here stays
                // on that object after the dialog closes.
                mSharedEntity.setFlagRole(0);
                new WXSharedUtil(context).wechatShare(mSharedEntity);
                dlog.cancel();
            }
        });
        wxpyq_shared_ll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mSharedEntity.setFlagRole(1);
                new WXSharedUtil(context).wechatShare(mSharedEntity);
                dlog.cancel();
            }
        });
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);
    }

    /**
     * Text-input dialog. Type 1 caps input at 10 characters, type 2 at 50 with a signature hint,
     * and type 3 at 15 with an identity hint. Confirm trims the text, shows a progress dialog and
     * sends the value on; the request code must later call closeProgressDialog.
     */
    public static void showWindowForEditText(final Context context, final int type) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context) - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_edittext_layout, null);

        final EditText edit_content = (EditText) view.findViewById(R.id.edit_content);
        TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
        TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);

        switch (type) {
            case 1:
                InputFilter[] filters1 = {new InputFilter.LengthFilter(10)};
                edit_content.setFilters(filters1);
                break;
            case 2:
                InputFilter[] filters2 = {new InputFilter.LengthFilter(50)};
                edit_content.setFilters(filters2);
                edit_content.setHint("输入个性签名");
                break;
            case 3:
                InputFilter[] filters3 = {new InputFilter.LengthFilter(15)};
                edit_content.setFilters(filters3);
                edit_content.setHint("请填写您需要认证的身份");
                break;
        }

        no_agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlog.cancel();
            }
        });

        agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        String nickName = edit_content.getText().toString().trim();
                        // An empty nickname shows a toast instead of a request, but the dialog is
                        // still cancelled below, so the user has to open it again.
                        if (!nickName.equals("")) {
                            showProgressDialog((BaseActivity) context, "正在修改昵称...");
                            DataService.changeNickname(context, nickName);
                        } else {
                            Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        // Type 2 does not check for empty input, so an empty signature is sent as
                        // is; the context must be a PersonalEditPageActivity because of the cast.
                        showProgressDialog((BaseActivity) context, "正在修改...");
                        String sfStr = edit_content.getText().toString().trim();
                        ((PersonalEditPageActivity) context).updateMySignUrl(sfStr);//修改个性签名
                        break;
                    case 3:
                        String str = edit_content.getText().toString().trim();
                        // Type 3 sends the identity through PersonalEditPageActivity.applayVipUrl,
                        // so like type 2 it needs that activity as the context.
                        if (!str.equals("")) {
                            showProgressDialog((BaseActivity) context, "正在提交审核...");
                            ((PersonalEditPageActivity) context).applayVipUrl(str);
                        } else {
                            Toast.makeText(context, "请填写认证的身份!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
                // Every confirm path closes the input dialog, whether the request was sent or the
                // input was rejected.
                dlog.cancel();
            }
        });
        // An AlertDialog sets this flag when its own layout has no text field, which keeps the
        // keyboard away; clearing it lets the EditText added here bring up the keyboard.
        dlog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//弹出键盘
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);
    }

    /**
     * Payment confirmation where type 1 is a task reward, 2 a crowdfunding join and 3 a direct
     * crowdfunding payment, with a fixed explanation for type 1 and another for all other types.
     * ID means a task for 1, a level for 2 and an order for 3. Touching outside does not close it.
     */
    public static void showWindowForPay(final Context context, final int type, final String ID) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context) - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_pay_layout, null);
        TextView parent_hint_btn = (TextView) view.findViewById(R.id.parent_hint_btn);
        TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
        TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);

        if (type == 1) {
            parent_hint_btn.setText("预支付的赏金会暂时保存在蚁猪帮，在您确认任务完成后，会转给完成任务的蚂蚁。");
        } else {
            parent_hint_btn.setText("众筹成功后您将在个人中心中获得我们的活动票据凭证，众筹失败则将众筹款项退回到您的支付宝中。");
        }
        no_agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Declining a task payment still leaves the page: it goes to
                // AnpTaskManagerActivity with the "pageSelect" data and ends the current screen
                // through commingFinish.
                if (type == 1) {
                    ((BaseActivity) context).forwardRightHasData(AnpTaskManagerActivity.class, "pageSelect");
                    ((BaseActivity) context).commingFinish();
                }
                dlog.cancel();
            }
        });
        agreen_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (type == 1) {
                    // PayUtils.payMoney is called with mode 0 for a task reward and mode 2 for
                    // crowdfunding, the same mode joinCrowdFundingUrl uses once the server returns
                    // an order ID.
                    PayUtils.payMoney(context, 0, ID);
                } else if (type == 2) {
                    showProgressDialog((BaseActivity) context, "请稍等...");
                    // The join request starts 800 ms after the click, with the progress dialog
                    // already showing; the Handler posts to the looper of the thread that handled
                    // the click.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            joinCrowdFundingUrl(context, ID);
                        }

                    }, 800);
                } else if (type == 3) {
                    PayUtils.payMoney(context, 2, ID);
                }
                dlog.cancel();
            }
        });
        dlog.setCanceledOnTouchOutside(false);
        dlog.getWindow().setContentView(view);
    }

    /**
     * Crowdfunding share prompt with two WXSharedUtil targets (flag role 0 and 1) and a cancel
     * button. Touching outside does not close it.
     */
    public static void showWindowForShared(final Context context, final SharedEntity mSharedEntity) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context) - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_shared_layout, null);
        TextView parent_hint_btn = (TextView) view.findViewById(R.id.parent_hint_btn);
        LinearLayout shared_wxhy_btn = (LinearLayout) view.findViewById(R.id.shared_wxhy_btn);
        LinearLayout shared_wxpyq_btn = (LinearLayout) view.findViewById(R.id.shared_wxpyq_btn);
        LinearLayout cancle_btn = (LinearLayout) view.findViewById(R.id.cancle_btn);

        parent_hint_btn.setText("将众筹内容分享给您的微信好友，让众筹更易成行。");

        cancle_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlog.cancel();
            }
        });
        shared_wxhy_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mSharedEntity.setFlagRole(0);
                new WXSharedUtil(context).wechatShare(mSharedEntity);
                dlog.cancel();
            }
        });
        shared_wxpyq_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mSharedEntity.setFlagRole(1);
                new WXSharedUtil(context).wechatShare(mSharedEntity);
                dlog.cancel();
            }
        });
        dlog.setCanceledOnTouchOutside(false);
        dlog.getWindow().setContentView(view);
    }

    /**
     * Full-size image viewer: the window takes the whole value of StringUtils.getSwidth with no
     * margin, ImageUtils.loadNormalIcon fills the image from the URL, and tapping the image or
     * outside it closes the viewer.
     */
    public static void showWindowForShowBigImg(final Context context, String imgUrl) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_show_bigimg_layout, null);
        ImageView big_img = (ImageView) view.findViewById(R.id.big_img);
        ImageUtils.loadNormalIcon(context, imgUrl, big_img);

        big_img.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlog.cancel();
            }
        });
        // CENTER_CROP fills the view and crops the edges of the image rather than leaving empty
        // bands.
        big_img.setScaleType(ScaleType.CENTER_CROP);
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);
    }

    /**
     * Same viewer for a bitmap already in memory; a null bitmap shows the icon_fail drawable
     * instead, so the dialog never opens empty.
     */
    public static void showWindowForActShowBigImg(final Context context, Bitmap bt) {
        final AlertDialog dlog = new AlertDialog.Builder((BaseActivity) context).create();
        if (!((BaseActivity) context).isFinishing()) {
            dlog.show();
        }
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = StringUtils.getSwidth(context);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);
        View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_show_bigimg_layout, null);
        ImageView big_img = (ImageView) view.findViewById(R.id.big_img);
        if (bt != null) {
            big_img.setImageBitmap(bt);
        } else {
            big_img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_fail));
        }
        big_img.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlog.cancel();
            }
        });
        big_img.setScaleType(ScaleType.CENTER_CROP);
        dlog.setCanceledOnTouchOutside(true);
        dlog.getWindow().setContentView(view);
    }

    /**
     * Asks the server to join the crowdfunding level and, on success, goes straight to payment
     * with the returned order ID. It expects the progress dialog opened by showWindowForPay to
     * still be showing and closes it on every path except the re-login retry.
     */
    public static void joinCrowdFundingUrl(final Context context, final String levelID) {
        RequestParams params = new RequestParams();
        params.put("levelID", levelID);
        HttpUtil.get("post", "http://203.0.113.10:804/AntWithPig/Crowdfunding/JoinCrowdFunding", params, new JsonHttpResponseHandler() {
            // A network or HTTP failure only closes the spinner and shows no message.
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
            }

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int status = response.getInt("status");
                    // -1: login token expired, log in again and retry
                    if (status == -1) {
                        // After a successful re-login the same request runs again with the same
                        // level ID while the spinner keeps showing; a failed login does not retry.
                        DataService.loginForOverTime(context, new DataService.LoginListener() {
                            public void loginSuccess(boolean isSuccess) {
                                if (isSuccess){
                                    joinCrowdFundingUrl(context, levelID);
                                }
                            }
                        });
                    } else {
                        JSONObject dataObject = response.getJSONObject("data");
                        boolean state = dataObject.getBoolean("state");
                        // Both the top-level status and data.state must agree. For example,
                        // {"status":0,"data":{"state":true,"value":{"ID":"42"}}} leads to
                        // payMoney(context, 2, "42").
                        if (status == 0 && state) {
                            closeProgressDialog();
                            JSONObject value = dataObject.getJSONObject("value");
                            String ID = value.getString("ID");
                            PayUtils.payMoney(context, 2, ID);
                        } else {
                            closeProgressDialog();
                            ((BaseActivity) context).showMsg(dataObject.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged here, and nothing in this block closes
                    // the spinner.
                    e.printStackTrace();
                }
            }
        });
    }
}
