package com.evsavia.app.bean;

/**
 * The reply of the artwork (opus) charge call.
 */
public class NumberShoppingPayBean extends ChargeBean {
}
