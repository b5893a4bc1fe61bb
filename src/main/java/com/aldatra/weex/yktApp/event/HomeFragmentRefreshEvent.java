/*
 * Immutable event object carrying one message string, fixed at construction.
 */
package com.aldatra.weex.yktApp.event;

public class HomeFragmentRefreshEvent {
    public final String message;

    public HomeFragmentRefreshEvent(String message) {
        this.message = message;
    }
}
