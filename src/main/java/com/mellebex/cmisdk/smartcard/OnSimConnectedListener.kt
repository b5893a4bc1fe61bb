/*
 * Receives SIM connection events and per-mode OMA ready or error events.
 */
package com.mellebex.cmisdk.smartcard

import com.mellebex.cmisdk.core.SmartCardMode

interface OnSimConnectedListener {
    fun onConnected()
    fun onOMAReady(mode: SmartCardMode)
    fun onOMAReadError(mode: SmartCardMode, message: String)
}
