/*
 * Immutable value holding the status-check request fields; sign is optional when constructing.
 */
package com.mellebex.cmisdk

data class CheckKFStatusRequest(
    val apiId: String,
    val channelCode: String,
    val transactionId: String,
    val seid: String,
    val reqTime: String,
    val sign: String = ""
)
