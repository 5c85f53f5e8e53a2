package com.evsavia.app.http;

import com.evsavia.app.Constant;

/**
 * ApiService of the shop API at Constant.BASE_URL1: article detail, cashier order info and order
 * pay. The system property BASE_URL1 replaces the constant, as in RetrofitManager.
 */
public class RetrofitManager1 extends RetrofitManager {
    private static RetrofitManager1 retrofitManager1;

    private RetrofitManager1() {
        super("BASE_URL1", Constant.BASE_URL1);
    }

    public static synchronized RetrofitManager1 getRetrofitManager() {
        if (retrofitManager1 == null) {
            retrofitManager1 = new RetrofitManager1();
        }
        return retrofitManager1;
    }
}
