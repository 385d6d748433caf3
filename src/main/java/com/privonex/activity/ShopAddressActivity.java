/*
 * Shows the signed-in user's saved delivery addresses in a list nested inside a scroll view, and
 * leads to AddAddressActivity either to edit a tapped entry or to add a new one. onCreate wires
 * the views and calls getshowAddress. That method posts the stored webName and token and, on a
 * successful reply, rebuilds the static list of address maps and binds it through
 * ShopAddressAdapter. The tapped row's position goes into the static index next to that list, so
 * both stay readable after this activity finishes. Both routes to AddAddressActivity close this
 * screen, and the "flge" extra tells them apart.
 */
package com.privonex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.ShopAddressAdapter;
import com.privonex.common.ListViewRun;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAddressActivity extends BaseActivity {

    private TextView shopadd_title;
    private RelativeLayout shopadd_back;
    private ScrollView shopadd_scrollview;
    private ListViewRun shopadd_listview;
    private LinearLayout shopadd_address;
    /**
     * Address rows from the last successful fetch, one map of string fields per entry; it is
     * static, so it outlives the activity and stays null until the first successful reply.
     */
    public static List<Map<String, String>> list;

    private ShopAddressAdapter adapter;
    private SharedPreferences sp;
    /**
     * Position of the most recently tapped row, counted within list as filled by the same fetch;
     * it is set before AddAddressActivity is started.
     */
    public static int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopaddress);
        // The "loginFile" preferences supply the webName and token that getshowAddress sends with
        // its request.
        sp = getSharedPreferences("loginFile", MODE_PRIVATE);

        // Empties the list object left by an earlier visit; a later successful fetch assigns a
        // fresh ArrayList rather than refilling this one.
        if (list != null) {
            list.clear();
        }
        initView();
        initEvent();
        shopadd_listview.setParentScrollView(shopadd_scrollview);
        shopadd_listview.setMaxHeight(100000); // 设置ListView的高度为显示内容的高度
        getshowAddress();
        shopadd_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Set before the new activity starts, so code reading index alongside list sees
                // the tapped row's position; tapping the third row, for example, stores 2.
                index = position;
                Intent it = new Intent(ShopAddressActivity.this,
                        AddAddressActivity.class);
                // True here and false in onClick separate the tapped-row path from the add-address
                // path; finish() then removes this screen from the back stack.
                it.putExtra("flge", true);
                startActivity(it);
                finish();
            }
        });
    }

    private void initView() {
        shopadd_title = (TextView) findViewById(R.id.ym_top_title);
        shopadd_title.setText("配送信息");
        shopadd_back = (RelativeLayout) findViewById(R.id.ym_top_back);
        shopadd_scrollview = (ScrollView) findViewById(R.id.shopaddscrollview);
        shopadd_listview = (ListViewRun) findViewById(R.id.shopaddlistview);
        shopadd_address = (LinearLayout) findViewById(R.id.shopaddress);
    }

    private void initEvent() {
        shopadd_back.setOnClickListener(this);
        shopadd_address.setOnClickListener(this);
    }

    // 页面点击事件
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            // Back only finishes. The shopaddress layout opens AddAddressActivity with "flge"
            // false and then finishes this screen as well, so going back from there does not
            // return here.
            case R.id.ym_top_back:

                finish();
                break;

            case R.id.shopaddress:
                it = new Intent(this, AddAddressActivity.class);
                it.putExtra("flge", false);
                startActivity(it);
                finish();
                break;

        }
    }

    // 获取配送地址
    private void getshowAddress() {
        // 提交
        String url = "https://www.shop.example/user/addr/show";
        RequestParams params = new RequestParams();
        // Null is passed when a key is missing from the preferences, for example before any login
        // has stored it.
        params.put("webName", sp.getString("webName", null));
        params.put("token", sp.getString("token", null));
        RequstClient.post(url, params, new LoadResponseLoginouthandler(ShopAddressActivity.this,
                new LoadDatahandler(ShopAddressActivity.this) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        try {
                            JSONObject obj = new JSONObject(data);
                            // getBoolean throws if "success" is missing or not a boolean, which
                            // jumps to the catch below. A false value leaves list and the list
                            // view untouched and shows no message.
                            boolean flage = obj.getBoolean("success");
                            if (flage) {
                                JSONArray arry = obj.getJSONArray("data");
                                // Each success replaces the static list with a new one, so rows
                                // never pile up across fetches; an empty "data" array gives an
                                // empty list and an adapter with no rows.
                                list = new ArrayList<Map<String, String>>();

                                for (int i = 0; i < arry.length(); i++) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    JSONObject obj1 = arry.getJSONObject(i);
                                    // optString yields "" for an absent key and turns numbers into
                                    // text (a lat of 31.2 becomes "31.2"), so every map carries
                                    // all sixteen keys even when the server leaves some out.
                                    String addrId = obj1.optString("addrId");
                                    map.put("addrId", addrId);
                                    String userId = obj1.optString("userId");
                                    map.put("userId", userId);
                                    String userName = obj1.optString("userName");
                                    map.put("userName", userName);
                                    String userAddress = obj1
                                            .optString("userAddress");
                                    map.put("userAddress", userAddress);
                                    String areaName = obj1.optString("areaName");
                                    map.put("areaName", areaName);
                                    String cantonName = obj1
                                            .optString("cantonName");
                                    map.put("cantonName", cantonName);
                                    String userAddressDetail = obj1
                                            .optString("userAddressDetail");
                                    map.put("userAddressDetail",
                                            userAddressDetail);
                                    String areaCode = obj1.optString("areaCode");
                                    map.put("areaCode", areaCode);
                                    String receiver = obj1.optString("receiver");
                                    map.put("receiver", receiver);
                                    String cantonId = obj1.optString("cantonId");
                                    map.put("cantonId", cantonId);
                                    String lng = obj1.optString("lng");
                                    map.put("lng", lng);
                                    String lat = obj1.optString("lat");
                                    map.put("lat", lat);
                                    String status = obj1.optString("status");
                                    map.put("status", status);
                                    String createDateTime = obj1
                                            .optString("createDateTime");
                                    map.put("createDateTime", createDateTime);
                                    String telPhone = obj1.optString("telPhone");
                                    map.put("telPhone", telPhone);
                                    String orderNum = obj1.optString("orderNum");
                                    map.put("orderNum", orderNum);
                                    list.add(map);
                                }
                                adapter = new ShopAddressAdapter(list,
                                        ShopAddressActivity.this);
                                shopadd_listview.setAdapter(adapter);

                            }

                        } catch (Exception e) {
                            // Any JSON error here is swallowed: the list view keeps whatever
                            // adapter it already had, and the user is not told.
                            e.getMessage();

                        }
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        super.onFailure(error, msg);
                        // Transport or server failures show up only as a short toast carrying msg.
                        showShort(ShopAddressActivity.this, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }));

    }

}
