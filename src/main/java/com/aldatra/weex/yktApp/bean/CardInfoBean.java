package com.aldatra.weex.yktApp.bean;

/**
 * The transit card's info file as read from the SIM: number, type, validity, start date and the
 * enable flag ("00" = not enabled).
 */
public class CardInfoBean {
    public String cardNo;
    public String cardType;
    public String cardValidity;
    public String enableTime;
    /**
     * "00" means not enabled; other values are not interpreted here.
     */
    public String isEnable;
}
