package com.mellebex.cmisdk.net.callback

import okhttp3.Callback

/**
 * Callback for OkSimple requests.
 */
interface ResultCallBack : Callback
