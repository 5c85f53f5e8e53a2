/*
 * Gson shape shared by the two charge replies, parsed by the Retrofit Gson converter of
 * ApiService. Fields match by their JSON names, so renaming one breaks parsing. Any absent object
 * or string stays null.
 */
package com.evsavia.app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of both charge calls (artwork and blind box): WeChat Pay fields in data.extend, an
 * Alipay order string in data.qr_code, and either one, as JSON or an order string, in pay_url.
 */
public abstract class ChargeBean {
    /**
     * Outcome code; the pay tests use 300415 for a reply whose payment is in pay_url, and 500 for
     * a refusal whose message is shown as a toast.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ExtendBean extend;
        private String qr_code;
        private String pay_url;

        public ExtendBean getExtend() {
            return extend;
        }

        public String getQr_code() {
            return qr_code;
        }

        public String getPay_url() {
            return pay_url;
        }

        public static class ExtendBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * package is a Java keyword, so the field takes another name and the annotation maps
             * the JSON key onto it; in the tests it carries Sign=WXPay.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            /**
             * A number here, where the shop's OrderPayBean takes time_stamp as a string; if
             * absent, it reads 0.
             */
            private long timestamp;
            private String sign;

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

            public long getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
