/*
 * Holds the same OMA initialization failure text as ConstantsMessage, also a Java static field.
 */
package com.mellebex.cmisdk.core

class ConstantsOMA {
    companion object {
        @JvmField
        val MESSAGE_OMA_INIT_ERROR = "open mobile 初始化失败"
    }
}
