/*
 * Plain data holder for one card read. It holds the card number, the balance and a list of
 * transaction records, all as strings, plus a convkey value that is set and read only through its
 * accessors.
 */
package com.aldatra.weex.model;

import java.util.List;

/**
 * 读卡结果：卡号、余额、交易记录，以JSON交给JS回调
 */
public class NFCResultInfoModel {
    private String cardNo;
    private String balance;
    /**
     * This stays null until setRecordList is called, because nothing here creates an empty list,
     * so readers must handle a null list.
     */
    private List<Record> recordList;
    private String convkey;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public List<Record> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<Record> recordList) {
        this.recordList = recordList;
    }

    public String getConvkey() {
        return convkey;
    }

    public void setConvkey(String convkey) {
        this.convkey = convkey;
    }

    /**
     * 一条交易记录
     */
    public static class Record {
        /**
         * Each record field is kept exactly as its setter received it, and no format, unit or sign
         * is checked or converted here.
         */
        private String serial;
        private String money;
        private String time;
        private String type;

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
