package com.aldatra.weex.yktApp.ccb.entity;

/**
 * Defaults identify the calling app and service for the identity verification request. BRANCHID
 * must be set by the caller.
 */
public class SecurityReq extends BaseReq {

    public String SYS_CODE = "0250";//  源系统编号  是  VARCHAR2(20)  对应系统编号
    public String APP_NAME = "com.symetor.hnfsk";//   APP包名   是  VARCHAR2(180)
    public String MP_CODE = "01";//   设备信息代码   是  VARCHAR2(2) 01-扫一扫
    public String SEC_VERSION = "1.0.0";//   安全组件版本   是  VARCHAR2(20)  1.0.0
    public String TXCODE = "SZPHJJIdentityVerify";//   服务码   是  VARCHAR2(20)
    public String BRANCHID = "";//   机构号   是  VARCHAR2(100)   001
    /**
     * 各APP实现可添加自己的内容，为空格式如： Rmrk_数字_Rcrd_Cntnt
     * 数字 从 1 开始递增， 如 Rmrk_1_Rcrd_ Cntnt
     * 内容为空传" ”
     */
    public String Rmrk_1_Rcrd_Cntnt = "";
    /**
     * Per the note above, an empty remark is meant to be sent as " ", yet these fields default to
     * "".
     */
    public String Rmrk_2_Rcrd_Cntnt = "";
    public String Rmrk_3_Rcrd_Cntnt = "";
}
