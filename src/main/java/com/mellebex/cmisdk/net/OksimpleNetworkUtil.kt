package com.mellebex.cmisdk.net

import android.app.Application
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Holds the one OkHttp client that OkSimple sends through; initOkHttp sets it up once.
 */
object OksimpleNetworkUtil {
    var client: OkHttpClient? = null
        private set

    fun initOkHttp(application: Application): OkHttpClient {
        // Later calls return the first client unchanged.
        return client ?: OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build().also { client = it }
    }
}
