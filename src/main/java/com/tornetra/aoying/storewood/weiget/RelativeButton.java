/*
 * A clickable RelativeLayout row that builds its own left label from the standard textSize,
 * textColor, text and drawableLeft attributes. The constructor reads those attributes, falls back
 * to 15sp and a dark grey, and adds the label pinned to the left and centred vertically; children
 * written in the layout keep their own rules.
 */
package com.tornetra.aoying.storewood.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 可点击的行：左侧为 android:text 标签，其余内容（值、箭头等）作为子 View 写在布局里
 */
public class RelativeButton extends RelativeLayout {

    /**
     * The indices 0 to 3 passed to the TypedArray getters below follow the order of this array.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.text, android.R.attr.drawableLeft};

    private TextView labelView;

    public RelativeButton(Context context) {
        this(context, null);
    }

    public RelativeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // The 15sp default is turned into pixels here and applied as COMPLEX_UNIT_PX below, so
        // neither value is scaled twice.
        float textSize = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        int textColor = a.getColor(1, 0xFF333333);
        CharSequence text = a.getText(2);
        Drawable drawableLeft = a.getDrawable(3);
        // Every value is read out before recycle, as the TypedArray must not be used after it.
        a.recycle();

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setTextColor(textColor);
        labelView.setText(text);
        labelView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        // A 10dp gap between the left drawable and the label text.
        labelView.setCompoundDrawablePadding((int) (10 * getResources().getDisplayMetrics().density));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        addView(labelView, params);
    }
}
