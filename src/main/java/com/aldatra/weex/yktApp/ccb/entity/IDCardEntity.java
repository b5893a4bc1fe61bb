/*
 * Holds recognized identity card fields as strings defaulting to empty, with the birth date kept
 * whole and also split into year, month and day.
 */
package com.aldatra.weex.yktApp.ccb.entity;

public class IDCardEntity {
    public String cardImage = "";//香港身份证图像
    public String cardName = "";//香港身份证姓名
    public String cardSex = "";//香港身份证性别
    public String cardFace = "";
    public String cardNation = "";//香港身份证国籍
    public String cardDate = "";//香港身份证出生日期
    public String cardYear = "";//香港身份证出生年
    public String cardMonth = "";//香港身份证出生月
    public String cardDay = "";//香港身份证出生日
    public String cardAddress = "";//香港身份证住址
    public String cardID = "";//香港身份证号码
    public String cardOrientation = "";//香港身份证方向
    public String cardAuthority = "";//香港身份证签发机关
    public String cardValidity = "";//香港身份证有效期

    @Override
    public String toString() {
        // Fields are joined without separators, so when validity and authority are empty the
        // result is just the name directly followed by the sex.
        return cardName + cardValidity+cardAuthority+cardSex;
    }
}
