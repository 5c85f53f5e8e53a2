/*
 * Shows an order's pay price and starts payment through either the WeChat or the Alipay SDK.
 * initView binds the views; initData wires the two check boxes as an either-or pair, asks
 * PayPresenter for the order details and sets the pay click. Every response comes back through
 * SUCCESS, which branches on the bean type. An OrderInfoBean fills in the price and enables
 * paying, while an OrderPayBean with status 200 either sends a WeChat PayReq or runs an Alipay
 * PayTask on a worker thread, whose result returns to mHandler on the main thread.
 */
package com.evsavia.app.pay;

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

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsavia.app.R;
import com.evsavia.app.base.BaseActivity;
import com.evsavia.app.bean.OrderInfoBean;
import com.evsavia.app.bean.OrderPayBean;
import com.evsavia.app.bean.PayResult;
import com.evsavia.app.presenter.PayPresenter;
import com.evsavia.app.utils.Toast_Image_text_Util;
import com.evsavia.app.view.PriceTextView;

import java.util.HashMap;
import java.util.Map;

public class WxPayShopActivity extends BaseActivity<PayPresenter> {

    /**
     * Value the Alipay worker thread puts in Message.what, so mHandler can tell its result apart
     * from other messages.
     */
    private static final int SDK_PAY_FLAG = 1001;
    /**
     * Set to the current instance in initData; nothing in this class clears it.
     */
    public static WxPayShopActivity wxPayShopActivity;
    private ImageView back;
    private LinearLayout linWx;
    private LinearLayout linearPaly;
    private TextView price;
    private PriceTextView priceTextView;
    private CheckBox checkWx, checkZfb;
    /**
     * Filled in by SUCCESS when the order info arrives.
     */
    private OrderInfoBean orderInfoBean;
    /**
     * The method of the last pay request sent, "wechat" or "alipay".
     */
    private String method;

    @Override
    protected int initLayout() {
        return R.layout.activity_create_order;
    }

    @Override
    protected void initData() {
        back.setOnClickListener(v -> finish());
        // A CheckBox toggles itself before this listener runs, so a tap on a ticked box would
        // untick it; re-ticking here means that after any tap WeChat is ticked and Alipay is not.
        checkWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkZfb.isChecked()) {
                    checkWx.setChecked(true);
                    checkZfb.setChecked(false);
                }
                checkWx.setChecked(true);
            }
        });

        // Same as the WeChat listener: after any tap Alipay is ticked and WeChat is not.
        checkZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWx.isChecked()) {
                    checkZfb.setChecked(true);
                    checkWx.setChecked(false);
                }
                checkZfb.setChecked(true);
            }
        });

        WxPayShopActivity.wxPayShopActivity = WxPayShopActivity.this;

        Intent intent = getIntent();

        // The token is read from the "user_info" preferences, or is an empty string if absent, and
        // is sent with both the order-info and the pay request.
        SharedPreferences user_Info = getSharedPreferences("user_info", MODE_PRIVATE);
        // Becomes 0 when the extra is missing, and is then sent as the order number.
        int orderNumber = intent.getIntExtra("order_number", 0);
        // orderInfoBean stays null until this response reaches SUCCESS; until then the pay click
        // below does nothing.
        presenter.OrderInfo(user_Info.getString("token", ""), "H5", orderNumber);
        Log.e("SJJD",""+orderNumber);
        // Does nothing when neither box is checked. The SDK is chosen by the box ticked at the tap,
        // kept in method for SUCCESS.
        linearPaly.setOnClickListener(v -> {
            if (orderInfoBean == null) return;
            // SUCCESS reads this when the pay response arrives, so if the box is changed and
            // tapped again before then, the later choice picks the SDK.
            method = checkWx.isChecked() ? "wechat" : "alipay";
            if (checkWx.isChecked()){
                // The two branches build the same three fields and differ only in "method".
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("client","APP");
                dataMap.put("method","wechat");
                dataMap.put("orderId",orderInfoBean.getData().getOrder().getOrderId());
                presenter.OrderPay(user_Info.getString("token", ""), dataMap);
            }else if (checkZfb.isChecked()){
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("client","APP");
                dataMap.put("method","alipay");
                dataMap.put("orderId",orderInfoBean.getData().getOrder().getOrderId());
                presenter.OrderPay(user_Info.getString("token", ""), dataMap);
            }
        });
    }

    /**
     * Created on the activity's thread, so the Alipay result posted from the worker thread is
     * handled on the UI thread, where toasts and finish() can run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==SDK_PAY_FLAG){
                // msg.obj is the map that PayTask.payV2 returned; the cast is unchecked.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo =  payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                Log.i("Pay1111111111111","Pay:"+payResult.toString());
                // Success shows a toast and closes the activity; any other status keeps it open,
                // so the user can tap pay again.
                if (TextUtils.equals(resultStatus, "9000")) {

                    Toast_Image_text_Util.toast(getApplicationContext(),"支付成功");
                    finish();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    Toast_Image_text_Util.toast_code_error(getApplicationContext(),"支付失败");
                }
            }
        };
    };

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
        return new PayPresenter();
    }

    @Override
    public void SUCCESS(Object data) {
        // PayPresenter reports every response through this one callback, so the bean type tells
        // which request answered.
        if (data instanceof OrderInfoBean) {
            orderInfoBean = (OrderInfoBean) data;
            // Appending "" turns the price value into text for the label.
            price.setText(orderInfoBean.getData().getOrder().getPay_price()+"");
        }else if (data instanceof OrderPayBean){
            OrderPayBean orderPayBean= (OrderPayBean) data;
            // Only status 200 starts an SDK; any other status shows the server's message and
            // status in a toast.
            if (orderPayBean.getStatus()==200){
                if ("wechat".equals(method)){
                    // The WeChat app id comes from the payment data in the response and is
                    // registered before any request is sent.
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(getApplicationContext(), orderPayBean.getData().getPayment().getAppid());
                    wxapi.registerApp(orderPayBean.getData().getPayment().getAppid());
                    //调起微信
                    if (wxapi.isWXAppInstalled()) {
                        // Every PayReq field, the sign included, is copied unchanged from the
                        // response's payment object.
                        PayReq payReq = new PayReq();
                        payReq.appId = orderPayBean.getData().getPayment().getAppid();
                        payReq.partnerId = orderPayBean.getData().getPayment().getPartnerid();
                        payReq.prepayId = orderPayBean.getData().getPayment().getPrepayid();
                        payReq.packageValue = orderPayBean.getData().getPayment().getPackageX();
                        payReq.nonceStr = orderPayBean.getData().getPayment().getNoncestr();
                        payReq.timeStamp = orderPayBean.getData().getPayment().getTime_stamp();
                        payReq.sign = orderPayBean.getData().getPayment().getSign();
                        wxapi.sendReq(payReq);
                    } else {
                        Log.i("TAG", "handleMessage: 未安装微信，请安装微信支付");
                        Toast.makeText(this, "未安装微信，请安装微信支付", Toast.LENGTH_SHORT).show();
                    }
                }else {

                    // PayTask.payV2 waits for the whole Alipay flow to finish, so it runs on a new
                    // thread and hands its result map to mHandler.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WxPayShopActivity.this);
                            Map<String, String> result = alipay.payV2(orderPayBean.getData().getPayment().getOrderInfo(), true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }else {

                Toast.makeText(this, orderPayBean.getMessage()+"4545"+orderPayBean.getStatus(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both requests share this path: a failed order-info or pay request shows the same toast and
     * leaves orderInfoBean as it was.
     */
    @Override
    public void ERROR(Throwable error) {
        Toast_Image_text_Util.toast_code_error(getApplicationContext(), "请求失败，请稍后重试");
    }

}
