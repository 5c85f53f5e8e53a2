/*
 * Callback contract: implementers receive a string message through onEventInvoked.
 */
package com.evsavia.app.api;

public interface NjsHelloEvent {
    public void onEventInvoked(String msg);
}
