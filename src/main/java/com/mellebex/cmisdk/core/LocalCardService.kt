package com.mellebex.cmisdk.core

import java.io.IOException

/**
 * Local secure element access. Methods that talk to the card may throw IOException, which callers
 * such as CMISDK turn into error responses.
 */
interface LocalCardService {
    /**
     * change reader slot
     * @param mode
     */
    fun changeMode(mode: SmartCardMode)


    /**
     * checkStatus()
     * @param aid
     */
    @Throws(IOException::class)
    fun checkStatus(aid: String): String


    /**
     * openSEChannel()
     * @param aid
     */
    @Throws(IOException::class)
    fun openSEChannel(aid: String): String


    /**
     * transmit apdu
     * @param apdus
     */
    @Throws(IOException::class)
    fun transmitAPDU(apdus: Array<String>): ArrayList<String>


    /**
     * closeSEChannel()
     */
    fun closeSEChannel()


    /**
     * close()
     */
    fun close()


}
