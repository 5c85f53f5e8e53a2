/*
 * Holds two base URLs and the relative endpoint paths that ApiService's Retrofit annotations
 * reference. The paths are grouped by screen: code login, home goods, cart, checkout, orders, coin
 * payment and cashier. Each must remain a static final String literal, because Java annotation
 * values accept only compile-time constants.
 */
package com.evsavia.app;

public class Constant {

    /**
     * Retrofit appends a relative path such as api/market/login to the base URL, so both bases end
     * with a slash to keep their last segment.
     */
    public static final String BASE_URL="https://art.example/";
    public static final String BASE_URL1="https://shop.example/";

//    <!--************ 登录页面 验证码登录 ************-->
    //    前端： 发送验证码   POST
    public static final String Send_Verification_Code="api/market/send/login/sms";
    //    前端： 登录/注册  账号   POST
    public static final String Login_And_Reg="api/market/login";


    /**
     * Bind_Phone shares LoginAndRegBean with Login_And_Reg, so a bind reply carries the same token
     * and profile fields as a login reply.
     */
    public static final String Bind_Phone="api/market/bind_mobile";



    //    <!--************ 首页 附近商品************-->
    public static final String NearByList=" api/goods/list";
    public static final String NearBy_detail=" api/goods/detail";
    public static final String Agreement=" api/article/detail";
    public static final String APP_id="YOUR_WECHAT_APP_ID";


    //    <!--************ 商品规格页面************-->
    public static final String ShoppingCartList=" api/cart/list";
    public static final String ShoppingCart_number_update=" api/cart/update";
    public static final String ShoppingCart_total=" api/cart/total";
    public static final String ShoppingCart_Delete=" api/cart/clear";
    public static final String ShoppingCart_Add=" api/cart/add";


    //    <!--************ 订单结算,选择地址************-->
    public static final String Order_Settlement=" api/checkout/order";
    public static final String Create_Submit=" api/checkout/submit";


    //    <!--************ 支付页面************-->
    public static final String OrderDetail=" api/order/detail";


    //    <!--************ 订单列表************-->
    public static final String OrderList=" api/order/list";


    //    <!--************ 艺术币支付************-->
    public static final String NumberBlindOrderPay="api/market/blindbox/order/charge";
    /**
     * This path and NumberBlindOrderPay are the two ApiService calls that send the token and
     * appstore headers with a body map.
     */
    public static final String NumberOrderPay="api/market/opus/order/charge";



    /**
     * 获取订单信息
     */
    public static final String Order_info=" api/cashier/orderInfo";

    /**
     * 订单支付
     */
    public static final String orderPay=" api/cashier/orderPay";

}
