/*
 * A FrameLayout title bar with a back icon at the start, a centred single-line title and a text
 * menu at the end. The constructor reads textColor and text from the layout, builds the three
 * children and gives the title and menu that colour. The icon and the menu start hidden and appear
 * through setNavEnable and setMenu. Taps on either go to the one OnTitleBarListener set, if any.
 */
package com.tornetra.aoying.storewood.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornetra.aoying.storewood.R;

/**
 * 标题栏：左侧返回图标，中间标题，右侧文字菜单
 */
public class TitleBar extends FrameLayout {

    /**
     * Index 0 is the text colour and index 1 the title text in the reads below.
     */
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.text};

    private AppCompatImageView navView;
    private TextView titleView;
    private TextView menuView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // 12dp padding around the icon and menu widens their touch area; the bar is at least 48dp
        // high.
        int padding = (int) (12 * density);
        setMinimumHeight((int) (48 * density));

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // Without a textColor attribute the title and menu are white.
        int textColor = a.getColor(0, 0xFFFFFFFF);
        CharSequence title = a.getText(1);
        a.recycle();

        navView = new AppCompatImageView(context);
        navView.setImageResource(R.drawable.weiget_back);
        navView.setPadding(padding, padding, padding, padding);
        // Hidden until setNavEnable(true) is called.
        navView.setVisibility(GONE);
        navView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener may be set yet, so a tap then does nothing.
                if (listener != null) {
                    listener.onNavigationClick();
                }
            }
        });
        addView(navView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // 56dp margins on both sides keep a long title clear of the icon and menu; it stays on one
        // line and is cut with an ellipsis at its end.
        titleParams.leftMargin = (int) (56 * density);
        titleParams.rightMargin = (int) (56 * density);
        addView(titleView, titleParams);

        menuView = new TextView(context);
        menuView.setTextColor(textColor);
        menuView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        menuView.setPadding(padding, padding, padding, padding);
        // Hidden until setMenu gives it text.
        menuView.setVisibility(GONE);
        menuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClicked();
                }
            }
        });
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        // Loads the title from a string resource.
        titleView.setText(resId);
    }

    public void setNavEnable(boolean enable) {
        navView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setNavIcon(@DrawableRes int resId) {
        navView.setImageResource(resId);
    }

    public void setMenu(@StringRes int resId) {
        // Setting the menu text also makes the menu visible; there is no call here that hides it
        // again.
        menuView.setText(resId);
        menuView.setVisibility(VISIBLE);
    }

    public void setMenuEnable(boolean enable) {
        menuView.setEnabled(enable);
        // A disabled menu takes no clicks and is shown at half opacity.
        menuView.setAlpha(enable ? 1f : 0.5f);
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    /**
     * 标题栏点击回调，按需重写
     */
    public static class OnTitleBarListener {

        /**
         * Both hooks do nothing by default, so a subclass overrides only the ones it needs.
         */
        public void onNavigationClick() {
        }

        public void onMenuClicked() {
        }
    }
}
