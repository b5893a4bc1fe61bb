/*
 * Holds the integer result and request codes and the Chinese texts sent back in CMIResp responses.
 * CMISDK passes each code through customHexFormat, so the digits of the hex literal become the
 * decimal value a caller sees, e.g. 0x2001 -> 2001.
 */
package com.mellebex.cmisdk.core

class Constants {
    /**
     * Members sit in a companion object, so Kotlin reads them as Constants.NAME and CMISDK imports
     * them through Constants.Companion.
     */
    companion object {
        ////////////////RESULT_CODE////////////////
        /**
         * 参数错误--参数为空
         */
        const val PARAM_ERROR_NULL: Int = 0x01
        /**
         * 无开通业务
         */
        const val NO_SERVICE_VERIFICATION: Int = 0x02
        /**
         * 打开通道失败
         */
        const val OPEN_CHANNEL_FAIL: Int = 0x03
        /**
         * 关闭通道失败
         */
        const val CLOSE_CHANNEL_FAIL: Int = 0x04
        /**
         * 空发条件检测失败
         */
        const val CHECK_KF_STATUS_FAIL = 0x05
        /**
         * 空发结果回调失败
         */
        const val KFHD_FAIL = 0x06

        /**
         * These read as 1001 and 1002 once formatted. INIT_ERROR, defined below as BUSINESS_ERROR
         * - 1, is 0x9998 and reads as 9998.
         */
        const val OTHER_ERROR = 0x1001
        const val NETWORK_ERROR = 0x1002

        /**
         * seid错误或者seid不存在
         */
        const val INVALID_REQUEST_SEID = 0x2001
        /**
         * writeStatus为空或者不在枚举值
         */
        const val INVALID_REQUEST_WRITE_STATUS = 0x2002
        /**
         * writeStatus为1时，uid为空
         */
        const val INVALID_REQUEST_UID = 0x2003
        /**
         * 请求流水号重复
         */
        const val INVALID_REQUEST_TRANSACTION_ID = 0x2007
        /**
         * 业务异常
         */
        const val BUSINESS_ERROR = 0x9999
        /**
         * 初始化异常
         */
        const val INIT_ERROR = BUSINESS_ERROR -1

        /**
         * reqTime与服务器时间相差1分钟内有效
         */
        const val INVALID_REQUEST_TIME = 0x3001
        const val INVALID_APDU = 0x4001


        ////////////////REQUEST_CODE////////////////
        const val REQUEST_CODE_CHECKSTATUS = 0x111
        /**
         * Each request code repeats one digit, so formatting turns 0x111 through 0x666 into 111
         * through 666.
         */
        const val REQUEST_CODE_OPENSECHANNEL = 0x444
        const val REQUEST_CODE_KFHD = 0x333
        const val REQUEST_CODE_CHECKKFSTATUS = 0x222
        const val REQUEST_CODE_TRANSIVEAPDU = 0x555
        const val REQUEST_CODE_CLOSESECHANNEL = 0x666

        ////////////////RESPONSE_MESSAGE////////////////

        const val RESULT_SUCCESS = 0x00
        /**
         * CMISDK writes this text as a literal instead of using the constant, so changing it here
         * does not change those responses.
         */
        const val DESC_RESULT_SUCCESS = "操作成功"

        const val DESC_PARAM_ERROR_NULL = "请求参数为空"
        const val DESC_INVALID_REQUEST_SEID = "seid错误或者seid不存在"
        const val DESC_INVALID_REQUEST_WRITE_STATUS = "writeStatus为空或者不在枚举值"
        const val DESC_INVALID_REQUEST_UID = "writeStatus为1时，uid为空"
        const val DESC_INVALID_REQUEST_TRANSACTION_ID = "请求流水号重复"
        const val DESC_INVALID_REQUEST_TIME = "reqTime与服务器时间相差1分钟内有效"
        const val DESC_OPEN_CHANNEL_FAIL = "打开通道失败"
        const val DESC_INVALID_APDU = "指令错误"
        const val DESC_CLOSE_CHANNEL_FAIL = "关闭通道失败"

        const val DESC_OTHER_ERROR = "其他错误"
        const val DESC_NETWORK_ERROR = "网络错误"
        const val DESC_BUSINESS_ERROR = "业务异常"
        const val DESC_KFHD_FAIL = "空发结果回调失败"
        const val DESC_INIT_ERROR = "初始化异常"
        const val DESC_CHECK_KF_STATUS_FAIL = "空发条件检测失败"

        const val DESC_NO_SERVICE_VERIFICATION = "业务校验未开通"


        /**
         * Each text names the request code with the same suffix above.
         */
        const val DESC_REQUEST_CODE_CHECKSTATUS = "通卡业务校验"
        const val DESC_REQUEST_CODE_OPENSECHANNEL = "打开通道"
        const val DESC_REQUEST_CODE_KFHD = "空发结果回调SDK"
        const val DESC_REQUEST_CODE_CHECKKFSTATUS = "空发条件检测"
        const val DESC_REQUEST_CODE_TRANSIVEAPDU = "透传指令"
        const val DESC_REQUEST_CODE_CLOSESECHANNEL = "关闭通道"
    }
}
