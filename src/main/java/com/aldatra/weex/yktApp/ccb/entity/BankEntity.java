/*
 * Plain holder for bank card details with empty-string defaults; toString concatenates card number
 * and bank name with no separator between them.
 */
package com.aldatra.weex.yktApp.ccb.entity;

public class BankEntity {
    public String bankcardNumber = "";//卡号
    public String bankcardBankName = "";//银行名称
    public String bankcardBandIdentificationNumber = "";//银行标识号
    public String bankcardCardName = "";//卡名
    public String bankcardCardType = "";//0:借记卡 1：信用卡

    @Override
    public String toString() {
        return bankcardNumber + bankcardBankName;
    }
}
