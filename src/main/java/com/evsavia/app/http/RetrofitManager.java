package com.evsavia.app.http;

import com.evsavia.app.Constant;
import com.evsavia.app.api.ApiService;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiService of the market API at Constant.BASE_URL: SMS code, login and the two charge calls.
 * The system property BASE_URL, read at each call, replaces the constant, so that a run off the
 * device points the app at a server of its own; a device, with no such property, keeps it.
 */
public class RetrofitManager {
    private static RetrofitManager retrofitManager;
    private final OkHttpClient client = new OkHttpClient();
    private final String property;
    private final String baseUrl;

    protected RetrofitManager(String property, String baseUrl) {
        this.property = property;
        this.baseUrl = baseUrl;
    }

    public static synchronized RetrofitManager getRetrofitManager() {
        if (retrofitManager == null) {
            retrofitManager = new RetrofitManager("BASE_URL", Constant.BASE_URL);
        }
        return retrofitManager;
    }

    public ApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(property, baseUrl))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
