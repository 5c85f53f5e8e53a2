/*
 * Gson shape of the login and registration replies: a code and message, and on success data with
 * the session token, profile fields, WeChat ids, the chain address and the shop user.
 */
package com.evsavia.app.bean;

public class LoginAndRegBean {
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
        private String token;
        private String phone;
        private String headimg;
        private String nickname;
        private String chain_address;
        private String wx_openid;
        private String wx_unionid;
        /**
         * Nested, so the shop account's id comes in the same reply; if the object is absent, the
         * getter gives null.
         */
        private ShopUserBean shop_user;

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getNickname() {
            return nickname;
        }

        public String getChain_address() {
            return chain_address;
        }

        public String getWx_openid() {
            return wx_openid;
        }

        public String getWx_unionid() {
            return wx_unionid;
        }

        public ShopUserBean getShop_user() {
            return shop_user;
        }

        public static class ShopUserBean {
            /**
             * An int: if absent in JSON it reads 0 rather than null, so a 0 id cannot be told
             * apart from a missing one.
             */
            private int user_id;

            public int getUser_id() {
                return user_id;
            }
        }
    }
}
