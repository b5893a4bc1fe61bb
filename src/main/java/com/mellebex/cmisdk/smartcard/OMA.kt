/*
 * Defines the contract for a smart-card reader: initialise with a card mode and callback, open a
 * session, open a channel by AID, then tear down. Per-instance init state lives in a shared weak
 * map, so implementations need no field for it.
 */
package com.mellebex.cmisdk.smartcard

import com.mellebex.cmisdk.core.SmartCardMode
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap

interface OMA:SmartCard {
    fun init(
        model: SmartCardMode = SmartCardMode.SIM1,
        callback: OMAInitCallback
    ): OMA

    fun getATR():String

    @Throws(IOException::class)
    fun openChannel(aid:String):String
    fun closeChannel()

    fun openSession()
    fun closeSession()

    /**
     * Keyed by the instance itself, so the flag reads false until set and is dropped once the
     * instance is garbage collected.
     */
    var isInitSuccess:Boolean
        get() = initFlags[this] ?: false
        set(value) {
            initFlags[this] = value
        }
    val isCloseSession:Boolean
    val isCloseChannel:Boolean

    fun getReaderModel(): SmartCardMode
    fun setReaderModel(model: SmartCardMode)

    companion object {
        // Synchronized because the flag may be written from the service callback thread and read
        // elsewhere.
        private val initFlags: MutableMap<OMA, Boolean> =
            Collections.synchronizedMap(WeakHashMap())
    }
}
