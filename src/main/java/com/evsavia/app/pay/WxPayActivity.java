/*
 * Turns an order into a WeChat or Alipay payment. initData reads type, order_number and
 * actual_price from the launching Intent and the token from the user_info preferences. A tap on
 * the Pay button records payType and calls presenter.Pay when type is 1, or presenter.BlindPay
 * otherwise. The reply reaches SUCCESS, which either hands a PayReq to the WeChat app or runs the
 * Alipay PayTask on a new thread. The Alipay result comes back through mHandler on the main
 * thread, which finishes the activity on status 9000; WeChat results never pass through it.
 */
package com.evsavia.app.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsavia.app.R;
import com.evsavia.app.base.BaseActivity;
import com.evsavia.app.bean.NumberBlindShoppingPayBean;
import com.evsavia.app.bean.NumberShoppingPayBean;
import com.evsavia.app.bean.PayResult;
import com.evsavia.app.presenter.PayPresenter;
import com.evsavia.app.utils.Toast_Image_text_Util;
import com.evsavia.app.view.PriceTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays one order with WeChat or Alipay. The type extra picks the Pay or BlindPay request. SUCCESS
 * handles the reply according to the bean class and the box that was checked when Pay was
 * tapped.
 */
public class WxPayActivity extends BaseActivity<PayPresenter> {
    private ImageView back;
    private LinearLayout linWx;
    private LinearLayout linearPaly;
    /**
     * Set to the latest instance in initData; static, so it remains set after that instance is
     * destroyed.
     */
    public static WxPayActivity wxPayActivity;
    private PriceTextView priceTextView;
    private TextView price;
    private CheckBox checkZfb;
    /**
     * The what value that marks an Alipay result message; mHandler ignores any other.
     */
    private static final int SDK_PAY_FLAG = 1001;
    private CheckBox checkWx;
    /**
     * The pay_type of the last request sent: 1 WeChat, 2 Alipay. SUCCESS hands the reply to its SDK.
     */
    private int payType;

    @Override
    protected int initLayout() {
        return R.layout.activity_create_order;
    }

    @Override
    protected void initData() {
        back.setOnClickListener((v)->{
            finish();
        });
        // A CheckBox flips its own state before onClick runs, so tapping a ticked WeChat box first
        // unticks it, and the final setChecked ticks it again. The net effect is that any tap
        // leaves WeChat ticked and clears Alipay if Alipay was ticked.
        checkWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkZfb.isChecked()){
                    checkWx.setChecked(true);
                    checkZfb.setChecked(false);
                }
                checkWx.setChecked(true);
            }
        });

        // Mirror of the WeChat listener: any tap leaves Alipay ticked and clears WeChat.
        checkZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkWx.isChecked()){
                    checkZfb.setChecked(true);
                    checkWx.setChecked(false);
                }
                checkZfb.setChecked(true);
            }
        });

        wxPayActivity=this;
        Intent intent=getIntent();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // A missing extra defaults to 0, and any value other than 1 takes the BlindPay request
        // below.
        int type=intent.getIntExtra("type",0);

        String ordernumber=intent.getStringExtra("order_number");
        String actual_price=intent.getStringExtra("actual_price");
        Log.e("SJJD",ordernumber);
        // Concatenation turns a missing extra into the text "null" on screen.
        price.setText(actual_price+"");
        linearPaly.setOnClickListener((v)->{
            // Recorded on every tap, before the request goes out. If neither box is ticked,
            // payType becomes 2 yet neither branch below sends anything. A second tap with the
            // other box ticked changes payType while an earlier reply may still be pending, and
            // SUCCESS then uses the newer value.
            payType = checkWx.isChecked() ? 1 : 2;
            if(checkWx.isChecked()){
                if(type==1){
                    // WeChat requests carry pay_type 1 with wx_type APP; the Alipay ones below
                    // carry pay_type 2 with alipay_type APP; the order number is the only other
                    // field.
                    HashMap<String,Object> param= new HashMap<>();//请求的参数
                    param.put("order_number",ordernumber);
                    param.put("pay_type",1);
                    param.put("wx_type","APP");
                    // The token falls back to an empty string when none is stored, and the request
                    // is sent either way.
                    presenter.Pay(sharedPreferences.getString("token",""),param);
                }else {
                    HashMap<String,Object> param= new HashMap<>();//请求的参数
                    param.put("order_number",ordernumber);
                    param.put("pay_type",1);
                    param.put("wx_type","APP");
                    presenter.BlindPay(sharedPreferences.getString("token",""),param);
                }
            }else if (checkZfb.isChecked()){
                if(type==1){
                    HashMap<String,Object> param= new HashMap<>();//请求的参数
                    param.put("order_number",ordernumber);
                    param.put("pay_type",2);
                    param.put("alipay_type","APP");
                    presenter.Pay(sharedPreferences.getString("token",""),param);
                }else {
                    HashMap<String,Object> param= new HashMap<>();//请求的参数
                    param.put("order_number",ordernumber);
                    param.put("pay_type",2);
                    param.put("alipay_type","APP");
                    presenter.BlindPay(sharedPreferences.getString("token",""),param);
                }
            }
        });
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        price = findViewById(R.id.price);
        linWx = findViewById(R.id.lin_wx);
        linearPaly = findViewById(R.id.linear_paly);
        priceTextView = findViewById(R.id.a);
        checkWx = findViewById(R.id.check_wx);
        checkZfb = findViewById(R.id.check_zfb);
    }

    @Override
    protected PayPresenter initPresenter() {
        // Creates the PayPresenter whose Pay and BlindPay methods the Pay button calls.
        return new PayPresenter();
    }

    /**
     * The payment method is the one ticked when Pay was tapped, not when the reply comes. Code
     * 200 carries the fields directly; 300415 carries them in pay_url. Any other code shows the
     * server message.
     */
    @Override
    public void SUCCESS(Object object) {
        // Only NumberShoppingPayBean is tested; any other reply object is cast to
        // NumberBlindShoppingPayBean in the else branch.
        if (object instanceof NumberShoppingPayBean) {
            if(payType==1){
                NumberShoppingPayBean numberShoppingPayBean = (NumberShoppingPayBean) object;
                if (numberShoppingPayBean.getCode() == 200) {
                    // For code 200 the WeChat signing fields arrive already split out in
                    // data.extend.
                    NumberShoppingPayBean.DataBean.ExtendBean extend = numberShoppingPayBean.getData().getExtend();
                    // The API is created and registered with the app id from the server reply
                    // before sendReq, because the WeChat SDK needs the id registered before it
                    // sends.
                    IWXAPI api = WXAPIFactory.createWXAPI(this.getApplicationContext(), extend.getAppid());
                    api.registerApp(extend.getAppid());
                    // Without WeChat installed nothing is sent; only a log line and a short toast
                    // follow.
                    if (api.isWXAppInstalled()) {
                        PayReq request = new PayReq();
                        request.appId = extend.getAppid();
                        request.partnerId = extend.getPartnerid();
                        request.prepayId = extend.getPrepayid();
                        request.packageValue = extend.getPackageX();
                        request.nonceStr = extend.getNoncestr();
                        // PayReq holds the timestamp as a String, hence the concatenation with an
                        // empty string.
                        request.timeStamp = extend.getTimestamp()+"";
                        request.sign = extend.getSign();
                        api.sendReq(request);
                    }else {
                        Log.i("TAG", "handleMessage: 未安装微信，请安装微信支付");
                        Toast.makeText(this, "未安装微信，请安装微信支付", Toast.LENGTH_SHORT).show();
                    }
                }else if (numberShoppingPayBean.getCode() == 300415){
                    Log.i("SLSLLS",numberShoppingPayBean.getData().getQr_code()+"422111"+numberShoppingPayBean.getData().getPay_url());
                    // For code 300415, pay_url holds a JSON object with the keys appid, partnerid,
                    // prepayid, package, noncestr, timestamp and sign, which are read one by one
                    // below.
                    JSONObject jsonObject= JSONObject.parseObject(numberShoppingPayBean.getData().getPay_url());
                    Log.e("WEKEKS",  jsonObject.toJSONString());
                    IWXAPI api = WXAPIFactory.createWXAPI(this.getApplicationContext(), jsonObject.getString("appid"));
                    api.registerApp(jsonObject.getString("appid"));
                    if (api.isWXAppInstalled()) {
                        PayReq request = new PayReq();
                        request.appId = jsonObject.getString("appid");
                        request.partnerId =  jsonObject.getString("partnerid");
                        request.prepayId =  jsonObject.getString("prepayid");
                        request.packageValue = jsonObject.getString("package");
                        request.nonceStr =jsonObject.getString("noncestr");
                        // getString returns null for an absent key, and null plus "" gives the
                        // text "null", so a missing timestamp is sent as that word.
                        request.timeStamp = jsonObject.getString("timestamp")+"";
                        request.sign = jsonObject.getString("sign");
                        api.sendReq(request);
                    }else {
                        Log.i("TAG", "handleMessage: 未安装微信，请安装微信支付");
                        Toast.makeText(this, "未安装微信，请安装微信支付", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast_Image_text_Util.toast_code_error(this.getApplicationContext(), numberShoppingPayBean.getMessage());
                }
            }else if(payType==2){//支付宝支付
                NumberShoppingPayBean numberShoppingPayBean = (NumberShoppingPayBean) object;
                if (numberShoppingPayBean.getCode() == 200) {
                    Log.i("SLSLLS",numberShoppingPayBean.getData().getQr_code()+"422");
                    // payV2 blocks until the user leaves the Alipay screens, so it runs on a new
                    // thread; the result map is posted to mHandler so the toast and finish happen
                    // on the main thread.
                    Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(WxPayActivity.this);
                        // Code 200 puts the Alipay order string in qr_code, while the 300415
                        // branch reads it from pay_url; the true argument asks Alipay to show its
                        // loading indicator.
                        Map<String, String> result = alipay.payV2(numberShoppingPayBean.getData().getQr_code(), true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }else if (numberShoppingPayBean.getCode() == 300415){
                    Log.i("SLSLLS",numberShoppingPayBean.getData().getQr_code()+"422111"+numberShoppingPayBean.getData().getPay_url());
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WxPayActivity.this);
                            Map<String, String> result = alipay.payV2(numberShoppingPayBean.getData().getPay_url(), true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }  else {
                    Toast_Image_text_Util.toast_code_error(this.getApplicationContext(), numberShoppingPayBean.getMessage());
                }
            }

        }else {
            // Same handling as above for the BlindPay bean: extend fields for code 200 and JSON in
            // pay_url for 300415 on WeChat, and qr_code or pay_url as the Alipay order string.
            NumberBlindShoppingPayBean numberBlindShoppingPayBean = (NumberBlindShoppingPayBean) object;
            if(payType==1){
                if (numberBlindShoppingPayBean.getCode() == 200) {
                    NumberBlindShoppingPayBean.DataBean.ExtendBean extend = numberBlindShoppingPayBean.getData().getExtend();
                    IWXAPI api = WXAPIFactory.createWXAPI(this.getApplicationContext(), extend.getAppid());
                    api.registerApp(extend.getAppid());
                    if (api.isWXAppInstalled()) {
                        PayReq request = new PayReq();
                        request.appId = extend.getAppid();
                        request.partnerId = extend.getPartnerid();
                        request.prepayId = extend.getPrepayid();
                        request.packageValue = extend.getPackageX();
                        request.nonceStr = extend.getNoncestr();
                        request.timeStamp = extend.getTimestamp()+"";
                        request.sign = extend.getSign();
                        api.sendReq(request);
                    }else {
                        Log.i("TAG", "handleMessage: 未安装微信，请安装微信支付");
                        Toast.makeText(this, "未安装微信，请安装微信支付", Toast.LENGTH_SHORT).show();
                    }
                }else if (numberBlindShoppingPayBean.getCode() == 300415){
                    JSONObject jsonObject= JSONObject.parseObject(numberBlindShoppingPayBean.getData().getPay_url());
                    Log.e("WEKEKS",  jsonObject.toJSONString());
                    IWXAPI api = WXAPIFactory.createWXAPI(this.getApplicationContext(), jsonObject.getString("appid"));
                    api.registerApp(jsonObject.getString("appid"));
                    if (api.isWXAppInstalled()) {
                        PayReq request = new PayReq();
                        request.appId = jsonObject.getString("appid");
                        request.partnerId =  jsonObject.getString("partnerid");
                        request.prepayId =  jsonObject.getString("prepayid");
                        request.packageValue = jsonObject.getString("package");
                        request.nonceStr =jsonObject.getString("noncestr");
                        request.timeStamp = jsonObject.getString("timestamp")+"";
                        request.sign = jsonObject.getString("sign");
                        api.sendReq(request);
                    }else {
                        Log.i("TAG", "handleMessage: 未安装微信，请安装微信支付");
                        Toast.makeText(this, "未安装微信，请安装微信支付", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast_Image_text_Util.toast_code_error(this.getApplicationContext(), numberBlindShoppingPayBean.getMessage());
                }
            }else if(payType==2){//支付宝支付
                if (numberBlindShoppingPayBean.getCode() == 200) {
                    // The runnable captures the bean, which is effectively final, so the
                    // background thread reads the same reply that SUCCESS received.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WxPayActivity.this);
                            Map<String, String> result = alipay.payV2(numberBlindShoppingPayBean.getData().getQr_code(), true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                }else if (numberBlindShoppingPayBean.getCode() == 300415){
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WxPayActivity.this);
                            Map<String, String> result = alipay.payV2(numberBlindShoppingPayBean.getData().getPay_url(), true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }  else {
                    Toast_Image_text_Util.toast_code_error(this.getApplicationContext(), numberBlindShoppingPayBean.getMessage());
                }
            }

        }


    }

    @Override
    public void ERROR(Throwable throwable) {
        // One fixed message for every failure, whichever request failed; payType is left as it
        // was.
        Toast_Image_text_Util.toast_code_error(getApplicationContext(), "请求失败，请稍后重试");
    }


    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the activity, the main thread. Only Alipay results posted by the pay threads reach it.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                     String resultInfo = payResult.getResult();

                    Log.i("Pay1111111111111","Pay:"+payResult.toString());

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only status 9000 closes the screen; any other status shows a failure
                        // toast and leaves the user on the page to try again.
                        Toast_Image_text_Util.toast(getApplicationContext(),"支付成功");
                        finish();
                    } else {
                        Toast_Image_text_Util.toast_code_error(getApplicationContext(),"支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
