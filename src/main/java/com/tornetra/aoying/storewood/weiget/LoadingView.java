/*
 * A FrameLayout that adds a default ProgressBar centred at its own wrap size when built, so it
 * shows a spinner until hideLoading is called.
 */
package com.tornetra.aoying.storewood.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中视图：居中显示转圈，加载完成后 hideLoading 隐藏
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /**
     * GONE rather than INVISIBLE, so the view also stops taking space; nothing in this class makes
     * it visible again.
     */
    public void hideLoading() {
        setVisibility(GONE);
    }
}
