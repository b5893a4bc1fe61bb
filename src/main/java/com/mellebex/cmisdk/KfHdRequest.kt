/*
 * Immutable request value that adds writeStatus and uid to the apiId, channelCode, transactionId,
 * seid and reqTime fields; sign is optional.
 */
package com.mellebex.cmisdk

data class KfHdRequest(
    val apiId: String,
    val channelCode: String,
    val transactionId: String,
    val seid: String,
    val writeStatus: String,
    val uid: String,
    val reqTime: String,
    val sign: String = ""
)
