/*
 * Gson shape of the SMS-code reply: just a code and message.
 */
package com.evsavia.app.bean;

public class SendVerificationCodeBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
