/*
 * Declares the app's Retrofit endpoints. Each method maps one Constant path to an RxJava
 * Observable of a response bean, and the request is made only when that Observable is subscribed.
 * Login, bind and payment calls send a HashMap body that the Retrofit instance's converter
 * serializes. The agreement, order-info and cashier calls instead carry storeId and platform
 * headers.
 */
package com.evsavia.app.api;

import com.evsavia.app.Constant;
import com.evsavia.app.bean.AgreementBean;
import com.evsavia.app.bean.LoginAndRegBean;
import com.evsavia.app.bean.NumberBlindShoppingPayBean;
import com.evsavia.app.bean.NumberShoppingPayBean;
import com.evsavia.app.bean.OrderInfoBean;
import com.evsavia.app.bean.OrderPayBean;
import com.evsavia.app.bean.SendVerificationCodeBean;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * 发送登录的验证码
     * @param map
     * @return
     */
    @POST(Constant.Send_Verification_Code)
    Observable<SendVerificationCodeBean> SendVerificationCode(@Body HashMap<String, Object> map);

    /**
     * 登录并注册
     * @param map
     * @return
     */
    @POST(Constant.Login_And_Reg)
    Observable<LoginAndRegBean>LoginAndReg(@Body HashMap<String, Object>map);

    /**
     * 绑定手机
     * @param map
     * @return
     */
    @POST(Constant.Bind_Phone)
    Observable<LoginAndRegBean>Bind_Phone(@Body HashMap<String, Object>map);


    /**
     * 艺术品做支付时调用
     * @param token
     * @param appstore
     * @return
     */
    @POST(Constant.NumberOrderPay)
    Observable<NumberShoppingPayBean> Pay_Order(
            @Header("token") String token,
            @Header("appstore") String appstore, @Body HashMap<String,Object> map
            );

    /**
     * 盲盒做支付时调用
     * @param token
     * @param appstore
     * @return
     */
    @POST(Constant.NumberBlindOrderPay)
    Observable<NumberBlindShoppingPayBean> Pay_Blind_Order(
            @Header("token") String token,
            @Header("appstore") String appstore, @Body HashMap<String,Object> map
    );

    /**
     * 协议
     * @param storeId
     * @param platform
     * @param articleId
     * @return
     */
    @GET(Constant.Agreement)
    Observable<AgreementBean>Agreement(
            @Header("storeId")int storeId,
            @Header("platform")String platform,
            @Query("articleId")int articleId

    );

    /**
     * 获取订单信息
     * @param storeId
     * @param platform
     * @param Access_Token
     * @param client
     * @param orderId
     * @return
     */
    @POST(Constant.Order_info)
    Observable<OrderInfoBean>Order_info(
            @Header("storeId")int storeId,
            @Header("platform")String platform,
            @Header("Access-Token")String Access_Token,
            @Query("client")String client,
            @Query("orderId")int orderId

    );

    /**
     * 艺术品结算做支付时调用
     * @param storeId
     * @param platform
     * @param Access_Token
     * @param map
     * @return
     */
    @POST(Constant.orderPay)
    Observable<OrderPayBean> OrderPay(
            @Header("storeId")int storeId,
            @Header("platform")String platform,
            @Header("Access-Token")String Access_Token,
            @Body HashMap<String,Object>map

    );




}
