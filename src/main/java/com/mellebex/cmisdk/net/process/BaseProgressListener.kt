/*
 * Declares four progress callbacks: two for uploads keyed by file name and two for downloads keyed
 * by URL, each given total and current counts.
 */
package com.mellebex.cmisdk.net.process

interface BaseProgressListener {
    //OK3上传回调
    fun uploadProgress(
        fileName: String?,
        total: Long,
        current: Long
    )

    //OK3下载回调
    fun downloadProgress(
        url: String?,
        total: Long,
        current: Long
    )

    //OK3上传回调
    fun uploadProgressOnMainThread(
        fileName: String,
        total: Long,
        current: Long
    )

    /**
     * Unlike the upload main-thread callback, this one accepts a null URL.
     */
    fun downloadProgressOnMainThread(
        url: String?,
        total: Long,
        current: Long
    )
}
