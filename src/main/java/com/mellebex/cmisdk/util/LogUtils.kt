/*
 * Writes debug, error and verbose messages under one fixed tag, each gated by a constant flag set
 * to true.
 */
package com.mellebex.cmisdk.util

import android.util.Log

object LogUtils {

    private const val isDebug = true

    private const val TAG = "CMISDK"

    fun d(msg: String) {
        if (isDebug) {
            Log.d(TAG, msg)
        }
    }

    fun e(msg: String) {
        if (isDebug) {
            Log.e(TAG, msg)
        }
    }

    fun v(msg: String) {
        if (isDebug) {
            Log.v(TAG, msg)
        }
    }

}
