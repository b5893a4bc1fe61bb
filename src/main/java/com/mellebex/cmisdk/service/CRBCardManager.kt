/*
 * Sends two kinds of card requests as signed JSON posts and turns each reply into a CMIResp
 * delivered to the supplied CMIHandler. Building an instance initialises the OkHttp wrapper from
 * CMISDK.context, which is cast to Application, so that context must already be set. checkKfStatus
 * and kfHd both copy the request object's declared fields into JSON, add a sign from
 * MD5Utils.computeSign1, and hand off to doNetwork with their own URL and request code. doNetwork
 * maps resultCode 0000 to success with the raw body, other codes to a per-URL failure code,
 * unreadable bodies to OTHER_ERROR and transport failures to NETWORK_ERROR.
 */
package com.mellebex.cmisdk.service

import android.app.Application
import com.mellebex.cmisdk.CheckKFStatusRequest
import com.mellebex.cmisdk.KfHdRequest
import com.mellebex.cmisdk.core.CMIHandler
import com.mellebex.cmisdk.core.CMIResp
import com.mellebex.cmisdk.core.CMISDK
import com.mellebex.cmisdk.core.CardManagerService
import com.mellebex.cmisdk.core.Constants.Companion.CHECK_KF_STATUS_FAIL
import com.mellebex.cmisdk.core.Constants.Companion.KFHD_FAIL
import com.mellebex.cmisdk.core.Constants.Companion.NETWORK_ERROR
import com.mellebex.cmisdk.core.Constants.Companion.OTHER_ERROR
import com.mellebex.cmisdk.core.Constants.Companion.REQUEST_CODE_CHECKKFSTATUS
import com.mellebex.cmisdk.core.Constants.Companion.REQUEST_CODE_KFHD
import com.mellebex.cmisdk.core.Constants.Companion.RESULT_SUCCESS
import com.mellebex.cmisdk.core.customHexFormat
import com.mellebex.cmisdk.net.OkSimple
import com.mellebex.cmisdk.net.OksimpleNetworkUtil
import com.mellebex.cmisdk.net.callback.SimpleCallBack
import com.mellebex.cmisdk.util.LogUtils
import com.mellebex.cmisdk.util.MD5Utils
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

class CRBCardManager(cmh: CMIHandler) : CardManagerService {
    /**
     * computeSign1 receives the JSON before this key is put, so the signature is never part of its
     * own input.
     */
    private val PROPERTY_SIGN = "sign"
    /**
     * Receives every CMIResp this class produces, on success and on every failure path alike.
     */
    val cmiHandler: CMIHandler

    init {
        cmiHandler = cmh
        LogUtils.d("====>>init 块 {  } ")
        // Runs on every construction, so each new instance calls initOkHttp again.
        init()
    }

    private fun init() {
        OksimpleNetworkUtil.initOkHttp(CMISDK.context as Application)
    }

    override fun checkKfStatus(request: CheckKFStatusRequest) {
        val tem = JSONObject()
        // declaredFields holds only fields declared on the request's own class, private and static
        // ones included, but not inherited ones, in no guaranteed order; isAccessible lets private
        // values be read.
        val declaredFields = request.javaClass.declaredFields
        for (declaredField in declaredFields) {
            declaredField.isAccessible = true
            // With Android's JSONObject, a null field value removes the key instead of storing it,
            // so null fields are left out of the posted JSON.
            tem.put(declaredField.name, declaredField[request])
        }
        tem.put(PROPERTY_SIGN, MD5Utils.computeSign1(tem))
        doNetwork(
            "https://travelcard.example/simipass/api/travelcard/order/query",
            tem,
            REQUEST_CODE_CHECKKFSTATUS
        )
    }

    /**
     * Same field copy and signing as checkKfStatus; only the URL and request code differ.
     */
    override fun kfHd(request: KfHdRequest) {
        val tem = JSONObject()
        val declaredFields = request.javaClass.declaredFields
        for (declaredField in declaredFields) {
            declaredField.isAccessible = true
            tem.put(declaredField.name, declaredField[request])
        }
        tem.put(PROPERTY_SIGN, MD5Utils.computeSign1(tem))
        doNetwork(
            "https://travelcard.example/simipass/api/travelcard/write/callback",
            tem,
            REQUEST_CODE_KFHD
        )
    }

    /**
     * @param url  请求后台的地址
     * @param tem  请求后台的JSON
     * @param requestCode  请求码
     */
    private fun doNetwork(
        url: String,
        tem: JSONObject,
        requestCode: Int
    ) {

        // Results never come back as a return value, only through cmiHandler.onResp from getData
        // or failure.
        OkSimple.postJson(url, tem)
            .execute(object : SimpleCallBack() {

                override fun getData(
                    data: String,
                    rawBodyString: String,
                    call: Call,
                    response: Response
                ) {

                    // A body that is not JSON or lacks resultCode or resultMsg throws here and is
                    // reported as OTHER_ERROR instead of reaching the caller as data.
                    try {
                        val json = JSONObject(data)
                        val resultCode: String = json.getString("resultCode")
                        val resultMsg = json.getString("resultMsg")
                        // Success carries the raw body as data; error replies carry only the
                        // message.
                        if (resultCode == "0000") {
                            cmiHandler.onResp(
                                CMIResp(
                                    requestCode = requestCode.customHexFormat(),
                                    RESULT_SUCCESS,
                                    resultMsg,
                                    data
                                )
                            )
                        } else {
                            // The failure code comes from the URL, e.g. the order query URL gives
                            // CHECK_KF_STATUS_FAIL and the write callback URL gives KFHD_FAIL.
                            cmiHandler.onResp(
                                CMIResp(
                                    requestCode = requestCode.customHexFormat(),
                                    getErrorCode(url),
                                    resultMsg
                                )

                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The request code is picked again from the URL here.
                        val code: Int =
                            if (url == "https://travelcard.example/simipass/api/travelcard/write/callback") {
                                REQUEST_CODE_KFHD.customHexFormat()
                            } else {
                                // Any URL other than the write callback lands here, so the order
                                // query gets REQUEST_CODE_CHECKKFSTATUS.
                                REQUEST_CODE_CHECKKFSTATUS.customHexFormat()
                            }

                        // When the exception has no message, the fixed fallback text is sent
                        // instead.
                        cmiHandler.onResp(
                            CMIResp(
                                requestCode = code,
                                resultCode = OTHER_ERROR.customHexFormat(),
                                message = e.message ?: "其他错误"
                            )
                        )
                    }
                }

                // Transport failures are reported as NETWORK_ERROR, kept apart from the OTHER_ERROR
                // used for bad responses.
                override fun failure(call: Call, e: Exception) {
                    // Unlike the catch path, this uses the requestCode passed to doNetwork
                    // directly.
                    val customResp = CMIResp(
                        requestCode = requestCode.customHexFormat(),
                        resultCode = NETWORK_ERROR.customHexFormat(),
                        message = e.message ?: "网络错误",
                    )

                    cmiHandler.onResp(customResp)

                }
            })

    }

    //自定义code码，表示请求错误
    fun getErrorCode(url: String): Int {
        // The order query URL maps to CHECK_KF_STATUS_FAIL and every other URL to KFHD_FAIL, both
        // passed through customHexFormat.
        return if (url == "https://travelcard.example/simipass/api/travelcard/order/query") {
            CHECK_KF_STATUS_FAIL.customHexFormat()
        } else KFHD_FAIL.customHexFormat()
    }
}
