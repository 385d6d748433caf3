/*
 * Same height cap and touch handling as ListViewRun, but the enclosing scroller is a ListView
 * given through setParentListView.
 */
package com.privonex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在另一个ListView的行里的ListView, 其余同ListViewRun. 外层可以为null.
 */
public class ListViewTimeRun extends ListViewRun {

    public ListViewTimeRun(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentListView(ListView parentListView) {
        this.parentView = parentListView;
    }
}
