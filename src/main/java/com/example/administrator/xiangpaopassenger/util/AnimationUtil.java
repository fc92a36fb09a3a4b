/*
 * Two helpers that set a view's visibility and play an animation on it. One is a one-second slide,
 * the other an animation loaded from a resource id.
 */
package com.example.administrator.xiangpaopassenger.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    //位移动画
    public static void translateShow(float fromxdelta, float toxdelta,float fromydelta,float toydelta,int visibility,View view){
        // Offsets are fractions of the parent's size; for example, x from 0 to 1 slides the view
        // by one full parent width.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,fromxdelta,
                Animation.RELATIVE_TO_PARENT,toxdelta,Animation.RELATIVE_TO_PARENT,fromydelta,
                Animation.RELATIVE_TO_PARENT,toydelta);
        translateAnimation.setDuration(1000);
        view.setVisibility(visibility);
        view.startAnimation(translateAnimation);
    }

    //透明度动画
    public static void alphtShow(Context context,int id,View view,int visibility){
        Animation alpha_animation = AnimationUtils.loadAnimation(context, id);
        view.startAnimation(alpha_animation);
        view.setVisibility(visibility);
    }
}
