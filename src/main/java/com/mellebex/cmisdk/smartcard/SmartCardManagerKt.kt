@file:JvmName("SmartCardManagerKt")

package com.mellebex.cmisdk.smartcard

/**
 * Only the exact pair "SIM" and "SIM1" is special; any other pair must match exactly.
 */
fun String.isTargetReader(currentMode: String): Boolean {
    // A reader named "SIM" also counts as the SIM1 reader
    return if (this == "SIM" && currentMode == "SIM1") {
        true
    } else {
        this == currentMode
    }
}
