/*
 * Enumerates the kinds of card-operation failure, each pairing a negative numeric code with a
 * message; the helpers pass these to CardHelperException.
 */
package com.aldatra.helper.card.macro;

/**
 * 宏定义
 */
public enum ExceptionDefine {
    DEFAULT(-1, "卡片操作失败"),
    INPUT_PARAMS_NULL(-2, "输入参数为空"),
    INPUT_PARAMS_ERROR(-3, "输入参数异常,请使用正确类型"),
    CONNECT_DEVICE_ERROR(-4, "设备连接异常"),
    DISCONNECT_DEVICE_ERROR(-5, "设备断开连接时异常"),
    NO_CARD(-6, "寻卡失败"),
    ;
    /**
     * The codes run from -1 to -6, one for each constant.
     */
    int code;
    String desc;

    ExceptionDefine(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
