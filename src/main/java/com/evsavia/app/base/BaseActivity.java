/*
 * Template that every screen in the presenter pattern extends. onCreate sets the layout and window
 * mode, locks portrait, and hides the navigation bar through ImmersionBar. Next it asks the
 * subclass for a presenter, attaches itself, then calls initView and initData in that order.
 * Touches are watched so that tapping outside a focused EditText closes the soft keyboard.
 */
package com.evsavia.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 功能：Activity基类
 */
public abstract class BaseActivity<P extends BasePresenter> extends Activity
        implements IBaseView {
    /**
     * May be null when a subclass returns no presenter, so code in this class checks it before
     * use.
     */
    protected P presenter;
    private Dialog mDialog;

    /**
     * @return 当前Activity绑定的布局文件
     */
    protected abstract int initLayout();

    /**
     * 初始化 View
     */
    protected abstract void initView();
    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化 Presenter
     */
    protected abstract P initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout is called twice. A value of 0 or less skips setContentView, and the subclass
        // must then supply its own content before initView looks up views.
        if (initLayout() > 0)
            setContentView(initLayout());

        // ADJUST_PAN shifts the whole window rather than resizing the layout when the keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mDialog = new Dialog(this);

        //设为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//        初始化沉浸栏
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();


        // The presenter exists and is attached before initView and initData run, so both hooks may
        // call it. attachView hands this activity to it as the IBaseView for callbacks.
        presenter = initPresenter();
        if (presenter != null) presenter.attachView(this);
        // Views are looked up in initView first, so initData can safely register listeners and
        // start requests that touch them.
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detachView() is called, and the dialog dropped, only when a presenter was created.
        if (presenter != null) {
            presenter.detachView();
            mDialog=null;
        }
    }

    @Override
    public void showLoading(){
    }
    @Override
    public void hideLoading()
    {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a gesture is checked. The event is always passed on to super, so the
        // tapped view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its window rectangle. Example: an EditText at left 40, top 300, width 600, height 120 spans
     * 40<x<640 and 300<y<420. A touch at (700, 350) returns true, while (100, 350) returns false.
     * A touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
