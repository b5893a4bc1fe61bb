/*
 * Drives an Android OMAPI SEService through the OMA contract. init stores the mode and callback,
 * then connects the service. The connect callback runs on a new thread and calls openSession,
 * which picks the reader matching the mode and opens a session. After that, openChannel selects an
 * applet by hex AID, and transmite sends hex APDUs over that channel. Results go back to the
 * callback through the main-thread handler. close releases the channel, then the session, then the
 * service.
 */
package com.mellebex.cmisdk.smartcard

import android.os.Handler
import android.os.Looper
import android.se.omapi.Channel
import android.se.omapi.SEService
import android.se.omapi.Session
import com.mellebex.cmisdk.core.CMISDK
import com.mellebex.cmisdk.core.SmartCardMode
import com.mellebex.cmisdk.util.DataConvertUtil
import com.mellebex.cmisdk.util.LogUtils
import java.io.IOException
import java.util.concurrent.Executor

class OMAPI :OMA{

    private val TAG = "OMASimalliance"
    lateinit var seService: SEService
    lateinit var session: Session
    private var channel: Channel? = null
    lateinit var omaCallback: OMAInitCallback

    /**
     * Every callback is posted here, so implementers run on the main looper even though
     * openSession runs on a service thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    lateinit var model:SmartCardMode

    companion object {
        const val OPT_CLOSE_CHANNEL = 1
        const val OPT_OPEN_CHANNEL = 2
        const val OPT_IS_CLOSE = 3
        const val OPT_APDU_TRANSMIT = 4
        const val OMA_MODEL_SIM1 = "SIM1"
        const val OMA_MODEL_SIM2 = "SIM2"
        const val OMA_MODEL_ESE = "eSE"
        const val OMA_MODEL_ESE2 = "eSE2"
        const val OMA_MODEL_ERROR = "oma_model_error"
    }

    /**
     * The callback and mode must be set before open(), which calls onConnecting at once and later
     * reads model inside openSession.
     */
    override fun init(model: SmartCardMode, callback: OMAInitCallback): OMA {
        this.omaCallback = callback
        this.model = model // 初始化模式
        open()
        return this
    }

    override fun getATR(): String = DataConvertUtil.bytesToHexString(session.atr)

    @Throws(IOException::class)
    override fun openChannel(aid:String): String {
        // On the first call a session is required. On later calls the old channel must already be
        // closed before a new one replaces it. Returns the select response as hex.
        return if (channel == null) {
            if (!::session.isInitialized) {
                throw Exception("oma 服务出现异常，请检查设备及卡片。")
            }
            channel = session.openLogicalChannel(DataConvertUtil.hexStringToBytes(aid))
            LogUtils.d("==>openChannel()==>isOpen:${channel?.isOpen}")
            DataConvertUtil.bytesToHexString(channel?.selectResponse)
        } else {
            if (channel!!.isOpen) {
                throw Exception("channel is already opened")
            }
            channel = session.openLogicalChannel(DataConvertUtil.hexStringToBytes(aid))
            LogUtils.d("==>reOpenChannel()==>isOpen:${channel?.isOpen}")
            DataConvertUtil.bytesToHexString(channel?.selectResponse)
        }
    }

    override fun closeChannel() {
        // Throws NullPointerException if no channel was ever opened. The reference is kept after
        // closing, so the next openChannel takes its reopen branch.
        checkChannelStatus(OPT_CLOSE_CHANNEL)
        if (channel != null) {
            if (channel!!.isOpen) {
                channel!!.close()
                LogUtils.d("====>>channel isOpen: ${channel!!.isOpen}")
            }
        }
    }

    /**
     * The opt code only chooses the wording of the thrown message.
     */
    private fun checkChannelStatus(opt: Int) {
        if (channel == null) {
            val msg = when (opt) {
                OPT_CLOSE_CHANNEL -> "no need to close"
                OPT_OPEN_CHANNEL -> "channel init error"
                OPT_IS_CLOSE -> "channel is null"
                OPT_APDU_TRANSMIT -> "channel must be initialized"
                else -> "unknown channel operation"
            }
            throw NullPointerException("channel do not open -> $msg")
        }
    }

    override val isCloseChannel: Boolean
        get() {
            checkChannelStatus(OPT_IS_CLOSE)
            // Returns true when closed; throws if no channel exists.
            return !channel?.isOpen!! // open,返回false
        }

    override fun openSession() {
        // With no readers, failure goes to onConnectedFail with OMA_SERVICE_ERROR, not to
        // onSessionOpenFail.
        val readers = seService.readers
        if (readers == null || readers.isEmpty()) {
            mainHandler.post(Runnable {
                omaCallback.onConnectedFail(
                    OMAInitCallback.OMA_SERVICE_ERROR,"${OMAInitCallback.DESC_OMA_SERVICE_ERROR}reader is null or empty"
                )
            })
            return
        }

        val readers2 = seService.readers
        // Defaults to the first reader, replaced by the first whose name passes isTargetReader for
        // the mode. For mode SIM2 with readers [SIM1, SIM2], SIM2 is chosen. If none matches, the
        // check below fails and control falls through.
        var reader = readers2[0]
        for (candidate in seService.readers) {
            if (candidate.name.isTargetReader(getCurrentReaderModelStr())) {
                reader = candidate
                break
            }
        }
        LogUtils.d("==>simReaderName()==>${reader.name}")
        if (reader.name.isTargetReader(getCurrentReaderModelStr())) {
            if (reader.isSecureElementPresent) {
                // Only an IOException is reported as a session failure here; other exceptions
                // propagate to the service thread.
                session = try {
                    reader.openSession()
                } catch (e: IOException) {
                    LogUtils.d("==>openSession()==>fail")
                    mainHandler.post(Runnable {
                        omaCallback.onSessionOpenFail("open session fail -> ${getReaderModel()}")
                    })
                    return
                }
                LogUtils.d("==>openSession()==>success")
                mainHandler.post(Runnable { omaCallback.onSessionOpenSuccess() })
                return
            }
        }

        // 没有匹配到指定模式下的reader
        if (!::session.isInitialized) {
            LogUtils.d("==>openSession()==>session init fail")
            mainHandler.post(Runnable {
                omaCallback.onSessionOpenFail("session init fail -> ${getReaderModel()}")
            })
            return
        }

        // Reached when no matching reader had a card present and a session from an earlier call
        // exists. A failure is posted only if that session is closed. An open one produces no
        // callback.
        if (session.isClosed) {
            LogUtils.d("==>openSession()==>fail")
            mainHandler.post(Runnable {
                omaCallback.onSessionOpenFail("open session fail -> ${getReaderModel()}")
            })
        }

    }

    override fun closeSession() {
        // Skips the call when no session was ever opened or it is already closed, so repeated
        // calls are harmless.
        if (::session.isInitialized && !session.isClosed) {
            session.close()
            LogUtils.d("closeSession:${session.isClosed}")
        }
    }

    override val isCloseSession: Boolean
        get() {
            return session.isClosed
        }

    override fun getReaderModel(): SmartCardMode {
        return model
    }

    override fun setReaderModel(model:SmartCardMode) {
        this.model = model
    }

    private fun getCurrentReaderModelStr(): String {
        // Modes outside the four listed map to OMA_MODEL_ERROR, so no reader matches them.
        return when (model) {
            SmartCardMode.SIM1 -> "SIM1"
            SmartCardMode.SIM2 -> "SIM2"
            SmartCardMode.eSE -> "eSE"
            SmartCardMode.eSE2 -> "eSE2"
            else -> {
                OMA_MODEL_ERROR
            }
        }
    }

    override fun open() {
        omaCallback.onConnecting()
        // The executor starts a fresh thread per runnable, so onConnected and openSession run off
        // the main thread.
        seService = SEService(CMISDK.context, object : Executor {
            override fun execute(runnable: Runnable) {
                LogUtils.d("==>SEService Thread start")
                Thread(runnable).start()
            }
        }, object : SEService.OnConnectedListener {
            override fun onConnected() {
                LogUtils.d("==>open()==>onConnected()")
                mainHandler.post(Runnable { omaCallback.onConnected() })
                openSession()
            }
        })
    }

    override fun close() {
        // Channel first, then session, then the service, since each depends on the one after it.
        if (channel != null) {
            closeChannel()
        }
        closeSession()
        seService.shutdown()
    }

    override fun isClose(): Boolean {
        // Reflects only the service connection, not the session or channel state.
        return !seService.isConnected
    }

    @Throws(IOException::class)
    override fun transmite(apdu: String): String {
        // Throws NullPointerException unless a channel was opened first. The APDU and the response
        // are both hex strings.
        checkChannelStatus(OPT_APDU_TRANSMIT)
        return DataConvertUtil.bytesToHexString(channel?.transmit(DataConvertUtil.hexStr2Bytes(apdu)))
    }
}
