/*
 * Receives the progress of reader setup: onConnecting, then onConnected once the service binds,
 * then one of the session outcomes. Also defines the numeric codes and description strings passed
 * to the failure methods. Implementers must supply every method except onConnecting.
 */
package com.mellebex.cmisdk.smartcard

import com.mellebex.cmisdk.util.LogUtils

interface OMAInitCallback {
    companion object {
        const val OMA_INIT_SUCCESS = 0
        const val OPEN_SESSION_SUCCESS = 1
        const val OMA_INIT_ERROR = 101
        const val OPEN_SESSION_FAIL = 102
        const val OMA_SERVICE_ERROR = 103
        const val SYSTEM_ERROR = 201
        const val UNKNOW_ERROR = 301
        const val DESC_OMA_INIT_SUCCESS = "oma 初始化成功"
        const val DESC_OMA_INIT_ERROR = "oma 初始化异常"
        const val DESC_OPEN_SESSION_SUCCESS = "open session 成功"
        const val DESC_OPEN_SESSION_FAIL = "open session 失败"
        const val DESC_OMA_SERVICE_ERROR = "oma 服务异常"
        const val DESC_SYSTEM_ERROR = "系统异常"
        const val DESC_UNKNOW_ERROR = "未知异常"
    }


    /**
     * Has a default body that only logs, so implementers may ignore the connecting stage.
     */
    fun onConnecting() { LogUtils.d("oma 初始化中...") }

    fun onConnected()

    fun onConnectedFail(errorCode:Int, msg: String)

    fun onSessionOpenSuccess()

    fun onSessionOpenFail(msg:String)
}
