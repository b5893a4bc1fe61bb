/*
 * Reports whether more than a given number of milliseconds, 5000 by default, has passed since
 * construction; exactly the limit is not yet a timeout.
 */
package com.aldatra.helper.card.util;

public class TimeOutUtil {
    private final long DEFAULT_TIME_OUT = 5 * 1000;
    long initTime;

    public TimeOutUtil() {
        this.initTime = System.currentTimeMillis();
    }

    public boolean isTimeOut() {
        return isTimeOut(DEFAULT_TIME_OUT);
    }

    public boolean isTimeOut(long timeOutMills) {
        return (System.currentTimeMillis() - initTime) > (timeOutMills);
    }
}
