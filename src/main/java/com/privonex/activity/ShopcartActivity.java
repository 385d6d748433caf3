/*
 * Shows the user's shopping cart of dishes and meal packages, with its totals, gifts and promotion
 * names, and passes a non-empty cart on to DistributionActivity. Every onStart clears the static
 * mlist and gift list and calls getCart. getCart posts the stored webName and token, parses the
 * reply into row maps, and then fills either the full-cart layout or the empty-cart layout.
 * ShopCartAdapter is given myHandler: messages with what 1 copy the adapter's static totals into
 * the views, and messages with what 2 swap in a new row list and a new adapter. Totals are also
 * written to the public static money, dmf and HomeActivity.carNum fields.
 */
package com.privonex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.ShopCartAdapter;
import com.privonex.common.ListViewRun;
import com.privonex.common.MarqueeTextView;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopcartActivity extends BaseActivity {
    /**
     * Cart rows as maps: string fields for each item, plus a "mealRecipes" list for type "C"
     * entries. It is static and is cleared in place on each onStart, so every holder of this same
     * object sees it emptied.
     */
    public static List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
    private ListViewRun shopcart_listview;
    private ShopCartAdapter adapter;
    private ScrollView shop_scrollview;
    /**
     * Latest total amount as text, set either from the cart reply or from the adapter's
     * totalExpends through message 1.
     */
    public static String money;
    private MarqueeTextView shop_marquee;
    /**
     * Latest delivery fee as text, set in the same two ways as money.
     */
    public static String dmf;
    private TextView shopcart_shuliang;
    private TextView shopcart_total;
    private TextView shopcart_dmf;
    /**
     * Gift rows, each a map with only "giftName", bound to the gift list through a SimpleAdapter.
     */
    public static List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private LinearLayout shop_zp;
    /**
     * Starts at "0" and is replaced by the reply's totalQuantity; the value is shown in the count
     * label and copied to HomeActivity.carNum.
     */
    private String totalQuantity = "0";
    private String deliverExpends;
    private String totalExpends;
    private ListViewRun shopzp_list;
    private TextView carttitle;
    private RelativeLayout cartback;
    private Button shopcart_pay;
    /**
     * Reassigned for each meal day while parsing, so it ends up pointing only at the last day's
     * recipes, while each day's map keeps its own list.
     */
    private List<Map<String, String>> mlistprod;
    /**
     * Likewise reassigned for each type "C" cart, so each such cart map holds its own list of
     * days.
     */
    private List<Map<String, Object>> mealList;
    private RelativeLayout emptycart;
    private RelativeLayout fullcart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcart);
        initView();
        initEvent();
        shopcart_listview.setParentScrollView(shop_scrollview);
        shopcart_listview.setMaxHeight(100000); // 设置ListView的高度为显示内容的高度
    }

    // 刷新
    @Override
    protected void onStart() {
        // onStart runs on every return to the screen, not just at creation, so the cart is fetched
        // again each time. getCart appends to these lists rather than replacing them, so clearing
        // them first keeps rows and gifts from appearing twice.
        super.onStart();
        if (mlist != null && mlist.size() > 0) {
            mlist.clear();

        }

        if (list != null && list.size() > 0) {
            list.clear();

        }
        getCart();
    }

    private void initView() {
        carttitle = (TextView) findViewById(R.id.ym_top_title);
        carttitle.setText("购物车");
        shopcart_dmf = (TextView) findViewById(R.id.shopcart_dmf);
        cartback = (RelativeLayout) findViewById(R.id.ym_top_back);
        shop_scrollview = (ScrollView) findViewById(R.id.shop_scrollview);
        shopcart_listview = (ListViewRun) findViewById(R.id.shopcart_listview);
        shopcart_shuliang = (TextView) findViewById(R.id.shopcart_shuliang);
        shopcart_total = (TextView) findViewById(R.id.shopcart_total);
        shopcart_pay = (Button) findViewById(R.id.shopcart_pay);

        emptycart = (RelativeLayout) findViewById(R.id.lay_emptycart);
        fullcart = (RelativeLayout) findViewById(R.id.lay_fullcart);
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main thread's Looper and can update views directly.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // For what 1, the adapter's static mlCart becomes the cart. Null means nothing is
            // left, so the badge count is zeroed and the empty layout is shown. Otherwise the
            // adapter's deliverExpends, totalExpends and totalQuantity are copied to the static
            // fields, the labels and HomeActivity.carNum.
            if (msg.what == 1) {
                mlist = ShopCartAdapter.mlCart;
                if (mlist == null) {
                    mlist = new ArrayList<Map<String, Object>>();
                    HomeActivity.carNum="0";
                    emptycart.setVisibility(View.VISIBLE);
                    fullcart.setVisibility(View.GONE);
                } else {
                    dmf = ShopCartAdapter.deliverExpends;
                    money = ShopCartAdapter.totalExpends;
                    shopcart_dmf.setText(ShopCartAdapter.deliverExpends);
                    shopcart_total.setText("合计："
                            + ShopCartAdapter.totalExpends);
                    shopcart_shuliang.setText("已选择菜品("
                            + ShopCartAdapter.totalQuantity + ")");
                    HomeActivity.carNum=ShopCartAdapter.totalQuantity;

                }
            }
            if (msg.what == 2) {
                // For what 2, obj carries a replacement row list: an empty list switches to the
                // empty layout, and a non-empty one gets a fresh ShopCartAdapter wired to this
                // same handler.
                mlist = (List<Map<String, Object>>) msg.obj;
                if (mlist.size() == 0) {
                    HomeActivity.carNum="0";
                    emptycart.setVisibility(View.VISIBLE);
                    fullcart.setVisibility(View.GONE);
                } else {
                    adapter = new ShopCartAdapter(ShopcartActivity.this, mlist,
                            myHandler);
                    shopcart_listview.setAdapter(adapter);
                }

            }

        }
    };

    private void initEvent() {
        cartback.setOnClickListener(this);
        shopcart_pay.setOnClickListener(this);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ym_top_back:
                finish();
                break;
            case R.id.shopcart_pay:
                // Checkout needs at least one row in the static mlist; otherwise a toast says that
                // no dish has been selected.
                if (mlist.size() > 0) {
                    Intent it = new Intent(ShopcartActivity.this,
                            DistributionActivity.class);
                    startActivity(it);
                } else {
                    showShort(this, "当前未选择任何菜品");
                }

                break;

        }

    }

    private void getCart() {
        // The preferences are read again on each call, so a token stored elsewhere in the meantime
        // is used on the next onStart.
        SharedPreferences sp = getSharedPreferences("loginFile", MODE_PRIVATE);
        // 提交
        String url = "https://www.shop.example/user/cart/vegetable/query";
        RequestParams params = new RequestParams();
        params.put("webName", sp.getString("webName", null));
        params.put("token", sp.getString("token", null));
        RequstClient.post(url, params, new LoadResponseLoginouthandler(
                ShopcartActivity.this, new LoadDatahandler(
                ShopcartActivity.this) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Log.d("ee", data+"        >>>>>>");
                try {
                    JSONObject objt = new JSONObject(data);
                    boolean flage = objt.getBoolean("success");
                    if (flage) {
                        // "data" is read as a string and parsed again, which works whether the
                        // server sends a nested object or that object as JSON text; "total" is
                        // handled the same way.
                        String result = objt.getString("data");
                        JSONObject object = new JSONObject(result);
                        // getString makes totalQuantity required, while both expense fields use
                        // optString and fall back to "" when absent.
                        totalQuantity = object.getString("totalQuantity");
                        String result1 = object.getString("total");
                        JSONObject object1 = new JSONObject(result1);

                        deliverExpends = object1.optString("deliverExpends");
                        totalExpends = object1.optString("totalExpends");
                        // Copied to the static fields before the carts are parsed, so they hold
                        // the new totals even if a later step throws.
                        dmf = deliverExpends;
                        money = totalExpends;

                        // "carts" is required; if it is missing, the exception skips the rest of
                        // this method, including the layout update at the end.
                        JSONArray array = object.getJSONArray("carts");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject msg = array.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            String cartType = msg.optString("cartType");
                            map.put("cartType", cartType);
                            String limitDay = msg.optString("limitDay");
                            map.put("limitDay", limitDay);
                            String orderNum = msg.optString("orderNum");
                            map.put("orderNum", orderNum);
                            String price = msg.optString("price");
                            map.put("price", price);
                            String quantity = msg.optString("quantity");
                            map.put("quantity", quantity);
                            String recipeName = msg.optString("recipeName");
                            map.put("recipeName", recipeName);
                            String rsId = msg.optString("rsId");
                            map.put("rsId", rsId);
                            String userId = msg.optString("userId");
                            map.put("userId", userId);// 购物车套餐信息
                            // Only type "C" carts carry meal recipes: one map per day, holding
                            // "day" and "mlistprod", a list of prodNum and recipeName pairs. For
                            // example, two days of three recipes each give two day maps with three
                            // pairs each. Both mealRecipes and each day's recipes must be present,
                            // because length() is called on them directly.
                            if (map.get("cartType").equals("C")) {
                                JSONArray mealRecipes = msg
                                        .optJSONArray("mealRecipes");
                                mealList = new ArrayList<Map<String, Object>>();

                                for (int j = 0; j < mealRecipes.length(); j++) {
                                    Map<String, Object> m = new HashMap<String, Object>();
                                    JSONObject jsonobj = mealRecipes
                                            .optJSONObject(j);
                                    String day = jsonobj.optString("day");
                                    m.put("day", day);
                                    JSONArray recipes = jsonobj
                                            .optJSONArray("recipes");
                                    mlistprod = new ArrayList<Map<String, String>>();

                                    for (int k = 0; k < recipes.length(); k++) {
                                        JSONObject jsobj = recipes
                                                .optJSONObject(k);
                                        Map<String, String> mp = new HashMap<String, String>();
                                        String prodNum = jsobj
                                                .optString("prodNum");
                                        mp.put("prodNum", prodNum);
                                        String recipename = jsobj
                                                .optString("recipeName");
                                        mp.put("recipeName", recipename);

                                        mlistprod.add(mp);
                                    }
                                    m.put("mlistprod", mlistprod);
                                    mealList.add(m);
                                }
                                map.put("mealRecipes", mealList);
                            }

                            // Rows are appended to the static mlist, which onStart has already
                            // emptied.
                            mlist.add(map);
                        }
                        // 赠品信息
                        JSONArray gifts = object.optJSONArray("gifts");

                        // The gift section appears only when the reply has a "gifts" array. Gift
                        // names are appended to the static list and shown through item_zp, which
                        // maps the "giftName" key to zp_name.
                        if (gifts != null) {
                            shop_zp = (LinearLayout) findViewById(R.id.shop_zp);
                            shop_zp.setVisibility(View.VISIBLE);
                            shopzp_list = (ListViewRun) findViewById(R.id.shopzp_listview);
                            shopzp_list
                                    .setParentScrollView(shop_scrollview);
                            shopzp_list.setMaxHeight(100000); // 设置ListView的高度为显示内容的高度
                            for (int j = 0; j < gifts.length(); j++) {
                                JSONObject jsonobj = gifts.optJSONObject(j);
                                Map<String, String> map = new HashMap<String, String>();
                                String giftName = jsonobj
                                        .optString("giftName");
                                map.put("giftName", giftName);
                                list.add(map);
                            }
                            SimpleAdapter adapter1 = new SimpleAdapter(
                                    ShopcartActivity.this, list,
                                    R.layout.item_zp, new String[]{
                                    "giftName"}, new int[]{
                                    R.id.zp_name});
                            shopzp_list.setAdapter(adapter1);
                        }
                        // 优惠活动
                        JSONArray activeNameList = object
                                .optJSONArray("activeNameList");
                        // Each activeName is followed by a space, so names A and B give "A B " on
                        // the marquee; the promotion row appears only when the array is present.
                        if (activeNameList != null) {
                            RelativeLayout yhhd = (RelativeLayout) findViewById(R.id.yhhd);
                            shop_marquee = (MarqueeTextView) findViewById(R.id.shop_marquee);
                            yhhd.setVisibility(View.VISIBLE);
                            String result2 = "";
                            for (int i = 0; i < activeNameList.length(); i++) {
                                JSONObject obj = activeNameList
                                        .optJSONObject(i);
                                result2  += obj.optString("activeName");
                                result2  += " ";
                            }
                            shop_marquee.setText(result2);
                        }
                    } else {
                        // A false success zeroes the cart badge and shows the empty layout. If msg
                        // matches the server's re-login text, AlertDialogActivity is opened.
                        // getString throws when "msg" is absent, which lands in the catch after
                        // the layout has already switched.
                        HomeActivity.carNum="0";
                        emptycart.setVisibility(View.VISIBLE);
                        fullcart.setVisibility(View.GONE);

                        String msg = objt.getString("msg");
                        if (msg.equals("请重新登陆")) {
                            Intent it = new Intent(ShopcartActivity.this,
                                    AlertDialogActivity.class);
                            startActivity(it);
                        }
                        // The return skips the full-cart setup below, so the totals and adapter
                        // stay as they were.
                        return;
                    }
                    // Reached on success. It shows fullcart and writes the totals just read.
                    fullcart.setVisibility(View.VISIBLE);
                    shopcart_shuliang.setText("已选择菜品("+totalQuantity+")");
                    HomeActivity.carNum=totalQuantity;
                    shopcart_dmf.setText(deliverExpends);
                    shopcart_total.setText("合计："
                            + totalExpends);
                    // The adapter receives the freshly parsed rows together with myHandler, the
                    // handler whose what 1 and what 2 branches above update this screen.
                    adapter = new ShopCartAdapter(ShopcartActivity.this, mlist,
                            myHandler);
                    shopcart_listview.setAdapter(adapter);

                } catch (Exception e) {
                    // Parse errors are swallowed; the labels and lists keep whatever state they
                    // had reached before the error.
                    e.getMessage();
                }
            }

            @Override
            public void onFailure(String error, String msg) {
                super.onFailure(error, msg);
                // Request failures show up only as a short toast with msg; the cart lists stay as
                // onStart left them.
                showShort(ShopcartActivity.this, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));

    }
}
