/*
 * Mutable holder for five string values. The constructor sets all of them together, and each one
 * can be read or replaced through its own getter and setter. toString joins them into one line.
 */
package com.aldatra.weex.model;

public class NFCRechargeInitModel {
    private String befbalance;
    private String cardcnt;
    private String cardrand;
    private String posid;
    private String mac1;

    public NFCRechargeInitModel(String befbalance, String cardcnt, String cardrand, String posid, String mac1) {
        this.befbalance = befbalance;
        this.cardcnt = cardcnt;
        this.cardrand = cardrand;
        this.posid = posid;
        this.mac1 = mac1;
    }

    public String getBefbalance() {
        return befbalance;
    }

    public void setBefbalance(String befbalance) {
        this.befbalance = befbalance;
    }

    public String getCardcnt() {
        return cardcnt;
    }

    public void setCardcnt(String cardcnt) {
        this.cardcnt = cardcnt;
    }

    public String getCardrand() {
        return cardrand;
    }

    public void setCardrand(String cardrand) {
        this.cardrand = cardrand;
    }

    public String getPosid() {
        return posid;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public String getMac1() {
        return mac1;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

    @Override
    public String toString() {
        // Emits "name:value," for each field in declaration order, so the last pair also ends with
        // a comma. A null field prints as "null". If every field is "1", the result is
        // "befbalance:1,cardcnt:1,cardrand:1,posid:1,mac1:1,".
        return "befbalance:" + getBefbalance() + "," +
                "cardcnt:" + getCardcnt() + "," +
                "cardrand:" + getCardrand() + "," +
                "posid:" + getPosid() + "," +
                "mac1:" + getMac1() + ",";
    }
}
