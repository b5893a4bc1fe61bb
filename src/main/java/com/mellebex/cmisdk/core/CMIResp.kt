/*
 * Response value carrying a request code, result code and message, plus data that may be null and
 * defaults to null.
 */
package com.mellebex.cmisdk.core

data class CMIResp(val requestCode: Int, val resultCode: Int, val message: String, val data: Any? = null)
