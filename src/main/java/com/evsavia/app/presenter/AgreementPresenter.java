/*
 * Fetches the agreement with the given id and passes the resulting AgreementBean, or the error, to
 * the attached view.
 */
package com.evsavia.app.presenter;

import com.evsavia.app.base.BasePresenter;
import com.evsavia.app.bean.AgreementBean;
import com.evsavia.app.http.RetrofitManager1;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AgreementPresenter extends BasePresenter {

    public void Agreement(int id){
        // The request is made on an io thread and observed on the main thread, so SUCCESS and
        // ERROR run on the UI thread. The fixed values 10001 and "H5" are sent with every call,
        // and a response that arrives with no view attached is dropped.
        RetrofitManager1.getRetrofitManager().getApiService().Agreement(10001, "H5", id)
               .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AgreementBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AgreementBean agreementBean) {
                        if (view!=null){
                            view.SUCCESS(agreementBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view!=null){
                            view.ERROR(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
