/*
 * Declares the two card-management calls that take request objects, with @Throws listing the
 * exceptions for Java callers.
 */
package com.mellebex.cmisdk.core

import com.mellebex.cmisdk.CheckKFStatusRequest
import com.mellebex.cmisdk.KfHdRequest

import org.json.JSONException

interface CardManagerService {

    @Throws(IllegalAccessException::class, JSONException::class)
    fun checkKfStatus(request: CheckKFStatusRequest)

    @Throws(IllegalAccessException::class, JSONException::class)
    fun kfHd(request: KfHdRequest)

}
