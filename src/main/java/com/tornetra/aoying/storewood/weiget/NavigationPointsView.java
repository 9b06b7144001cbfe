/*
 * Draws one dot per ViewPager page and marks the current page's dot in the selected colour.
 * setupWithViewPager reads the page count and current page once, then a page listener updates the
 * selection and redraws. onMeasure and onDraw share the same row width formula, built from the
 * dp-based radius and spacing.
 */
package com.tornetra.aoying.storewood.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页圆点指示器：跟随 ViewPager 当前页高亮对应圆点
 */
public class NavigationPointsView extends View {

    private static final int SELECTED_COLOR = 0xFFD73E3E;
    private static final int NORMAL_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 4dp and gap of 10dp, turned into pixels: at density 2 they are 8px and 20px.
     */
    private final float radius;
    private final float spacing;
    private int count;
    private int selected;

    public NavigationPointsView(Context context) {
        this(context, null);
    }

    public NavigationPointsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationPointsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 10 * density;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gives no dots; the count is read only here, so later adapter
        // changes are not seen.
        count = adapter != null ? adapter.getCount() : 0;
        selected = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        // The measured width depends on the count, so a new layout pass is asked for as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three dots at radius 8 and spacing 20 need 3*16 + 2*20 = 88px plus the horizontal
        // padding; with no dots the gap term stays 0 instead of going negative.
        int width = (int) (count * 2 * radius + Math.max(count - 1, 0) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentWidth = count * 2 * radius + Math.max(count - 1, 0) * spacing;
        // The row is centred in the whole view width and x starts at the first dot's centre: width
        // 200 and content 88 give x = 56 + 8 = 64.
        float x = (getWidth() - contentWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            // Each step moves one diameter plus one gap, 36px in the example above.
            x += 2 * radius + spacing;
        }
    }
}
