/*
 * Gson shape of the cashier order-info reply, read as data.order; the shop pay test shows
 * pay_price as the string the screen displays as the price, such as 1.00.
 */
package com.evsavia.app.bean;

public class OrderInfoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private OrderBean order;

        public OrderBean getOrder() {
            return order;
        }

        public static class OrderBean {
            private int orderId;
            private String pay_price;

            public int getOrderId() {
                return orderId;
            }

            public String getPay_price() {
                return pay_price;
            }
        }
    }
}
