/*
 * Exposes the card SDK as one singleton that turns synchronous smart-card and card-management
 * calls into callbacks on a CMIHandler. Each request method runs on the caller's thread and builds
 * a CMIResp from a request code and a result code. It reports success through onResp and any
 * caught exception through onErrorResp. Secure-element calls all share one lazily created
 * SmartCardManager, while each KF call builds a fresh CRBCardManager around its handler. initSDK
 * must run before anything reads context, since reading an unset lateinit property throws.
 */
package com.mellebex.cmisdk.core

import android.app.Application
import android.content.Context

import com.mellebex.cmisdk.CheckKFStatusRequest
import com.mellebex.cmisdk.KfHdRequest
import com.mellebex.cmisdk.core.Constants.Companion.CLOSE_CHANNEL_FAIL
import com.mellebex.cmisdk.core.Constants.Companion.INVALID_APDU
import com.mellebex.cmisdk.core.Constants.Companion.OPEN_CHANNEL_FAIL
import com.mellebex.cmisdk.core.Constants.Companion.OTHER_ERROR
import com.mellebex.cmisdk.core.Constants.Companion.REQUEST_CODE_CHECKKFSTATUS
import com.mellebex.cmisdk.core.Constants.Companion.REQUEST_CODE_CHECKSTATUS
import com.mellebex.cmisdk.core.Constants.Companion.REQUEST_CODE_CLOSESECHANNEL
import com.mellebex.cmisdk.core.Constants.Companion.REQUEST_CODE_KFHD
import com.mellebex.cmisdk.core.Constants.Companion.REQUEST_CODE_OPENSECHANNEL
import com.mellebex.cmisdk.core.Constants.Companion.REQUEST_CODE_TRANSIVEAPDU
import com.mellebex.cmisdk.core.Constants.Companion.RESULT_SUCCESS
import com.mellebex.cmisdk.service.CRBCardManager
import com.mellebex.cmisdk.smartcard.OMAInitCallback
import com.mellebex.cmisdk.smartcard.OnSimConnectedListener
import com.mellebex.cmisdk.smartcard.SmartCardManager
import com.mellebex.cmisdk.smartcard.SmartCardManagerSetupListener
import com.mellebex.cmisdk.util.LogUtils

import okhttp3.internal.toHexString

/**
 * Reads the hex digits of this value as a decimal number (e.g. 0x111 -> 111).
 */
internal fun Int.customHexFormat(): Int = this.toHexString().format("%x", 16).toInt()

object CMISDK : ICMISDK {

    private var cmiHandler: CMIHandler? = null
    // Set only through initSDK; other code reads it from here.
    lateinit var context: Context
        private set

    // Replaced by each checkKfStatus or kfHd call, so only the latest manager is kept.
    private var crbCardManager: CRBCardManager? = null

    // Created on first use and then shared by every channel, APDU, mode and close call, so all of
    // them act on this one instance.
    private val smartCardManager: SmartCardManager by lazy {
        SmartCardManager()
    }
    private var mode: SmartCardMode? = null

    // Keeps the application context rather than the one passed in, so this singleton does not hold
    // an Activity. It returns the SDK so calls can be chained, and a second call overwrites the
    // first.
    fun initSDK(context: Context): ICMISDK {
        this.context =
            if (context is Application) context else context.applicationContext
        return this
    }

    /**
     * {@inheritDoc}
     */
    override fun checkStatus(aid: String, cmiHandler: CMIHandler) {
        // The aid check and smartCardManager.checkStatus both run before onResp, so either failure
        // skips onResp. An exception thrown inside onResp is also caught, and the handler then
        // gets onErrorResp as well.
        try {
            // A 10-character aid fails here and is reported with request code 0x111 -> 111, result
            // 0x03 -> 3 and message "aid is invalid".
            checkAidInValid(aid)
            cmiHandler.onResp(
                CMIResp(
                    REQUEST_CODE_CHECKSTATUS.customHexFormat(),
                    RESULT_SUCCESS.customHexFormat(),
                    "操作成功",
                    smartCardManager.checkStatus(aid)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            cmiHandler.onErrorResp(
                CMIResp(
                    REQUEST_CODE_CHECKSTATUS.customHexFormat(),
                    OPEN_CHANNEL_FAIL.customHexFormat(),
                    e.message ?: "打开通道失败"
                )
            )
        }

    }

    /**
     * {@inheritDoc}
     */
    override fun checkKfStatus(request: CheckKFStatusRequest, cmiHandler: CMIHandler) {
        try {
            // This method never calls onResp itself; the handler goes to the new manager. Only
            // exceptions thrown during these two lines are reported here, as request 222 with
            // OTHER_ERROR 0x1001 -> 1001.
            crbCardManager = CRBCardManager(cmiHandler)
            crbCardManager?.checkKfStatus(request)
        } catch (e: Exception) {
            e.printStackTrace()
            cmiHandler.onErrorResp(
                CMIResp(
                    REQUEST_CODE_CHECKKFSTATUS.customHexFormat(),
                    OTHER_ERROR.customHexFormat(),
                    e.message ?: "其他错误"
                )
            )
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun kfHd(request: KfHdRequest, cmiHandler: CMIHandler) {
        try {
            // Same pattern as checkKfStatus, reported under request code 0x333 -> 333 on failure.
            crbCardManager = CRBCardManager(cmiHandler)
            crbCardManager?.kfHd(request)
        } catch (e: Exception) {
            e.printStackTrace()
            cmiHandler.onErrorResp(
                CMIResp(
                    REQUEST_CODE_KFHD.customHexFormat(),
                    OTHER_ERROR.customHexFormat(),
                    e.message ?: "其他错误"
                )
            )
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun openSEChannel(aid: String, cmiHandler: CMIHandler) {
        try {
            checkAidInValid(aid)
            // RESULT_SUCCESS is passed without customHexFormat; for 0x00 both give 0, so the code
            // matches checkStatus.
            cmiHandler.onResp(
                CMIResp(
                    REQUEST_CODE_OPENSECHANNEL.customHexFormat(),
                    RESULT_SUCCESS,
                    "操作成功",
                    smartCardManager.openSEChannel(aid)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            cmiHandler.onErrorResp(
                CMIResp(
                    REQUEST_CODE_OPENSECHANNEL.customHexFormat(),
                    OPEN_CHANNEL_FAIL.customHexFormat(),
                    e.message ?: "打开通道失败"
                )
            )
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun transiveAPDU(apdus: Array<String>, cmiHandler: CMIHandler) {
        try {
            // No aid or APDU check runs first, so any exception from the manager is reported as
            // INVALID_APDU 0x4001 -> 4001 under request 555.
            cmiHandler.onResp(
                CMIResp(
                    REQUEST_CODE_TRANSIVEAPDU.customHexFormat(),
                    RESULT_SUCCESS,
                    "透传指令",
                    smartCardManager.transmitAPDU(apdus)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            cmiHandler.onErrorResp(
                CMIResp(
                    REQUEST_CODE_TRANSIVEAPDU.customHexFormat(),
                    INVALID_APDU.customHexFormat(),
                    e.message ?: "指令错误"
                )
            )
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun closeSEChannel(cmiHandler: CMIHandler) {
        try {
            // Success is reported only after closeSEChannel returns, with request code 666; a
            // failure gives CLOSE_CHANNEL_FAIL 4.
            smartCardManager.closeSEChannel()
            cmiHandler.onResp(
                CMIResp(
                    REQUEST_CODE_CLOSESECHANNEL.customHexFormat(),
                    RESULT_SUCCESS,
                    "操作成功"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            cmiHandler.onErrorResp(
                CMIResp(
                    REQUEST_CODE_CLOSESECHANNEL.customHexFormat(),
                    CLOSE_CHANNEL_FAIL.customHexFormat(),
                    e.message ?: "关闭通道失败"
                )
            )
        }
    }

    // Results arrive asynchronously through the setup listener. OMA_INIT_SUCCESS means connected,
    // OPEN_SESSION_SUCCESS means OMA ready, OPEN_SESSION_FAIL means a read error, and
    // OMA_SERVICE_ERROR is only logged. Any other code is ignored without notifying the listener.
    override fun startOMA(
        smartCardModel: SmartCardMode,
        onSimConnectedListener: OnSimConnectedListener
    ) {
        smartCardManager.setupService(smartCardModel, object : SmartCardManagerSetupListener {
            override fun onSetup(code: Int, message: String) {
                // Every code is logged before the when, so codes the when ignores still leave a
                // trace.
                LogUtils.d("====>>startOMA()==>>code:$code==>message:$message")
                when (code) {
                    OMAInitCallback.OMA_INIT_SUCCESS -> {
                        onSimConnectedListener.onConnected()
                    }
                    OMAInitCallback.OPEN_SESSION_SUCCESS -> {
                        // The reader mode is read from the manager when the callback runs, not
                        // taken from smartCardModel.
                        onSimConnectedListener.onOMAReady(smartCardManager.readerMode)
                    }
                    OMAInitCallback.OMA_SERVICE_ERROR -> {
                        LogUtils.e("====>> oma service error")
                    }
                    OMAInitCallback.OPEN_SESSION_FAIL -> {
                        onSimConnectedListener.onOMAReadError(smartCardManager.readerMode, message)
                    }
                }
            }
        })
    }

    /**
     * {@inheritDoc}
     */
    override fun changeMode(smartCardModel: SmartCardMode) {
        // No try block here, so any exception from the manager reaches the caller instead of a
        // handler.
        smartCardManager.changeMode(smartCardModel)
    }

    /**
     * {@inheritDoc}
     */
    override fun close(cmiHandler: CMIHandler) {
        // Only failure is reported: a successful close calls no handler method, and errors reuse
        // the close-channel request code 666 and result 4.
        try {
            smartCardManager.close()
        } catch (e: Exception) {
            e.printStackTrace()
            cmiHandler.onErrorResp(
                CMIResp(
                    REQUEST_CODE_CLOSESECHANNEL.customHexFormat(),
                    CLOSE_CHANNEL_FAIL.customHexFormat(),
                    e.message ?: "关闭通道失败"
                )
            )
        }
    }

    // Throws for an aid of 10 characters or fewer, and the callers turn that into an
    // OPEN_CHANNEL_FAIL response. Only length is checked, so a 12-character non-hex string passes.
    private fun checkAidInValid(aid: String) {
        if (aid.length <= 10)
            throw IllegalArgumentException("aid is invalid")

    }

}
