package com.evsavia.app.base;

/**
 * 功能：Presenter基类. Replies go to the attached view; after detachView() they are dropped.
 */
public class BasePresenter {
    protected IBaseView view;

    public void attachView(IBaseView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
