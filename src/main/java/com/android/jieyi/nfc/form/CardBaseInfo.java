/*
 * Holds the result of a card read as strings plus a list of trade records, with a static table
 * from issuer code to issuer description. CardManager.readCard fills deposit, number, status,
 * issuer, issuer description, balance and the record list; chipType, cardType, cardStandard and
 * cardTradedtl stay null on that path.
 */
package com.android.jieyi.nfc.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardBaseInfo {

    private String chipType; // 芯片类型:CPU M1
    private String cardType; // 卡类型
    private String cardStandard; // 卡标准
    private String cardIssue; // 卡公司
    private String cardNo; // 卡号
    private String cardIssueDesc;
    /**
     * Two hex characters taken from one byte of file 15 by readCard.
     */
    private String cardStatus; // 卡状态
    /**
     * A decimal string, converted by readCard from the card's four-byte hex value.
     */
    private String cardSrc; // 卡余额
    private String cardTradedtl; // 卡最近交易记录
    /**
     * Two hex characters of one byte, not converted to a number.
     */
    private String cardDeposit; // 卡押金

    /**
     * Records in the order readCard read them; null until set.
     */
    private List<CardTradeDtl> cardTradeDtls;

    /**
     * Shared and mutable across all callers; its entry is keyed by the value CARDISSUECODE_HEB had
     * when the static block ran, so later reassigning that non-final field does not move the
     * entry.
     */
    public static Map<String, String> cardCityMap = new HashMap<String, String>();

	public static String CARDISSUE_UNKNOWN = "未知卡公司"; // 未知卡公司
    public static String CHIPTYPE_CPU = "1";
    public static String CHIPTYPE_M1 = "3";

    public static String CARDISSUECODE_HEB="1500";
    /**
     * Same value as CARDISSUECODE_HEB, so a lookup with either code finds the same description.
     */
    public static String CARDISSUECODE_SELF_HEB="1500";

	public static String CARDBASEINFOJSONSTR = "CARDBASEINFOJSONSTR";

    /**
     * Runs once at class initialization, after the static fields above are assigned in textual
     * order.
     */
    static
    {
        cardCityMap.put(CARDISSUECODE_HEB,"哈尔滨市城市通智能卡有限责任公司");
    }

    public String getCardDeposit() {
        return cardDeposit;
    }

    public void setCardDeposit(String cardDeposit) {
        this.cardDeposit = cardDeposit;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getChipType() {
        return chipType;
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardSrc() {
        return cardSrc;
    }

    public void setCardSrc(String cardSrc) {
        this.cardSrc = cardSrc;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTradedtl() {
        return cardTradedtl;
    }

    public void setCardTradedtl(String cardTradedtl) {
        this.cardTradedtl = cardTradedtl;
    }

    public String getCardStandard() {
        return cardStandard;
    }

    public void setCardStandard(String cardStandard) {
        this.cardStandard = cardStandard;
    }

    public String getCardIssue() {
        return cardIssue;
    }

    public void setCardIssue(String cardIssue) {
        this.cardIssue = cardIssue;
    }

    public List<CardTradeDtl> getCardTradeDtls() {
        return cardTradeDtls;
    }

    public void setCardTradeDtls(List<CardTradeDtl> cardTradeDtls) {
        this.cardTradeDtls = cardTradeDtls;
    }

    public String getCardIssueDesc() {
        return cardIssueDesc;
    }

    public void setCardIssueDesc(String cardIssueDesc) {
        this.cardIssueDesc = cardIssueDesc;
    }
}
