/*
 * Receives the outcome of a non-blocking connect: success, or failure with a message.
 */
package com.aldatra.helper.card.callback;

public interface ConnectDeviceCallback {
    void onSuccess();

    void onFailed(String error);
}
