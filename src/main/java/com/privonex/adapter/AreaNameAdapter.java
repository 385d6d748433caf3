/*
 * Adapter for HomeActivity's city picker. It shows each map's "areaName" in a centred TextView and
 * returns the map itself as the item.
 */
package com.privonex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privonex.R;

import java.util.List;
import java.util.Map;

/**
 * 城市列表, 每行显示"areaName"
 */
public class AreaNameAdapter extends BaseAdapter {
    /**
     * Kept by reference, so the adapter reads whatever the caller's list holds at the time of each
     * call.
     */
    private List<Map<String, String>> list;
    private Context context;

    public AreaNameAdapter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, since rows carry no stable key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is made for every call; convertView is not reused.
        TextView areaName = new TextView(context);
        areaName.setBackgroundResource(R.drawable.bg_show);
        areaName.setGravity(Gravity.CENTER);
        areaName.setTextSize(20);
        // The height is in pixels and the text size in sp, so row height does not scale with font
        // settings.
        areaName.setHeight(120);
        areaName.setText(list.get(position).get("areaName"));
        return areaName;
    }
}
