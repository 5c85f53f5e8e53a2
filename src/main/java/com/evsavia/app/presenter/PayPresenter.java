/*
 * Sends four payment-related requests, two through RetrofitManager and two through
 * RetrofitManager1, and forwards each bean or error to the attached view. All of them report
 * through the same SUCCESS and ERROR callbacks, so a view branches on the bean type, as
 * WxPayShopActivity does with OrderInfoBean and OrderPayBean. In that activity, OrderInfo has to
 * succeed before OrderPay is sent, because the orderId in the pay map comes from the order-info
 * response. Every request is subscribed on an io thread and observed on the main thread.
 */
package com.evsavia.app.presenter;

import com.evsavia.app.base.BasePresenter;
import com.evsavia.app.bean.NumberBlindShoppingPayBean;
import com.evsavia.app.bean.NumberShoppingPayBean;
import com.evsavia.app.bean.OrderInfoBean;
import com.evsavia.app.bean.OrderPayBean;
import com.evsavia.app.http.RetrofitManager;
import com.evsavia.app.http.RetrofitManager1;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class PayPresenter extends BasePresenter {
    /**
     * Sends the token, an empty second argument and the caller's map, and passes back a
     * NumberShoppingPayBean.
     */
    public void Pay(String token, HashMap<String, Object> dataMap) {
        RetrofitManager.getRetrofitManager().getApiService().Pay_Order(token, "", dataMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NumberShoppingPayBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NumberShoppingPayBean numberShoppingPayBean) {
                        // A response that arrives with no view attached is dropped; an error
                        // likewise goes only to an attached view.
                        if (view != null) {
                            view.SUCCESS(numberShoppingPayBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.ERROR(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as Pay, but calls the blind-order endpoint and passes back a
     * NumberBlindShoppingPayBean.
     */
    public void BlindPay(String token, HashMap<String, Object> dataMap) {
        RetrofitManager.getRetrofitManager().getApiService().Pay_Blind_Order(token, "", dataMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NumberBlindShoppingPayBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NumberBlindShoppingPayBean blindShoppingPayBean) {
                        if (view != null) {
                            view.SUCCESS(blindShoppingPayBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.ERROR(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * client is sent in addition to the fixed "H5" platform. orderId is the order number, which
     * WxPayShopActivity passes as read from its intent, or 0 when the extra is missing.
     */
    public void OrderInfo(String token, String client, int orderId) {
        // The fixed values 10001 and "H5" come before the token, in the same order OrderPay uses.
        RetrofitManager1.getRetrofitManager().getApiService().Order_info(10001, "H5", token, client, orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<OrderInfoBean>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull OrderInfoBean orderInfoBean) {
                        if (view != null) {
                            // In WxPayShopActivity this bean sets the price and enables the pay
                            // click.
                            view.SUCCESS(orderInfoBean);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        if (view != null) {
                            view.ERROR(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void OrderPay(String token, HashMap<String, Object> dataMap) {
        // In WxPayShopActivity, dataMap holds client, method and orderId. The OrderPayBean it
        // returns carries the payment fields that the activity copies into the WeChat PayReq or
        // passes to Alipay's payV2.
        RetrofitManager1.getRetrofitManager().getApiService().OrderPay(10001,"H5",token,dataMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<OrderPayBean>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull OrderPayBean orderPayBean) {
                        if (view != null) {
                            view.SUCCESS(orderPayBean);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // In WxPayShopActivity a pay failure shows the same toast as an order-info
                        // failure.
                        if (view != null) {
                            view.ERROR(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
