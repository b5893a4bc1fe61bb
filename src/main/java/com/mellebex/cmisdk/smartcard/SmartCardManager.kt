/*
 * Wraps an OMA instance picked for one smart card mode and exposes it through LocalCardService.
 * setupService must run first, because every other member reads the lateinit oma field, which it
 * alone assigns. Channel, APDU, mode-change and close calls go straight to that instance.
 */
package com.mellebex.cmisdk.smartcard

import com.mellebex.cmisdk.core.LocalCardService
import com.mellebex.cmisdk.core.SmartCardMode

class SmartCardManager : LocalCardService {
    private lateinit var oma : OMA

    private var smartCardManagerSetupListener: SmartCardManagerSetupListener? = null

    fun setupService(smartCardModel: SmartCardMode, smartCardManagerSetupListener: SmartCardManagerSetupListener) {
        this.smartCardManagerSetupListener = smartCardManagerSetupListener
        // Each listed mode passes that same mode and the listener to OMAProvider. Any other mode
        // throws IllegalArgumentException and leaves oma unset.
        when(smartCardModel) {
            SmartCardMode.SIM1 -> oma = OMAProvider.getOMA(smartCardManagerSetupListener, SmartCardMode.SIM1)

            SmartCardMode.SIM2 -> oma = OMAProvider.getOMA(smartCardManagerSetupListener, SmartCardMode.SIM2)

            SmartCardMode.eSE -> oma = OMAProvider.getOMA(smartCardManagerSetupListener, SmartCardMode.eSE)

            SmartCardMode.eSE2 -> oma = OMAProvider.getOMA(smartCardManagerSetupListener, SmartCardMode.eSE2)
            else -> {
                throw IllegalArgumentException("smart card model can not find")
            }
        }
    }

    val readerMode : SmartCardMode
        get() = oma.getReaderModel()

    override fun checkStatus(aid: String): String {
        return oma.openChannel(aid)
    }

    override fun openSEChannel(aid: String): String {
        return oma.openChannel(aid)
    }

    override fun transmitAPDU(apdus: Array<String>): ArrayList<String> {
        val result = ArrayList<String>()
        for (apdu in apdus) {
            // APDUs are sent one at a time in array order. A null response throws
            // NullPointerException, and the results gathered so far are lost.
            result.add(oma.transmite(apdu)!!)
        }
        return  result
    }

    override fun closeSEChannel() {
        oma.closeChannel()
    }

    override fun changeMode(mode: SmartCardMode) {
        // Sets the new mode before the session is closed and reopened.
        oma.setReaderModel(mode)
        oma.closeSession()
        oma.openSession()
    }

    override fun close() {
        oma.close()
    }
}
