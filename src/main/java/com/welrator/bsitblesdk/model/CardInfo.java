/*
 * Mutable, serializable holder for card data. It covers identity codes and dates, the balance and
 * transaction counter, algorithm flags and a random number, MAC and TAC values, and deduction
 * results such as the balance after the transaction, the POS id and the message time. Every value
 * except the housing flag is a String. Each setter stores its argument as given, with no parsing,
 * range check or null check, so callers own the format of each field.
 */
package com.welrator.bsitblesdk.model;

import java.io.Serializable;

/**
 * DESC  卡基本信息 <br/>
 */
public class CardInfo implements Serializable {

    // 56F1此处
    private String issuerCode;//发卡方代码
    private String cityCode;//城市代码
    private String industryCode;//行业代码
    private String deposit;//押金标识
    private String cardIdentifier;//发行流水号
    private String cardVersion;//卡版本
    private String interconnectionIdentifier; // 互联互通标识
    private String cardNo;//卡编号
    /**
     * Dates are plain text with no format enforced here, and nothing in this class compares
     * startdate with avoidDate.
     */
    private String startdate;//起始日期
    private String avoidDate;//规避日期
    private String mCardType;//主卡类型 2
    private String sCardType;//单票种类型
    /**
     * The balance is held as text, not a number, and no arithmetic happens in this class, so any
     * conversion of units or radix is up to the caller.
     */
    private String cardBlance;//卡余额
    /**
     * Like the balance, the counter is kept as text, and nothing here increments it between
     * transactions, so it holds only the last value set.
     */
    private String cardTranSeq;//交易计数器
    // 56F1此处
    private String macVersion;//MAC密钥算法标识
    private String alglnd;//电子钱包算法标识
    /**
     * This class does not generate the random number, so a stale value stays until setRandomNum
     * replaces it.
     */
    private String randomNum;//电子钱包随机数

    // 56F2此处
    private String mac1;//psam卡计算mac
    private String tac;// TAC码


    // 扣款相关
    private String cardAfterBalance;//卡片应用交易后余额
    private String posId;//POS标识
    private String messageDateTime; // 报文日期时间
    /**
     * Defaults to false until setHousing is called. With the isHousing accessor and setHousing
     * mutator, bean tools see the property as housing, not isHousing.
     */
    private boolean isHousing; // 是否个人公寓

    public boolean isHousing() {
        return isHousing;
    }

    public void setHousing(boolean housing) {
        isHousing = housing;
    }

    public String getMessageDateTime() {
        return messageDateTime;
    }

    public void setMessageDateTime(String messageDateTime) {
        this.messageDateTime = messageDateTime;
    }

    public String getAlglnd() {
        return alglnd;
    }

    public void setAlglnd(String alglnd) {
        this.alglnd = alglnd;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getCardAfterBalance() {
        return cardAfterBalance;
    }

    public void setCardAfterBalance(String cardAfterBalance) {
        this.cardAfterBalance = cardAfterBalance;
    }

    public String getTac() {
        return tac;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public String getMac1() {
        return mac1;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

    public String getMacVersion() {
        return macVersion;
    }

    public void setMacVersion(String macVersion) {
        this.macVersion = macVersion;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public void setCardIdentifier(String cardIdentifier) {
        this.cardIdentifier = cardIdentifier;
    }

    public String getCardVersion() {
        return cardVersion;
    }

    public void setCardVersion(String cardVersion) {
        this.cardVersion = cardVersion;
    }

    public String getInterconnectionIdentifier() {
        return interconnectionIdentifier;
    }

    public void setInterconnectionIdentifier(String interconnectionIdentifier) {
        this.interconnectionIdentifier = interconnectionIdentifier;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getAvoidDate() {
        return avoidDate;
    }

    public void setAvoidDate(String avoidDate) {
        this.avoidDate = avoidDate;
    }

    /**
     * The lower-case m keeps the bean naming for a field whose second letter is upper-case, so
     * introspection maps this getter to the property mCardType.
     */
    public String getmCardType() {
        return mCardType;
    }

    public void setmCardType(String mCardType) {
        this.mCardType = mCardType;
    }

    /**
     * Same naming pattern as getmCardType, so the property is sCardType.
     */
    public String getsCardType() {
        return sCardType;
    }

    public void setsCardType(String sCardType) {
        this.sCardType = sCardType;
    }

    public String getCardTranSeq() {
        return cardTranSeq;
    }

    public void setCardTranSeq(String cardTranSeq) {
        this.cardTranSeq = cardTranSeq;
    }

    public String getCardBlance() {
        return cardBlance;
    }

    public void setCardBlance(String cardBlance) {
        this.cardBlance = cardBlance;
    }

    public String getRandomNum() {
        return randomNum;
    }

    public void setRandomNum(String randomNum) {
        this.randomNum = randomNum;
    }


    @Override
    public String toString() {
        // Lists the fields in declaration order but leaves out isHousing, so the housing flag
        // never shows in this text. A null field prints as 'null' inside the quotes, the same as
        // the four-letter string "null".
        return "CardInfo{" +
                "issuerCode='" + issuerCode + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", industryCode='" + industryCode + '\'' +
                ", deposit='" + deposit + '\'' +
                ", cardIdentifier='" + cardIdentifier + '\'' +
                ", cardVersion='" + cardVersion + '\'' +
                ", interconnectionIdentifier='" + interconnectionIdentifier + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", startdate='" + startdate + '\'' +
                ", avoidDate='" + avoidDate + '\'' +
                ", mCardType='" + mCardType + '\'' +
                ", sCardType='" + sCardType + '\'' +
                ", cardBlance='" + cardBlance + '\'' +
                ", cardTranSeq='" + cardTranSeq + '\'' +
                ", macVersion='" + macVersion + '\'' +
                ", alglnd='" + alglnd + '\'' +
                ", randomNum='" + randomNum + '\'' +
                ", mac1='" + mac1 + '\'' +
                ", tac='" + tac + '\'' +
                ", cardAfterBalance='" + cardAfterBalance + '\'' +
                ", posId='" + posId + '\'' +
                ", messageDateTime='" + messageDateTime + '\'' +
                '}';
    }
}
