package com.evsavia.app.bean;

/**
 * The reply of the blind-box charge call.
 */
public class NumberBlindShoppingPayBean extends ChargeBean {
}
