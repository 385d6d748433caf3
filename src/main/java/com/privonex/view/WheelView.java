/*
 * A ScrollView holding one vertical LinearLayout of fixed-height TextViews: offset blank rows,
 * then the items, then offset more blank rows. The scroll position maps to selectedIndex, the
 * colours refresh, and onSelected runs whenever the index changes. After a touch is released,
 * scrollerTask polls every 50 ms until scrolling stops, then snaps to the selected row. setOffset
 * must come before setItems, because the blank rows are built only there.
 */
package com.privonex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器. 中间一行是选中项, 上下各留offset行; 松手后对齐到最近的一项.
 */
public class WheelView extends ScrollView {
    private static final int SELECTED_COLOR = Color.rgb(255, 103, 0);
    private static final int NORMAL_COLOR = Color.rgb(187, 187, 187);

    private LinearLayout views;
    private List<String> items = new ArrayList<String>();
    /**
     * Number of blank rows above and below the items. The default of 1 gives a three-row window.
     */
    private int offset = 1;
    /**
     * 选中项在items中的位置, 不含上下留白
     */
    private int selectedIndex;
    /**
     * 40 dp converted to pixels once. Row heights, the measured height and the scroll-to-index
     * maths all use this same value.
     */
    private int itemHeight;
    /**
     * scrollY seen at the previous poll. When it matches the current value, the fling has stopped.
     */
    private int lastScrollY;
    /**
     * 选中项变化时运行, 可为null
     */
    private Runnable onSelected;
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // If the view moved since the last poll, the task records the position and polls
            // again. Otherwise it snaps: with rows of 120 px and a stop at scrollY 250,
            // onScrollChanged picked round(2.08) = 2, so it scrolls to 240.
            if (getScrollY() != lastScrollY) {
                // 还在滚动
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            } else {
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Rebuilds every row and resets the view to the first item at scroll 0. With an empty list
     * only the blank rows remain.
     */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        selectedIndex = 0;
        scrollTo(0, 0);
        refreshItemView();
        requestLayout();
    }

    public void setOnSelected(Runnable onSelected) {
        this.onSelected = onSelected;
    }

    /**
     * Throws IndexOutOfBoundsException when items is empty, since selectedIndex stays 0.
     */
    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    private void refreshItemView() {
        // Child i shows item i minus offset. For example, with offset 1 and selectedIndex 2, child
        // 3 is coloured orange and every other row grey, blanks included.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(
                    i == selectedIndex + offset ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    /**
     * The height is forced to (2*offset+1) rows, for example 3 × 120 = 360 px. Because offset
     * blank rows come first, scrollY = index × itemHeight puts that item in the middle row: at
     * scroll 0 the window shows a blank, item 0 and item 1.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 只显示 offset*2+1 行
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The nearest row is chosen by rounding, so t = 170 with 120 px rows gives round(1.42) =
        // 1. The result is clamped to 0..size-1, and with an empty list min gives -1, which max
        // lifts back to 0.
        int index = Math.round((float) t / itemHeight);
        int old = selectedIndex;
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        refreshItemView();
        // The callback fires only when the index actually changes, not on every pixel of scroll
        // within a row.
        if (onSelected != null && selectedIndex != old) {
            onSelected.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a finger release starts the polling that ends in a snap. super still handles every
        // event, so normal dragging and flinging continue.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
