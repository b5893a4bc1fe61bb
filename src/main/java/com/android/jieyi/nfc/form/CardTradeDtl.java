/*
 * Holds one transaction record decoded from a hex string. generalFromAPDUResJilinLocal cuts fixed
 * positions of the record text into the fields, turns the amount into decimal and maps the type
 * code to a label.
 */
package com.android.jieyi.nfc.form;

import com.aldatra.weex.uitil.ByteUtils;

public class CardTradeDtl {

    private String tradeNo;
    private String allowanceLimit;
    private String tradeAmt;
    private String tradeType;
    private String tradeTypeDesc;
    private String tradeTermNo;
    private String tradeDate;
    private String tradeTime;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getAllowanceLimit() {
        return allowanceLimit;
    }

    public void setAllowanceLimit(String allowanceLimit) {
        this.allowanceLimit = allowanceLimit;
    }

    public String getTradeAmt() {
        return tradeAmt;
    }

    public void setTradeAmt(String tradeAmt) {
        this.tradeAmt = tradeAmt;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeTermNo() {
        return tradeTermNo;
    }

    public void setTradeTermNo(String tradeTermNo) {
        this.tradeTermNo = tradeTermNo;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getTradeTypeDesc() {
        return tradeTypeDesc;
    }

    public void setTradeTypeDesc(String tradeTypeDesc) {
        this.tradeTypeDesc = tradeTypeDesc;
    }

    /**
     * Leaves the receiver untouched and returns a new object. The input needs at least 46 hex
     * characters (23 bytes) or substring throws; characters after that are ignored.
     */
    public CardTradeDtl generalFromAPDUResJilinLocal(String tmpTradeDtlStr)
    {
        CardTradeDtl tmpTrade = new CardTradeDtl();
        String tmpIs0Str = ByteUtils.padStart("F", tmpTradeDtlStr.length(), '0').replace("0","F");
        // A record made only of upper-case F is replaced by zeros of the same length, so its
        // amount parses as 0 and its type gets no label.
        if (tmpTradeDtlStr.equals(tmpIs0Str))
        {
            tmpTradeDtlStr = ByteUtils.padStart("0", tmpTradeDtlStr.length(), '0');
        }
        tmpTrade.setTradeNo(tmpTradeDtlStr.substring(0,4));
        // Three bytes kept as hex.
        tmpTrade.setAllowanceLimit(tmpTradeDtlStr.substring(4,10));
        tmpTrade.setTradeAmt(tmpTradeDtlStr.substring(10,18));
        // The four amount bytes are stored in decimal, e.g. "000001F4" becomes "500"; values from
        // 80000000 up throw NumberFormatException.
        tmpTrade.setTradeAmt(Integer.toString(Integer.parseInt(tmpTrade.getTradeAmt(),16)));
        tmpTrade.setTradeType(tmpTradeDtlStr.substring(18,20));
        // Only 02 (recharge) and 06 or 09 (purchase) get a label; any other code leaves
        // tradeTypeDesc null.
        if (tmpTrade.getTradeType().equals("02"))
        {
            tmpTrade.setTradeTypeDesc("充值");
        }else if (tmpTrade.getTradeType().equals("06") || tmpTrade.getTradeType().equals("09"))
        {
            tmpTrade.setTradeTypeDesc("消费");
        }
        // Terminal number is six bytes; date and time that follow are four and three bytes kept as
        // raw hex text.
        tmpTrade.setTradeTermNo(tmpTradeDtlStr.substring(20,32));
        tmpTrade.setTradeDate(tmpTradeDtlStr.substring(32,40));
        tmpTrade.setTradeTime(tmpTradeDtlStr.substring(40,46));

        return tmpTrade;
    }

}
