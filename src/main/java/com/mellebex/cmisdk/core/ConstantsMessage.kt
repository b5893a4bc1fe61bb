/*
 * Holds the OMA initialization failure message, exposed to Java as a static field.
 */
package com.mellebex.cmisdk.core

class ConstantsMessage {
    companion object {
        @JvmField
        val MESSAGE_OMA_INIT_ERROR = "open mobile 初始化失败"
    }
}
