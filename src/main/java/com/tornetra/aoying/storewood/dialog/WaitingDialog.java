/*
 * A non-cancelable loading dialog built in code: a rounded, translucent black vertical box with a
 * spinning 24 dp icon, an optional 13 sp message and an optional 11 sp sub-message. setMessage and
 * setSubMessage create their TextViews lazily. onCreate adds only the views that exist when it
 * runs, so text must be set before the dialog is first shown to be attached. The rotation starts
 * on show when the icon has no animation, and is cleared on dismiss and onStop. Builder wraps one
 * instance and create returns it.
 */
package com.tornetra.aoying.storewood.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.util.DensityUtils;

public class WaitingDialog extends Dialog {

    private ImageView icon;
    private LinearLayout layout;
    private Animation rotateAnimation;
    private TextView messageView;
    private TextView subMessageView;

    /**
     * The constructor is protected, so code outside this package and its subclasses gets instances
     * through Builder.
     */
    protected WaitingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView at the end of onCreate, since requesting a window
        // feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent window with no dimming behind it, so only the rounded box shows over the
        // screen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Context context = getContext();
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Alpha 100 of 255 makes the box about 39% opaque black.
        background.setColor(Color.argb(100, 0, 0, 0));
        background.setCornerRadius(DensityUtils.dp2px(5F));
        layout.setBackgroundDrawable(background);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // v is the vertical and h the horizontal padding: 16 dp top and bottom, 24 dp left and
        // right.
        int v = DensityUtils.dp2px(16F);
        int h = DensityUtils.dp2px(24F);
        layout.setPadding(h, v, h, v);
        icon = new ImageView(context);
        int iconSize = DensityUtils.dp2px(24F);
        icon.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        icon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_waiting_dialog_waiting));
        layout.addView(icon);
        // These views exist here only if setMessage or setSubMessage ran before the dialog was
        // created. They go below the icon, message first.
        if (messageView != null) {
            layout.addView(messageView);
        }
        if (subMessageView != null) {
            layout.addView(subMessageView);
        }
        // The pivot is the icon's center (0.5, 0.5 relative to itself). The icon makes one full
        // turn every 1000 ms, repeated forever, and the linear interpolator keeps the speed
        // constant.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        // setAnimation only attaches the animation. show starts it again once onStop or dismiss
        // has cleared it.
        icon.setAnimation(rotateAnimation);
        setContentView(layout);
        // The back key cannot close the dialog; only code can dismiss it.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // icon is set in onCreate, which super.show runs on the first show, so it is non-null
        // here.
        if (icon.getAnimation() == null) {
            icon.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void dismiss() {
        // The null check covers a dismiss before the dialog was ever created.
        if (icon != null) {
            icon.clearAnimation();
        }
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop so that the next show finds no animation and restarts the spin.
        icon.clearAnimation();
    }

    public WaitingDialog setMessage(CharSequence message) {
        ensureMessageView();
        messageView.setText(message);
        return this;
    }

    private void ensureMessageView() {
        if (messageView == null) {
            Context context = getContext();
            messageView = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // An 8 dp top margin separates the message from the icon; the sub-message gets no
            // margin.
            layoutParams.topMargin = DensityUtils.dp2px(8F);
            messageView.setLayoutParams(layoutParams);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(13F);
        }
    }

    public WaitingDialog setSubMessage(CharSequence subMessage) {
        ensureSubMessageView();
        subMessageView.setText(subMessage);
        return this;
    }

    private void ensureSubMessageView() {
        if (subMessageView == null) {
            Context context = getContext();
            subMessageView = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subMessageView.setLayoutParams(layoutParams);
            subMessageView.setTextColor(Color.WHITE);
            subMessageView.setTextSize(11F);
        }
    }

    /**
     * Holds one dialog from construction. The setters pass straight through, and create returns
     * that same instance every time.
     */
    public static class Builder {

        private WaitingDialog dialog;

        public Builder(Context context) {
            dialog = new WaitingDialog(context);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setSubMessage(CharSequence subMessage) {
            dialog.setSubMessage(subMessage);
            return this;
        }

        public WaitingDialog create() {
            return dialog;
        }
    }
}
