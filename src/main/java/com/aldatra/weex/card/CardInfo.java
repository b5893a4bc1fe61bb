/*
 * Holds values read from a card and the intermediate results of a top-up, all as strings, so that
 * CardUtil can fill it step by step and callers can read it afterwards. The fields are plain
 * properties with no checks, and those not yet filled stay null. Only the record map getter
 * substitutes a value for null.
 */
package com.aldatra.weex.card;

import java.util.LinkedHashMap;

public class CardInfo {
    /**
     * As CardUtil fills it: 8 response characters copied as text, then the next 8 hex characters
     * read as a number and written in decimal, zero-padded to at least 8 digits.
     */
    private String cardNo;            //卡号
    private String cardAts;            //Ats
    private String cardCity;              //城市代码
    private String cardHyNo;                //旅游行业标识
    /**
     * CardUtil stores 100 times the decimal reading of two response characters, with FF treated as
     * 00; e.g. "05" gives "500".
     */
    private String cardDeposit;            //押金
    /**
     * Decimal text of the hex balance CardUtil reads, e.g. reply 000003E89000 gives "1000".
     */
    private String cardBal;             //卡余额
    private String cardState;            //应用状态标志
    private String cardSaleDate;           //启用日期
    private String cardExpDate;            //过期日期
    private String cardType;          //卡类型
    /**
     * readCardInfo sets this twice; the second value, four characters from the directory select
     * reply, replaces the first.
     */
    private String cardHairpin;            //发卡行标识码
    private String cardVer;                        //版本
    private String cardInterFlag;                 //联机标志
    /**
     * Decimal text of the first 8 hex characters of the top-up init reply, e.g. 000003E8 gives
     * "1000".
     */
    private String rechargeBefBal;                   //充值前余额
    /**
     * Decimal text of four hex characters, so it ranges from 0 to 65535.
     */
    private String rechargeCardCnt;                      //充值前卡脱机交易序号
    private String rechargeCardRand;                  //卡片随机数
    private String rechargeMac1;                               //充值MAC1
    /**
     * Written by rechargeCardDo and overwritten by checkRechargeResult, so it holds the value from
     * whichever of the two ran last.
     */
    private String rechargeTAC;           //充值后tac值
    private String rechargeTime;           //充值时间——在充值结果检测之后就获取到了充值时间所以定义到这里
    /**
     * Keys are the record numbers "1" to "10" as CardUtil reads them; failed reads leave gaps, and
     * each value is the full reply including its status word.
     */
    private LinkedHashMap<String, String> recordsMap;    //记录——10条交易记录

    public String getCardAts() {
        return cardAts;
    }

    public void setCardAts(String cardAts) {
        this.cardAts = cardAts;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardCity() {
        return cardCity;
    }

    public void setCardCity(String cardCity) {
        this.cardCity = cardCity;
    }

    public String getCardHyNo() {
        return cardHyNo;
    }

    public void setCardHyNo(String cardHyNo) {
        this.cardHyNo = cardHyNo;
    }

    public String getCardDeposit() {
        return cardDeposit;
    }

    public void setCardDeposit(String cardDeposit) {
        this.cardDeposit = cardDeposit;
    }

    public String getCardBal() {
        return cardBal;
    }

    public void setCardBal(String cardBal) {
        this.cardBal = cardBal;
    }

    public String getCardState() {
        return cardState;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public String getCardSaleDate() {
        return cardSaleDate;
    }

    public void setCardSaleDate(String cardSaleDate) {
        this.cardSaleDate = cardSaleDate;
    }

    public String getCardExpDate() {
        return cardExpDate;
    }

    public void setCardExpDate(String cardExpDate) {
        this.cardExpDate = cardExpDate;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardHairpin() {
        return cardHairpin;
    }

    public void setCardHairpin(String cardHairpin) {
        this.cardHairpin = cardHairpin;
    }

    public String getCardVer() {
        return cardVer;
    }

    public void setCardVer(String cardVer) {
        this.cardVer = cardVer;
    }

    public String getCardInterFlag() {
        return cardInterFlag;
    }

    public void setCardInterFlag(String cardInterFlag) {
        this.cardInterFlag = cardInterFlag;
    }

    public String getRechargeBefBal() {
        return rechargeBefBal;
    }

    public void setRechargeBefBal(String rechargeBefBal) {
        this.rechargeBefBal = rechargeBefBal;
    }

    public String getRechargeCardCnt() {
        return rechargeCardCnt;
    }

    public void setRechargeCardCnt(String rechargeCardCnt) {
        this.rechargeCardCnt = rechargeCardCnt;
    }

    public String getRechargeCardRand() {
        return rechargeCardRand;
    }

    public void setRechargeCardRand(String rechargeCardRand) {
        this.rechargeCardRand = rechargeCardRand;
    }

    public String getRechargeMac1() {
        return rechargeMac1;
    }

    public void setRechargeMac1(String rechargeMac1) {
        this.rechargeMac1 = rechargeMac1;
    }

    public String getRechargeTAC() {
        return rechargeTAC;
    }

    public void setRechargeTAC(String rechargeTAC) {
        this.rechargeTAC = rechargeTAC;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public LinkedHashMap<String, String> getRecordsMap() {
        // When no map is set, a new empty map is returned but not stored, so entries put into it
        // are lost and the field stays null.
        return recordsMap == null ? new LinkedHashMap<String, String>() : recordsMap;
    }

    public void setRecordsMap(LinkedHashMap<String, String> recordsMap) {
        this.recordsMap = recordsMap;
    }
}
