/*
 * The constructor sets all three public strings at once; nothing checks or converts them, and they
 * stay writable afterwards.
 */
package com.aldatra.weex.yktApp.bean;

/**
 * 钱包服务调用结果：结果码、说明和数据
 */
public class ResultBean {
    public String resultCode;
    public String resultMsg;
    public String data;

    public ResultBean(String resultCode, String resultMsg, String data) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.data = data;
    }
}
