/*
 * A PopupWindow whose inflated content holds a ListView backed by an inner adapter that reads
 * mActionItems directly. addAction appends an entry and refreshes the list, and show drops the
 * popup below an anchor. An item click closes the popup and then passes the matching ActionItem
 * and its index to the listener, if one is set.
 */
package com.privonex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privonex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在anchor下方弹出的选项列表, 按加入的顺序显示; 点一项后关闭并回调该项和它的位置(从0开始).
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private Context mContext;
    private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private OnItemOnClickListener mItemOnClickListener;
    /**
     * The adapter reads the live list, so calling notifyDataSetChanged after each add is what
     * makes a new entry appear. Each item id is simply its position.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mActionItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mActionItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a TextView created below, so a recycled convertView casts safely.
            // Styling happens only for new rows, but the text is set every time because a recycled
            // row still holds its old title.
            TextView title = (TextView) convertView;
            if (title == null) {
                title = new TextView(mContext);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(16);
                title.setTextColor(Color.rgb(51, 51, 51));
                // Padding is 24 raw pixels, not dp, while setTextSize(16) is in sp. Rows therefore
                // look taller or shorter depending on screen density.
                title.setPadding(0, 24, 0, 24);
            }
            title.setText(mActionItems.get(position).getmTitle());
            return title;
        }
    };

    public TitlePopup(Context context, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height);
        this.mContext = context;
        // The popup is focusable and outside-touchable and has a transparent background, so a
        // touch outside it closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView listView = (ListView) getContentView().findViewById(R.id.title_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the listener runs, so it is already gone when the
                // callback acts. The position indexes mActionItems directly because the list has
                // no header rows.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    public void addAction(ActionItem action) {
        mActionItems.add(action);
        mAdapter.notifyDataSetChanged();
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public void show(View anchor) {
        // With no offsets, the popup's top-left corner is placed at the anchor's bottom-left
        // corner.
        showAsDropDown(anchor);
    }
}
