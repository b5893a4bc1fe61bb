/*
 * Declares handlers for a card-search reply message or a failure code.
 */
package com.welrator.bsitblesdk;

public interface FindCardCallback {
    void findCardSuccess(String message);
    void findCardFailed(int code, String message);
}
