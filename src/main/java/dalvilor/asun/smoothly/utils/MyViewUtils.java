/*
 * Static helpers for Android views in feed-style screens: detaching a view, pushing layout
 * requests up the ancestor chain, hit-testing raw touch coordinates and typed view lookup. The
 * largest path builds an image grid. fillImageDataToLinearLayout sizes square cells from the
 * screen width, clears the container and asks fillDataToLinearLayoutImage for one Glide-loaded
 * ImageView per URL, then arranges them in horizontal rows. The later methods read values through
 * CacheUtils or StringUtils. All of them except isMySelf, when a check fails, show a hint dialog
 * or open a BaseActivity screen with a toast, then return false so the caller can stop its action.
 */
package dalvilor.asun.smoothly.utils;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alrovik.bytheway.R;

import java.util.ArrayList;

import dalvilor.asun.smoothly.antpig.act.BoundZfbPageActivity;
import dalvilor.asun.smoothly.antpig.act.ImageShowActivity;
import dalvilor.asun.smoothly.antpig.act.WalletSetPayPasswordActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.SharedEntity;

/**
 *  View集合管理工具
 */
public class MyViewUtils {
    
    /**
     * Does nothing for a null view or one whose parent is not a ViewGroup, so it can be called on
     * a view that was never attached.
     */
    public static void removeSelfFromParent(final View view) {
        if (view != null) {
            ViewParent parent = view.getParent();

            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;

                group.removeView(view);
            }
        }
    }

    /**
     * Walks up the ancestors that are Views. A parent that already has a layout pending is skipped
     * without counting, so with isAll false the walk stops at the first ancestor that actually
     * receives requestLayout. With isAll true, every ancestor without a pending layout gets one.
     * The view itself must not be null.
     */
    public static void requestLayoutParent(View view, boolean isAll) {
        ViewParent parent = view.getParent();
        // The instanceof View test ends the walk at the top of the hierarchy, where the parent is
        // no longer a View.
        while (parent != null && parent instanceof View) {
            if (!parent.isLayoutRequested()) {
                parent.requestLayout();
                if (!isAll) {
                    break;
                }
            }
            parent = parent.getParent();
        }
    }

    /**
     * Compares the event's raw screen coordinates with the view's on-screen rectangle, so the
     * result does not depend on which view received the event, and all four edges count as inside.
     * Example: a 100x50 view at (20, 300) accepts rawX 20..120 and rawY 300..350.
     */
    public static boolean isTouchInView(MotionEvent ev, View v) {
        int[] vLoc = new int[2];
        v.getLocationOnScreen(vLoc);
        float motionX = ev.getRawX();
        float motionY = ev.getRawY();

        return (motionX >= vLoc[0]
                && motionX <= vLoc[0] + v.getWidth()
                && motionY >= vLoc[1]
                && motionY <= vLoc[1] + v.getHeight());
    }

    /**
     * The cast is unchecked, so choosing a T that does not match the found view fails with
     * ClassCastException where the result is assigned; a missing id returns null.
     */
    public static <T extends View> T findViewById(View layout, int id) {
        return (T) layout.findViewById(id);
    }

    /**
     * 根据获取的图片数据集合填充图片
     * @param context
     * @param mSharedEntity
     * @param mType 【1代表普通item，2代表转发item，3代表评论item】
     * @param images
     * @param parentLinearLayout 最外层的LinearLayout容器
     */
    public static void fillImageDataToLinearLayout(final Context context,
                                                   final int mType,
                                                   final SharedEntity mSharedEntity,
                                                   final boolean isShared,
                                                   final ArrayList<String> images,
                                                   final LinearLayout parentLinearLayout) {
        // Only the first URL is checked for emptiness; the size test runs first so an empty list
        // never reaches get(0).
        if (images.size() > 0 && !StringUtils.isEmpty(images.get(0))) {

            parentLinearLayout.setVisibility(View.VISIBLE);

            //1.分析图片的宽度
            int screenWidth = StringUtils.getSwidth(context);
            // Cell side in pixels. Multiplying before the integer division keeps precision: on a
            // 1080-pixel screen the results are 648 (type 2, one image), 342 (type 2, several),
            // 306 (type 3), 573 (other, one) and 286 (other, several, 18360/64 truncated).
            int showWidth = 0;
            //2.布局设置的高和宽相等，则动态根据屏幕宽度计算方形的高度和宽度
            //  1)当item为转发,且只有1张图图片长宽占屏幕的9/15【0.6】
            //  2)当item为转发,且有多张图图片长宽占屏幕的19/60【0.32】
            //  3)当item为普通,且只有1张图图片长宽占屏幕的17/32【0.53】
            //  4)当item为普通,且有多张图图片长宽占屏幕的17/64【0.27】
            //  5)当item 为评论item时，图片长宽占屏幕的17/60【0.28】
            if (mType == 2){
                if (images.size() == 1){
                    showWidth = screenWidth*9/15;
                }else {
                    showWidth = screenWidth*19/60;
                }
            }else if (mType == 3){
                showWidth = screenWidth*17/60;
            }else{
                // Any type other than 2 or 3, including 1, takes this branch.
                if (images.size() == 1){
                    showWidth = screenWidth*17/32;
                }else {
                    showWidth = screenWidth*17/64;
                }
            }

            //3.再开始填充之前先清除原本视图保持刷新
            parentLinearLayout.removeAllViews();

            //4.设置外层LinearLayout的自身的一些属性（上左下右）
            LinearLayout.LayoutParams fatherParam = new LinearLayout.LayoutParams(parentLinearLayout.getLayoutParams());
            // setMargins takes pixels, so these offsets are not scaled by screen density. The copy
            // constructor needs the container to already have layout params.
            fatherParam.setMargins(0, 10, 0, 25);
            parentLinearLayout.setLayoutParams(fatherParam);

            //5.开始按照规律填充数据
            //  1）只有1张图片的情况
            if (images.size() == 1){
                LinearLayout layout_item = new LinearLayout(context);
                layout_item.setOrientation(LinearLayout.HORIZONTAL);
                // Passing images.size() lets the helper pick the larger single-image request size.
                ImageView image = fillDataToLinearLayoutImage(context,images.size(),images.get(0));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole list travels with the intent so the viewer can page through
                        // every image, not only the tapped one.
                        Intent intent = new Intent(context, ImageShowActivity.class);
                        intent.putStringArrayListExtra("imagesList", images);
                        intent.putExtra("index", 1);
                        context.startActivity(intent);
                    }
                });
                // 评论item不设置长按操作
                if (mType != 3){
                    image.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            DialogHandlerServer.showWindowForLongClick(context,mSharedEntity,isShared);
                            // Returning true consumes the long press, so the click listener does
                            // not also open the viewer when the finger lifts.
                            return true;
                        }
                    });
                }

                // The helper returns the ImageView without layout params; this square showWidth by
                // showWidth size fixes its on-screen size independently of the loadWidth placed in
                // the image URL.
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(showWidth,showWidth);
                imageViewParams.setMargins(0, 12, 12,0);
                layout_item.addView(image,imageViewParams);
                parentLinearLayout.addView(layout_item);

            } else
            //  2）只有4张图片的情况，每行2张
            if (images.size() == 4){
                // A new row starts on every even count and is added after its second image, giving
                // two rows of two. No leftover check is needed because this branch runs only for
                // exactly four images.
                LinearLayout layout_item = null;
                int counts = 0;
                for (int i = 0; i < images.size(); i++) {
                    if (counts % 2 == 0) {
                        layout_item = new LinearLayout(context);
                        layout_item.setOrientation(LinearLayout.HORIZONTAL);//水平
                    }

                    ImageView image = fillDataToLinearLayoutImage(context,images.size(),images.get(i));
                    // A final copy of i is needed because the anonymous listener captures it; each
                    // image opens the viewer at its own position.
                    final int nowIndex = i;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ImageShowActivity.class);
                            intent.putStringArrayListExtra("imagesList", images);
                            intent.putExtra("index", nowIndex);
                            context.startActivity(intent);
                        }
                    });
                    // 评论item不设置长按操作
                    if (mType != 3){
                        image.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                DialogHandlerServer.showWindowForLongClick(context,mSharedEntity,isShared);
                                return true;
                            }
                        });
                    }

                    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(showWidth,showWidth);
                    imageViewParams.setMargins(0, 12, 12,0);
                    layout_item.addView(image,imageViewParams);

                    counts++;

                    if (counts % 2 == 0){
                        parentLinearLayout.addView(layout_item);
                    }
                }
            } else {
                // Rows of three for every other count (2, 3, 5 and more). With 5 images, the first
                // row is added when counts reaches 3 and the second, holding two images, when
                // counts equals the list size.
                LinearLayout layout_item = null;
                int counts = 0;
                for (int i = 0; i < images.size(); i++) {
                    if (counts % 3 == 0){
                        layout_item = new LinearLayout(context);
                        layout_item.setOrientation(LinearLayout.HORIZONTAL);//水平
                    }

                    ImageView image = fillDataToLinearLayoutImage(context,images.size(),images.get(i));
                    final int nowIndex = i;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context,ImageShowActivity.class);
                            intent.putStringArrayListExtra("imagesList",images);
                            intent.putExtra("index",nowIndex);
                            context.startActivity(intent);
                        }
                    });
                    // 评论item不设置长按操作
                    if (mType != 3){
                        image.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                DialogHandlerServer.showWindowForLongClick(context,mSharedEntity,isShared);
                                return true;
                            }
                        });
                    }

                    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(showWidth,showWidth);
                    imageViewParams.setMargins(0, 12, 12,0);
                    layout_item.addView(image,imageViewParams);

                    counts++;

                    // The second condition adds a partly filled last row, which the modulo test
                    // alone would never add.
                    if (counts % 3 == 0 || counts == images.size()){
                        parentLinearLayout.addView(layout_item);
                    }
                }
            }
        } else {
            // Empty input only hides the container; its earlier children stay, since
            // removeAllViews runs only in the visible branch.
            parentLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 填充ImageView控件
     * @param context
     * @param imageSize
     * @param imageUrl
     * @return
     */
    public static ImageView fillDataToLinearLayoutImage(Context context, int imageSize, String imageUrl){

        //根据图片后缀名判断然后计算设置
        boolean tag = false;
        // Only the exact spellings .gif and .GIF anywhere in the URL count; other casings are
        // treated as still images.
        if (imageUrl.contains(".gif") || imageUrl.contains(".GIF")){
            tag = true;
        }

        //根据图片数量和是否为gif确定加载尺寸
        int loadWidth = 0;
        // Request sizes: one still image 240, one gif 160, several still images 200, several gifs
        // 130.
        if (imageSize == 1){
            if (tag){
                loadWidth = 160;
            }else {
                loadWidth = 240;
            }
        }else {
            if (tag){
                loadWidth = 130;
            }else {
                loadWidth = 200;
            }
        }

        //开始填充图片
        ImageView image = new ImageView(context);

        // The same loadWidth goes in both the w and h slots of the appended query, so a square is
        // requested. Glide shows the placeholder until the load finishes, and centerCrop fills the
        // square cell without stretching.
        Glide.with(context)
                .load(imageUrl + "?imageView2/3/w/" + loadWidth + "/h/" + loadWidth)
                .placeholder(R.drawable.default_icon)
                .centerCrop()
                .crossFade()
                .into(image);

        return image;
    }

    /**
     * 判断待判断的UserID是否是当前用户的ID
     * @param context
     * @return
     */
    public static boolean isMySelf(Context context){

        String youUserID = CacheUtils.getString(context, "YouUserID");
        String myUserID = CacheUtils.getString(context,"UserID");

        // Returns true only when both cached IDs are non-empty and equal; the empty checks stop
        // two missing values from counting as a match.
        if (StringUtils.isEmpty(myUserID) || StringUtils.isEmpty(youUserID) || !myUserID.equals(youUserID)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 执行登陆判断
     * @return
     */
    public static boolean isConformTheRulesOne(Context context){

        if (StringUtils.isLogin(context)){
            return true;
        }else{
            // The cast requires the context to be a BaseActivity, though it is only reached when
            // the login check fails.
            DialogHandlerServer.showWindowForHintTask((BaseActivity)context,"游客不能做此操作，前往登陆？",2);
            return false;
        }
    }

    /**
     * 执行认证判断
     * @return
     */
    public static boolean isConformTheRulesTwo(Context context){

        // Unlike isConformTheRulesThree, this does not check login first.
        if(!StringUtils.isBoundShoole(context)){
            DialogHandlerServer.showWindowForHintTask((BaseActivity)context,"未通过学生认证的用户不能做此操作，前往认证？",1);
            return false;
        }else{
            return true;
        }
    }

    /**
     * 执行登陆判断+认证判断
     * @return
     */
    public static boolean isConformTheRulesThree(Context context){

        // Login is checked before student verification, so a guest sees only the login prompt and
        // never the verification one.
        if (!StringUtils.isLogin(context)){
            DialogHandlerServer.showWindowForHintTask((BaseActivity)context,"游客不能做此操作，前往登陆？",2);
            return false;
        } else {
            if(!StringUtils.isBoundShoole(context)){
                DialogHandlerServer.showWindowForHintTask((BaseActivity)context,"未通过学生认证的用户不能做此操作，前往认证？",1);
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * 判断支付宝账号是否绑定
     * @param context
     * @return
     */
    public static boolean isBoundZfb(Context context){

        String ZhiFuBao = CacheUtils.getString(context,"ZhiFuBao");

        if (StringUtils.isEmpty(ZhiFuBao)){
            // Only shows a prompt; isBoundZfb2 handles the same case by opening
            // BoundZfbPageActivity directly.
            DialogHandlerServer.showWindowForHintTask((BaseActivity)context,"请先设置支付宝账号，方便后续收款",6);
            return false;
        }else{
            return true;
        }
    }

    /**
     * 判断是否设置支付密码
     * @param context
     * @return
     */
    public static boolean isSetPayPasswor(Context context){
        // The default of true means a missing key counts as already set, so only an explicitly
        // stored false sends the user to set a password.
        boolean bAlreadySetPassword = CacheUtils.getBoolean(context, "BAlreadySetPassword", true);

        if (!bAlreadySetPassword){
            ((BaseActivity)context).forwardRight(WalletSetPayPasswordActivity.class);
            Toast.makeText(context,"您还未设置支付密码",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }

    /**
     * 判断支付宝账号是否绑定
     * @param context
     * @return
     */
    public static boolean isBoundZfb2(Context context){

        String ZhiFuBao = CacheUtils.getString(context,"ZhiFuBao");

        // Navigation starts before the toast, and the false result tells the caller to abandon its
        // action.
        if (StringUtils.isEmpty(ZhiFuBao)){
            ((BaseActivity)context).forwardRight(BoundZfbPageActivity.class);
            Toast.makeText(context,"您还未绑定支付宝账号",Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }

}
