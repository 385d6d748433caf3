/*
 * ListView that sizes itself to its content, up to maxHeight, and coordinates touch with an
 * enclosing scroller. On touch down it asks the parent not to intercept while the list itself can
 * still scroll. It releases that request on up or cancel.
 */
package com.privonex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 放在ScrollView里的ListView: 高度为全部内容的高度, 最多maxHeight.
 * 超过maxHeight时列表自己滚动, 否则由外层滚动.
 */
public class ListViewRun extends ListView {
    /**
     * MAX_VALUE >> 2 fits within the 30 size bits of a MeasureSpec, so this default acts as no
     * limit.
     */
    private int maxHeight = Integer.MAX_VALUE >> 2;
    /**
     * 外层可滚动的容器
     */
    protected ViewGroup parentView;

    public ListViewRun(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentView = parentScrollView;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with maxHeight lets the list measure all rows up to that height, rather than the
        // single row a ListView shows inside a ScrollView.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parentView != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 列表自己还能滚动时, 不让外层抢走滑动
                parentView.requestDisallowInterceptTouchEvent(
                        canScrollVertically(1) || canScrollVertically(-1));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released on up or cancel, so the next gesture starts with the parent free to
                // intercept.
                parentView.requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
            }
        }
        // The list still handles the event normally; only the parent's interception changes.
        return super.onInterceptTouchEvent(ev);
    }
}
