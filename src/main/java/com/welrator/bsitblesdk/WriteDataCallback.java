/*
 * Receives a device reply as a hex string, or a failure code.
 */
package com.welrator.bsitblesdk;

public interface WriteDataCallback {
    void receiveSuccess(String hexStr);

    void receiveFailed(int code, String msg);
}
