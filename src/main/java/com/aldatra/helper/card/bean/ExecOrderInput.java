/*
 * Input bean holding one command string to execute, described by its class comment as hexadecimal
 * APDU.
 */
package com.aldatra.helper.card.bean;

/**
 * 输入参数 - 执行指令（十六进制APDU）
 */
public class ExecOrderInput extends Input {
    private String order;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
