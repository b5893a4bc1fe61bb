/*
 * postJson builds a POST whose body is the JSON object's text with a UTF-8 JSON media type, and
 * wraps it. execute queues it asynchronously, so the callback runs off the calling thread. It uses
 * the shared client once initOkHttp has run, otherwise a new default client per call.
 */
package com.mellebex.cmisdk.net

import com.mellebex.cmisdk.net.callback.ResultCallBack
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Small request builder over OkHttp: postJson(url, json).execute(callback) sends asynchronously.
 */
object OkSimple {
    fun postJson(url: String, body: JSONObject): OkSimpleRequest {
        val request = Request.Builder().url(url)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        return OkSimpleRequest(request)
    }

    class OkSimpleRequest(private val request: Request) {
        fun execute(callBack: ResultCallBack) {
            val client = OksimpleNetworkUtil.client ?: OkHttpClient()
            client.newCall(request).enqueue(callBack)
        }
    }
}
