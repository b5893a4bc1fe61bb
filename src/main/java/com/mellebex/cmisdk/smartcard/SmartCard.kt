/*
 * A minimal card contract: open, close, check closed state, send APDU strings.
 */
package com.mellebex.cmisdk.smartcard

import java.io.IOException

interface SmartCard {
    fun open()
    fun close()
    fun isClose(): Boolean
    @Throws(IOException::class)
    fun transmite(apdu: String): String?
}
