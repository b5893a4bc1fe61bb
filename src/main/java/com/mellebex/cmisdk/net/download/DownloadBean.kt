/*
 * Holds one download's URL, file name, file path and two byte counts, both starting at zero.
 */
package com.mellebex.cmisdk.net.download

class DownloadBean {
    var url:String=""
    var filename:String=""
    var filePath:String=""
    var contentLength:Long=0L
    var downloadLength:Long=0L
}
