/*
 * Implements OMA on the SIMalliance Open Mobile API. init stores the mode and callback and calls
 * open, which binds an SEService. When the service connects, openSession picks a reader for the
 * mode and opens a session, reporting each stage through OMAInitCallback. openChannel then opens
 * one logical channel per AID, transmite sends hex APDUs over it, and close tears down the
 * channel, then the session, then the service. The single channel and session fields are shared
 * state, so calls must follow this order: init, service connected, openChannel, transmite.
 */
package com.mellebex.cmisdk.smartcard

import com.mellebex.cmisdk.core.CMISDK
import com.mellebex.cmisdk.core.SmartCardMode
import com.mellebex.cmisdk.util.DataConvertUtil
import com.mellebex.cmisdk.util.LogUtils
import java.io.IOException
import org.simalliance.openmobileapi.Channel
import org.simalliance.openmobileapi.Reader
import org.simalliance.openmobileapi.SEService
import org.simalliance.openmobileapi.Session

class OMASimalliance : OMA {
    companion object {
        /**
         * These are reader-name tokens that getCurrentReaderModelStr maps each SmartCardMode to,
         * and openSession compares them with Reader.name through isTargetReader.
         */
        const val OMA_MODEL_SIM1 = "SIM1"
        const val OMA_MODEL_SIM2 = "SIM2"
        const val OMA_MODEL_ESE = "eSE1"
        const val OMA_MODEL_ESE2 = "eSE2"
        const val OMA_MODEL_ONE_SIM = "SIM"
        /**
         * This token is used for any SmartCardMode that has no entry of its own in
         * getCurrentReaderModelStr.
         */
        const val OMA_MODEL_ERROR = "oma_model_error"

        /**
         * These operation codes are passed to checkChannelStatus only to pick the error text used
         * when the channel is null.
         */
        const val OPT_CLOSE_CHANNEL = 1 //操作： 关闭channel
        const val OPT_OPEN_CHANNEL = 2//操作： 打开channel
        const val OPT_IS_CLOSE = 3//操作： 判断channel是否关闭
        const val OPT_APDU_TRANSMIT = 4//操作： 发送apdu指令
    }

    private val TAG: String = "OMASimalliance"
    /**
     * Holds one logical channel at a time. It stays null until the first openChannel, and
     * closeChannel keeps the closed object here so openChannel can replace it.
     */
    private var channel: Channel? = null
    /**
     * Set only by openSession when the chosen reader has a secure element. getATR and
     * isCloseSession read it unchecked, so they need a successful openSession first.
     */
    private lateinit var session: Session


    /**
     * Created in open; openSession, close and isClose use it without checking, so open must have
     * run first.
     */
    private lateinit var seService: SEService
    lateinit var model: SmartCardMode
    private lateinit var omaCallback: OMAInitCallback

    /**
     * The callback and mode must be assigned before open, because open calls
     * omaCallback.onConnecting at once and the later service connection reads both.
     */
    override fun init(model: SmartCardMode, callback: OMAInitCallback):OMA {
        this.omaCallback = callback
        this.model = model
        //打开SEService对象
        open()
        return this
    }

    override fun getATR(): String {
        return DataConvertUtil.bytesToHexString(session.getATR())
    }

    //打开channel
    @Throws(IOException::class)
    override fun openChannel(aid: String): String {
        // On the first call a session is required, otherwise a plain Exception is thrown. The
        // result is the new channel's selectResponse as hex, that is, the card's answer to
        // selecting aid.
        if (channel==null){
            if (this::session.isInitialized){
                channel = session.openLogicalChannel(DataConvertUtil.hexStringToBytes(aid))
                LogUtils.d("==>openChannel()==>isClosed:${channel?.isClosed()}")
                return DataConvertUtil.bytesToHexString(channel?.selectResponse)
            }else{
                throw Exception("oma 服务出现异常，请检查设备及卡片。")
            }

        }else{
            // An open channel blocks a second one. Here session is used unchecked, which holds
            // because a channel can only exist after a session was opened.
            if (channel!!.isClosed) {
                channel = session.openLogicalChannel(DataConvertUtil.hexStringToBytes(aid))
                LogUtils.d("==>openChannel()==>isClosed:${channel?.isClosed()}")
                return DataConvertUtil.bytesToHexString(channel?.selectResponse)
            }else{
                throw Exception("channel is already opened")
            }
        }
    }


    //关闭channel
    override fun closeChannel() {
        // Throws NullPointerException if openChannel never ran; a channel that is already closed
        // is left alone.
        checkChannelStatus(OPT_CLOSE_CHANNEL)

        if (channel?.isClosed != true) {
            channel?.close()
            LogUtils.d("====>>closeChannel:${channel?.isClosed}")
        }
    }

    /**
     * Only a null channel fails this check. A closed but non-null channel passes, so transmite on
     * a closed channel still reaches channel.transmit.
     */
    private fun checkChannelStatus(opt: Int) {
        var msg = ""
        if (channel == null) {
            msg = when (opt) {
                OPT_CLOSE_CHANNEL -> {
                    "no need to close"
                }
                OPT_OPEN_CHANNEL -> {
                    "channel init error"
                }
                OPT_IS_CLOSE -> {
                    "channel is null"
                }
                OPT_APDU_TRANSMIT -> {
                    "channel must be initialized"
                }
                else -> {
                    "unknown channel operation"
                }
            }
        }
        if (msg.isNotEmpty())
            throw NullPointerException("channel do not open -> $msg")
    }


    /**
     * When no channel exists, this throws instead of reporting true.
     */
    override val isCloseChannel: Boolean get() {
        checkChannelStatus(OPT_IS_CLOSE)
        return channel?.isClosed!!
    }

    /**
     *  打开reader的session，优先选择与当前模式匹配的reader
     */
    override fun openSession() {
        // An empty reader list reports OMA_SERVICE_ERROR and leaves the session uninitialised.
        var seList = seService.getReaders()
        if (seList.isNullOrEmpty()) {
            omaCallback.onConnectedFail(OMAInitCallback.OMA_SERVICE_ERROR, "oma 服务异常reader is null or empty")
            return
        }
        var simReader: Reader? = null
        // Prefers the first reader whose name matches the current mode; otherwise the first reader
        // in the list is used.
        simReader = seService.getReaders().firstOrNull {
            it.name.isTargetReader(getCurrentReaderModelStr())
        }
        //默认返回是第一个
        simReader = simReader ?: seList[0]
        LogUtils.d("==>simReaderName()==>${simReader?.name}")

        // The reader is used only if its name matches the mode token. A fallback reader whose name
        // does not match opens no session and falls through to the checks below.
        val simReaderName = simReader!!.name
        val targetReader = simReaderName.isTargetReader(getCurrentReaderModelStr())
        if (targetReader) {
            // A matching reader without a secure element also falls through, which ends in
            // onSessionOpenFail unless a session from an earlier call exists.
            if (simReader.isSecureElementPresent) {
                session = try {
                    simReader.openSession()
                } catch (e: IOException) {
                    LogUtils.d("==>openSession()==>fail")
                    omaCallback.onSessionOpenFail("open session fail -> ${getReaderModel()}")
                    return
                }
                LogUtils.d("==>openSession()==>success")
                omaCallback.onSessionOpenSuccess()
                return
            }
        }
        // If a session from an earlier call exists it is kept, and failure is reported only when
        // that session is closed.
        if (!this::session.isInitialized) {
            LogUtils.d("==>openSession()==>session init fail")
            omaCallback.onSessionOpenFail("session init fail -> ${getReaderModel()}")
            return
        }
        // An earlier session that is still open produces neither a success nor a failure callback,
        // only the log below.
        if (session.isClosed) {
            LogUtils.d("==>openSession()==>fail")
            omaCallback.onSessionOpenFail("open session fail -> ${getReaderModel()}")
        }
        LogUtils.d("==>session.isClosed:==>${session.isClosed}")
    }

    override fun closeSession() {
        // A session that was never opened is skipped, so changeMode can still open one.
        if (this::session.isInitialized && !session.isClosed) {
            // Channels are closed before the session itself.
            session.closeChannels()
            session.close()
            LogUtils.d("closeSession:${session.isClosed}")
        }
    }

    /**
     * Throws if openSession never stored a session.
     */
    override val isCloseSession: Boolean get() {
        return session.isClosed
    }

    /**
     * Only the field changes; a different reader is chosen only when openSession next runs.
     */
    override fun setReaderModel(model: SmartCardMode) {
        this.model = model
    }

    /**
     * For example, SmartCardMode.SIM2 gives "SIM2", and any mode not listed gives OMA_MODEL_ERROR.
     */
    private fun getCurrentReaderModelStr() = when (model) {
        SmartCardMode.SIM1 -> OMA_MODEL_SIM1
        SmartCardMode.SIM2 -> OMA_MODEL_SIM2
        SmartCardMode.eSE -> OMA_MODEL_ESE
        SmartCardMode.eSE2 -> OMA_MODEL_ESE2
        else -> OMA_MODEL_ERROR
    }

    override fun getReaderModel(): SmartCardMode {
        return model
    }

    override fun open() {
        // onConnecting fires before binding starts. serviceConnected is invoked later by the
        // service, and a connected service triggers openSession directly.
        omaCallback.onConnecting()
        seService = SEService(CMISDK.context, object : SEService.CallBack {
            override fun serviceConnected(service: SEService) {
                LogUtils.d("==>open()==>seService.isConnected:${service.isConnected}")
                if (service.isConnected) {
                    omaCallback.onConnected()
                    openSession()
                } else {
                    omaCallback.onConnectedFail(
                        OMAInitCallback.OMA_INIT_ERROR,
                        "oma 初始化异常seService isConnected false"
                    )
                }
            }
        })

    }

    //各个环境oma的关闭
    override fun close() {
        // The channel is closed first, then the session, then the service; a channel or session
        // that was never opened is skipped so the service is still shut down.
        if (channel != null) closeChannel()
        if (this::session.isInitialized) closeSession()
        // The service is shut down unconditionally, which needs seService from open.
        seService.shutdown()

    }

    /**
     * Returns whether the service is disconnected, so true means closed.
     */
    override fun isClose(): Boolean {
        return !seService.isConnected
    }

    @Throws(IOException::class)
    override fun transmite(apdu: String): String {
        // A hex APDU goes in and the hex response comes out; a null channel throws
        // NullPointerException before anything is sent.
        checkChannelStatus(OPT_APDU_TRANSMIT)
        return DataConvertUtil.bytesToHexString(
            channel?.transmit(
                DataConvertUtil.hexStr2Bytes(
                    apdu
                )
            )
        )
    }

}
