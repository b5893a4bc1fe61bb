package com.mellebex.cmisdk.net.callback

import okhttp3.Call
import okhttp3.Response
import java.io.IOException

/**
 * Hands a response body to getData, and transport errors or HTTP error statuses to failure.
 */
abstract class SimpleCallBack : ResultCallBack {
    abstract fun getData(data: String, rawBodyString: String, call: Call, response: Response)

    abstract fun failure(call: Call, e: Exception)

    override fun onFailure(call: Call, e: IOException) {
        failure(call, e)
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including the early return.
        response.use {
            if (!it.isSuccessful) {
                failure(call, IOException("HTTP " + it.code))
                return
            }
            // A missing body is passed as "", and the same string goes as both data and raw body.
            val body = it.body?.string() ?: ""
            getData(body, body, call, it)
        }
    }
}
