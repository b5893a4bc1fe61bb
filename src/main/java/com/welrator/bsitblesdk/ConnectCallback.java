/*
 * Receives the outcome of connectDevice: success, or failure with a message.
 */
package com.welrator.bsitblesdk;

public interface ConnectCallback {
    void connectSuccess();
    void connectFailed(String message);
}
