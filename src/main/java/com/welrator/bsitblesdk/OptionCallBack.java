/*
 * Receives the final result of getCardInfo, initTopUp and topUp chains.
 */
package com.welrator.bsitblesdk;

public interface OptionCallBack {
    void success(Object data);

    void failed(String message);
}
