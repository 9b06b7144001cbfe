/*
 * An EditText that shows a clear icon at its right end while it holds text and empties itself when
 * that icon is tapped. Each constructor runs init, which sizes the icon and adds a text watcher;
 * every text change then calls updateClearIcon, which puts the icon in or takes it out of the
 * right compound slot. onTouchEvent treats a release as a tap on the icon only while that slot is
 * filled.
 */
package com.tornetra.aoying.storewood.weiget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可清空的输入框：有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditView extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearEditView(Context context) {
        super(context);
        init();
    }

    public ClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square as wide as the text size in pixels, because setCompoundDrawables
        // draws with the bounds as set; 42px text gives a 42x42 icon.
        int size = (int) getTextSize();
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Text set by the superclass constructor was already there before the watcher was added,
        // so the icon state is set once here for it.
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot is replaced; the left, top and bottom drawables are kept as they
        // are.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts when the release lies in the icon's strip inside the right padding: width
        // 600, right padding 20 and a 42px icon give x >= 538.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
        }
        // The event still goes to the superclass, so focus and cursor handling go on after a
        // clear.
        return super.onTouchEvent(event);
    }
}
