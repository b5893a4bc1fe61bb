package com.mellebex.cmisdk.core

/**
 * Callback for the result of OMA service setup. The meaning of each code is set by the
 * implementation that calls it.
 */
interface OMAServiceListener {

    /**
     * when OMA init
     * @param code is response code
     * @param message
     */
    fun onOMAInit(code: Int, message: String)
}
