package com.mellebex.cmisdk.core

import com.mellebex.cmisdk.CheckKFStatusRequest
import com.mellebex.cmisdk.KfHdRequest
import com.mellebex.cmisdk.smartcard.OnSimConnectedListener

/**
 * 对外为此，统一接口
 */
interface ICMISDK {
    /**
     * checkStatus()
     * @param aid
     */
    fun checkStatus(aid: String, cmiHandler: CMIHandler)

    /**
     * checkKfStatus()
     * @param request
     */
    fun checkKfStatus(request: CheckKFStatusRequest, cmiHandler: CMIHandler)

    /**
     * KfHd()
     * @param request
     */
    fun kfHd(request: KfHdRequest, cmiHandler: CMIHandler)

    /**
     * openSEChannel()
     * @param aid
     */
    fun openSEChannel(aid: String, cmiHandler: CMIHandler)


    /**
     * transive apdu
     * @param apdus
     */
    fun transiveAPDU(apdus: Array<String>, cmiHandler: CMIHandler)


    /**
     * closeSEChannel()
     */
    fun closeSEChannel(cmiHandler: CMIHandler)


    /**
     * start OMA service
     */
    fun startOMA(
        smartCardModel: SmartCardMode = SmartCardMode.SIM1,
        onSimConnectedListener: OnSimConnectedListener
    )


    /**
     * change reader mode
     * @param smartCardModel
     */
    fun changeMode(smartCardModel: SmartCardMode)


    /**
     *Close omaSDK
     */
    fun close(cmiHandler: CMIHandler)

}
