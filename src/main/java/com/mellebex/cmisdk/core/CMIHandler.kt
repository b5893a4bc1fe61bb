/*
 * Callback contract that receives a CMIResp through either onResp or onErrorResp.
 */
package com.mellebex.cmisdk.core

interface CMIHandler {
    fun onResp(resp: CMIResp)

    fun onErrorResp(resp: CMIResp)
}
