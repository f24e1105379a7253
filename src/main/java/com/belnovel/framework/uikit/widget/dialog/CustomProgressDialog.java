/*
 * A modal loading dialog. The constructor applies the Dialog style, inflates the progress layout,
 * sets its loading image spinning without end and turns off dismissal by touching outside, so code
 * must close it itself.
 */
package com.belnovel.framework.uikit.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.belnovel.framework.R;

/**
 * Description ：自定义的loading Dialog
 */
public class CustomProgressDialog extends Dialog {


    public CustomProgressDialog(Context context) {
        super(context, R.style.Dialog);

        setContentView(R.layout.layout_custom_dialog_progress);

        ImageView mLoadingBg = (ImageView) findViewById(R.id.loading_bg);

        startRotateAnimation(mLoadingBg);

        setCanceledOnTouchOutside(false);
    }


    /**
     * 开始旋转动画
     */
    private void startRotateAnimation(View view) {

        // The pivot is the view's own centre (0.5 of its width and height). Each pass turns a full
        // 360 degrees in 3000 ms, and with a linear interpolator and infinite repeat the speed
        // stays steady.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3 * 1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        view.startAnimation(rotateAnimation);
    }

}
