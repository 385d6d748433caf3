/*
 * Collects the server addresses the app calls as public static final strings, all but two of them
 * starting with the same base address, plus a callback interface for delivering product lists.
 * Each string is a compile-time constant, so Java copies its value into any class that reads it,
 * and changing an address here needs those callers recompiled too.
 */
package com.privonex;

import com.privonex.entity.Product;

import java.util.List;

/**
 * Holds only static members, so nothing here needs an instance.
 */
public class Constant {

    public static final String INFO = "我要约";
    /**
     * Base address. The endpoint strings below repeat it literally instead of concatenating it, so
     * moving to another server means editing every line that starts with it.
     */
    public static final String SERVER_URL = "https://www.booking.example";
    public static final String FINDPWD_URL = "https://www.booking.example/user/findPwd"; //找回密码接口
    public static final String REGISTER_URL = "https://www.booking.example/user/reg"; //注册用户接口
    public static final String LOGIN_URL = "https://www.booking.example/user/login";//登录接口
    public static final String VEGETABLES_URL = "https://www.booking.example/search/prod/vegetable";//蔬菜搜索接口
    /**
     * Ends with a slash, so a path segment appended to it lands under the ad path.
     */
    public static final String BITMAP_URL = "https://www.booking.example/basic/ad/";//广告图接口
    public static final String ORDER_DETILS_URL = "https://www.booking.example/user/order/vegertable/info";//蔬菜订单详情接口
    public static final String CONDITION_URL = "https://www.booking.example/user/order/condition";//查询状态接口
    public static final String WEIXIN_URL = "https://www.booking.example/user/pay/weixin";//微信支付接口
    /**
     * Holds an app identifier rather than an address, despite the suffix in its name.
     */
    public static final String WEIXINID_URL = "YOUR_WEIXIN_APP_ID";//微信appid
    public static final String VERSION_URL = "https://www.booking.example/version/UA";//版本更新
    public static final String CITY_URL = "https://www.booking.example/basic/areas";//地址接口
    public static final String INAREA_URL = "https://www.booking.example/basic/cantonsInArea/VEGETABLE";//获取区域接口
    public static final String CITYCODE_URL = "https://www.booking.example/basic/areacode";//获取区域编码接口
    public static final String SAVE_URL = "https://www.booking.example/user/addr/save";// 保存用户地址接口
    public static final String SHOWONEADD_URL = "https://www.booking.example/user/addr/showOne";// 显示用户地址接口
    public static final String SHOWADD_URL = "https://www.booking.example/user/addr/show/def";// 显示用户默认地址接口
    public static final String SHOWUSERADD_URL = "https://www.booking.example/user/addr/show";// 显示用户地址接口
    public static final String UPPTN_URL = "https://www.booking.example/user/pay/upmp";//银联支付接口
    public static final String VGDETAIL_URL = "https://www.booking.example/vegetable/detail";//蔬菜详情接口
    /**
     * Ends with a slash, like FINPWDYZM_URL, so a path segment can be appended to it.
     */
    public static final String GETYZM_URL = "https://www.booking.example/sms/reg/";//注册验证码接口
    public static final String ORDERSURE_URL = "https://www.booking.example/user/order/vegetable/add";//确认下单接口
    public static final String MODADD_URL = "https://www.booking.example/user/addr/mod";//修改用户地址接口
    public static final String DEFAULTADD_URL = "https://www.booking.example/user/addr/setDefault";//设置默认地址接口
    public static final String DELADD_URL = "https://www.booking.example/user/addr/del";//删除用户地址接口
    /**
     * Same value as INAREA_URL. The two are separate constants, so both must change together if
     * that area path moves.
     */
    public static final String GETAREA_URL = "https://www.booking.example/basic/cantonsInArea/VEGETABLE";//获取区域接口
    /**
     * Ends with a slash, so a path segment appended to it forms the favourite request path.
     */
    public static final String COLLECT_URL = "https://www.booking.example/user/fav/P/VEGETABLE/";//收藏、取消收藏接口
    public static final String CHANGEPWD_URL = "https://www.booking.example/user/upPwd";//更改密码接口
    public static final String FINPWDYZM_URL = "https://www.booking.example/sms/upPwd/";//找回密码验证码接口
    public static final String ORDERCOUPONS_URL1 = "https://www.booking.example/user/coupon/show/VEGETABLE";//蔬菜优惠券接口
    public static final String COUPONS_URL = "https://www.booking.example/user/coupon/query";//我的优惠券接口
    public static final String COUPONSAMOUNT_URL = "https://www.booking.example/user/coupon/payAmount/VEGETABLE";//获取优惠券后的金额接口
    public static final String AUNT_URL = "https://www.booking.example/user/VEGETABLE/showTechList";//阿姨列表
    public static final String AUNTCOMMENT_URL = "https://www.booking.example/comment/userSearch";//获取用户评价
    public static final String AUNTDETAIL_URL = "https://www.booking.example/comment/VEGETABLE/tech";//阿姨详情
    public static final String REGULARDINNER = "https://www.booking.example/search/setmeal";//套餐
    public static final String CART_URL = "https://www.booking.example/user/cart/vegetable/query";//询价菜单列表
    public static final String ADDCART_URL = "https://www.booking.example/user/cart/vegetable/add/G";//添加询价菜单列表
    public static final String ADDTCART_URL = "https://www.booking.example/user/cart/vegetable/add/C";//添加询价菜单列表
    /**
     * Ends with a slash, so a path segment appended to it completes the request path.
     */
    public static final String CARTSS_URL = "https://www.booking.example/user/cart/vegetable/mod/";//删减询价菜单列表
    public static final String MINE_URL = "https://www.booking.example/user/order/mine";//我的订单列表
    public static final String COMMENT_SHOW_URL = "https://www.booking.example/user/order/mine/detail";//订单评价展示接口
    /**
     * Ends with a slash, so a path segment appended to it completes the request path.
     */
    public static final String SUCCESSINFO_URL = "https://www.booking.example/user/order/paid/";//支付成功信息接口
    public static final String REPAIR_NICK_URL = "https://www.booking.example/user/mod/nickname";//修改昵称接口
    public static final String REPAIR_SEX_URL = "https://www.booking.example/user/mod/sex";//修改性别接口
    public static final String REPAIR_IMG_URL = "https://www.booking.example/user/mod/icon";//修改头像接口
    public static final String SUBMIT_COMMENT_URL = "https://www.booking.example/user/comment/VEGETABLE";//评价提交接口
    public static final String SUBMIT_COMMENT1_URL = "https://www.booking.example/user/comment1/VEGETABLE";//评价提交接口
    public static final String CONFIRM_URL = "https://www.booking.example/user/order/vegetable/complete";//确认接口
    public static final String AUNTINFO_URL = "https://www.booking.example/profile/tech";//阿姨资料接口
    /**
     * Same address as SHARE_COMMENT, and PAY_SHARE_URL matches SHARE_PRICE. Each pair is two
     * independent constants, so an edit to one member leaves its twin unchanged.
     */
    public static final String COMMENT_SHARE_URL = "https://www.booking.example/user/share/comment";// 分享评价
    public static final String PAY_SHARE_URL = "https://www.booking.example/user/share/order";// 分享订单
    public static final String SHARE_COMMENT = "https://www.booking.example/user/share/comment";// 分享评价
    public static final String SHARE_PRICE = "https://www.booking.example/user/share/order";// 分享订单


    /**
     * Callback contract for product loading, with a list on success, a message on failure and an
     * integer count. Nothing here fixes which of these an implementation receives or in what
     * order.
     */
    public interface OnCompletedListener {
        /**
         * The contract places no limit on the list's size, so an implementer should handle an
         * empty list.
         */
        void onCompletedSucceed(List<Product> products);

        void onCompletedFailed(String msg);

        /**
         * Delivers the count apart from the list, so nothing here ties it to products.size().
         */
        void getCount(int count);
    }
}
