/*
 * Reports itself as always focused, so a TextView set to marquee ellipsizing keeps scrolling
 * without real focus.
 */
package com.privonex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要获得焦点就一直滚动的单行文字(跑马灯).
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
