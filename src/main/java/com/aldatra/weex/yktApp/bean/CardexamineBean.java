package com.aldatra.weex.yktApp.bean;

/**
 * One row of the annual-check result: label and value.
 */
public class CardexamineBean {
    /**
     * The row's label; text2 holds its value.
     */
    public String text1;
    public String text2;

    public CardexamineBean(String text1, String text2) {
        this.text1 = text1;
        this.text2 = text2;
    }
}
