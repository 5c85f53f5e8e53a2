/*
 * Gson shape of the cashier order-pay reply, which reports its outcome as status rather than code,
 * with the WeChat Pay fields and an orderInfo string together in data.payment.
 */
package com.evsavia.app.bean;

import com.google.gson.annotations.SerializedName;

public class OrderPayBean {
    /**
     * The shop refusal test sends 409 with a message, and both end up in the toast.
     */
    private int status;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PaymentBean payment;

        public PaymentBean getPayment() {
            return payment;
        }

        public static class PaymentBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * package is a Java keyword; the annotation maps the JSON key onto packageX.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            /**
             * A string, unlike ChargeBean's numeric timestamp.
             */
            private String time_stamp;
            private String sign;
            private String orderInfo;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTime_stamp() {
                return time_stamp;
            }

            public String getSign() {
                return sign;
            }

            public String getOrderInfo() {
                return orderInfo;
            }
        }
    }
}
