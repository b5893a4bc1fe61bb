/*
 * Callback that receives a setup result as an integer code and a message.
 */
package com.mellebex.cmisdk.smartcard

interface SmartCardManagerSetupListener {
    fun onSetup(code: Int, message: String)
}
