/*
 * Callback contract with one no-argument back() method for implementers.
 */
package com.aldatra.weex.yktApp.event;

public interface Inter {
    public void back();
}
