/*
 * Chooses the OMA backend the SDK uses and adapts that backend's init callbacks to the caller's
 * SmartCardManagerSetupListener. On Android P (API 28) and above it builds an OMAPI instance, and
 * below that an OMASimalliance instance. Both backends get the requested SmartCardMode and
 * identical forwarding callbacks, so callers see one status stream whichever backend runs.
 */
package com.mellebex.cmisdk.smartcard

import android.os.Build
import com.mellebex.cmisdk.core.SmartCardMode
import com.mellebex.cmisdk.util.LogUtils

/**
 * CMISDK对外使用的oma提供者，根据环境返回合适的OMA sdk
 */
object OMAProvider {
    /**
     * Picks the OMA backend by API level and maps its callbacks onto one setup listener:
     * OMA_INIT_SUCCESS means connected, OPEN_SESSION_SUCCESS session opened, OPEN_SESSION_FAIL
     * session open failed, and connect failures pass their own code through.
     */
    fun getOMA(smartCardManagerSetupListener: SmartCardManagerSetupListener, mode: SmartCardMode): OMA {
        LogUtils.d("Build.VERSION.SDK_INT:${Build.VERSION.SDK_INT}==>Build.VERSION_CODES:${Build.VERSION_CODES.P}")
        // The backend depends only on the running API level; for example, a device on API 27 gets
        // OMASimalliance even when eSE mode is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return OMAPI().init(mode, object : OMAInitCallback {
                override fun onConnected() {
                    //初始化成功
                    smartCardManagerSetupListener.onSetup(OMAInitCallback.OMA_INIT_SUCCESS, "oma 初始化成功")
                }

                override fun onConnectedFail(errorCode: Int, msg: String) {
                    smartCardManagerSetupListener.onSetup(errorCode, msg)
                }

                override fun onSessionOpenSuccess() {
                    smartCardManagerSetupListener.onSetup(OMAInitCallback.OPEN_SESSION_SUCCESS, "open session 成功")
                }

                override fun onSessionOpenFail(msg: String) {
                    smartCardManagerSetupListener.onSetup(
                        OMAInitCallback.OPEN_SESSION_FAIL,
                        "open session 失败->$msg}"
                    )
                }
            })
        } else {
            // OMASimalliance.init stores this callback, starts binding SEService and returns
            // itself, so the connect and session events below arrive after getOMA has returned.
            return OMASimalliance().init(mode, object : OMAInitCallback {
                override fun onConnected() {
                    //初始化成功
                    smartCardManagerSetupListener.onSetup(OMAInitCallback.OMA_INIT_SUCCESS, "oma 初始化成功")
                }

                override fun onConnectedFail(errorCode: Int, msg: String) {
                    smartCardManagerSetupListener.onSetup(errorCode, msg)
                }

                override fun onSessionOpenSuccess() {
                    smartCardManagerSetupListener.onSetup(OMAInitCallback.OPEN_SESSION_SUCCESS, "open session 成功")
                }

                // The status code is always OPEN_SESSION_FAIL here, so the backend's message text
                // is the only thing that tells one session failure from another.
                override fun onSessionOpenFail(msg: String) {
                    smartCardManagerSetupListener.onSetup(
                        OMAInitCallback.OPEN_SESSION_FAIL,
                        "open session 失败->$msg}"
                    )
                }
            })
        }
    }

}
