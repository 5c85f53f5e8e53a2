/*
 * Sends the verification-code request and the login/register request, each built from a map the
 * caller supplies, and reports each response or error to the attached view. Both methods follow
 * the same pattern: the call is subscribed on an io thread, results are delivered on the main
 * thread, and nothing is sent when no view is attached. The view tells the two responses apart by
 * their bean type.
 */
package com.evsavia.app.presenter;

import com.evsavia.app.base.BasePresenter;
import com.evsavia.app.bean.LoginAndRegBean;
import com.evsavia.app.bean.SendVerificationCodeBean;
import com.evsavia.app.http.RetrofitManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 登录Presenter
 */
public class LoginPresenter extends BasePresenter {
    //获取验证码
    public void SendVerificationCode(HashMap<String, Object> dataMap) {
        // subscribeOn still moves the subscription to an io thread even though it comes after
        // observeOn, and results are still delivered on the main thread.
        RetrofitManager.getRetrofitManager().getApiService().SendVerificationCode(dataMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<SendVerificationCodeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SendVerificationCodeBean sendVerificationCodeBean) {
                        // A response that arrives while no view is attached is dropped.
                        if (view != null) {
                            view.SUCCESS(sendVerificationCodeBean);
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
    // 登录
    public void LoginAndRegPost(HashMap<String, Object> dataMap) {
        // Same flow as the verification-code request; the view gets a LoginAndRegBean instead.
        RetrofitManager.getRetrofitManager().getApiService().LoginAndReg(dataMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<LoginAndRegBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoginAndRegBean loginAndRegBean) {
                        if (view != null) {
                            view.SUCCESS(loginAndRegBean);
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
}
