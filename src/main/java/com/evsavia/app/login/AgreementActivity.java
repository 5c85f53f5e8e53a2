/*
 * Shows one article chosen by the caller. The title and article id come from the launching Intent,
 * and the id is passed to the presenter's Agreement request. When the request succeeds, the
 * article HTML is wrapped in a white-text body and rendered in a transparent WebView. Any failure
 * shows a generic toast instead.
 */
package com.evsavia.app.login;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavia.app.R;
import com.evsavia.app.base.BaseActivity;
import com.evsavia.app.bean.AgreementBean;
import com.evsavia.app.presenter.AgreementPresenter;
import com.evsavia.app.utils.Toast_Image_text_Util;

public class AgreementActivity extends BaseActivity<AgreementPresenter> {

    private RelativeLayout rel;
    private ImageView back;
    private TextView textAgreement;

    private WebView webView;

    @Override
    protected int initLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {

        rel=findViewById(R.id.rel);
        back=findViewById(R.id.back);
        textAgreement=findViewById(R.id.text_agreement);
        webView = findViewById(R.id.webView);

        back.setOnClickListener(v->finish());


    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        textAgreement.setText(title);
        // A missing id extra yields 0, and that value is still sent in the request.
        int id = intent.getIntExtra("id",0);

        // presenter is non-null here because BaseActivity creates it before calling initData.
        presenter.Agreement(id);
    }

    @Override
    protected AgreementPresenter initPresenter() {
        return new AgreementPresenter();
    }



    @Override
    public void SUCCESS(Object data) {
         AgreementBean bean=(AgreementBean)data;
         // The server's content is inserted unescaped into the body, so its own markup is
         // rendered. The inline white color sets the default text color against the transparent
         // background.
         String str="<body style=\"color:white;\">"+bean.getData().getDetail().getContent()+"</body>";

         initWebView(str);
    }

    private void initWebView(String data){

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // This second call replaces TEXT_AUTOSIZING, so SINGLE_COLUMN is the layout algorithm that
        // takes effect.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //打开页面时自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        // With JavaScript on, scripts contained in the article HTML can run.
        webView.getSettings().setJavaScriptEnabled(true);
        //关闭内置缩放控件
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        //设置是否开启DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.parseColor("#252733"));
        // This overrides the color set on the line above, so the layout behind shows through.
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置透明背景
        // The placeholder text is replaced by the article HTML loaded on the next line.
        webView.loadDataWithBaseURL(null, "加载中。。", "text/html", "utf-8",  null);
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void ERROR(Throwable e) {
        // Every failure cause gets the same message, with nothing from the Throwable shown.
        Toast_Image_text_Util.toast_code_error(getApplicationContext(), "请求失败，请稍后重试");
    }
}
