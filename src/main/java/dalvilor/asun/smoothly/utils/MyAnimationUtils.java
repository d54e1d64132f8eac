/*
 * Loads the animation resource anim and starts it on view, doing nothing when the context or the
 * view is null.
 */
package dalvilor.asun.smoothly.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class MyAnimationUtils {

    public static void loadAnimation(Context mContext, View view, int anim) {

        if (mContext != null && view != null) {

            Animation animation = AnimationUtils.loadAnimation(mContext, anim);
            view.startAnimation(animation);

        }

    }


}
