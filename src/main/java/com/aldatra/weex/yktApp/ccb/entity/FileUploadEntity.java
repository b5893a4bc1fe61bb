/*
 * Upload request fields sent along with a file; ACTION is more than payload, because
 * MainController.uploadFiles appends it to the picture host to form the target URL.
 */
package com.aldatra.weex.yktApp.ccb.entity;

/**
 * 上传文件数据格式
 *
 */
public class FileUploadEntity extends BaseReq{

    public String USERID = "";//adb后台生成用户ID，系统参数
    public String TXCODE = "";//服务码，系统参数
    public String BRANCHID = "";//当前所在商户的机构号，与当前APP的机构相同
    public String File_Nm = "";//上传的文件名，字符类型，200字节
    public String File_Date = "";//文件日期时间，固定为当前系统日期时间，格式为“yyyyMMddHHmmss”
    public String CCB_IBSVersion = "";//交易版本
    public String ACTION = "";//上传文件对应的接口名称
}
