/*
 * Contract that presenters report to: results, errors and loading state.
 */
package com.evsavia.app.base;

/**
 * 功能：view接口基类
 */
public interface IBaseView {
    void SUCCESS(Object data);

    void ERROR(Throwable e);

    void showLoading();

    void hideLoading();
}
