/*
 * Runs smart-card commands through a SIM secure-element SDK singleton, dispatching each public
 * entry on a string NFC type in which only "1" has a case; any other type returns without calling
 * back. The caller must first call initSDK, which starts OMA on SIM1 and, once ready, opens a
 * channel for AID. Only then can executeAPDU or getCardInfo send a batch of commands. Every reply
 * to a Result passes through MainHandlerUtils.backMian, and a successful command batch arrives as
 * a JSON array. analysisCardinfo and getBalance parse the hex replies, and closeSDK closes the
 * channel, only logging the outcome.
 */
package com.aldatra.weex.yktApp.nfc;

import android.content.Context;

import com.mellebex.cmisdk.core.CMIHandler;
import com.mellebex.cmisdk.core.CMIResp;
import com.mellebex.cmisdk.core.CMISDK;
import com.mellebex.cmisdk.core.SmartCardMode;
import com.mellebex.cmisdk.smartcard.OnSimConnectedListener;
import com.google.gson.Gson;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MainHandlerUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.bean.CardInfoBean;
import com.aldatra.weex.yktApp.event.Inter;

import java.util.ArrayList;

public class BaseNfcUtils {
    public static final String TAG = "BaseNfcUtils====>>";
    public Context mContext;
    /**
     * Hex application identifier passed to openSEChannel to pick the applet that later commands
     * talk to.
     */
    public static String AID = "454445502E5359532E4444463031";

    public BaseNfcUtils(Context context) {
        mContext=context;
    }

    /**
     * Type value that the switches below match to use the SIM secure-element path.
     */
    public static String MOBILESDK = "1";

    /**
     * Callback for the asynchronous SDK calls; each call ends in one of onSuccess or onError, both
     * passed through MainHandlerUtils.backMian.
     */
    public interface Result {
        void onSuccess(String res);

        void onError(String msg);
    }
    /**
     * 根据NFC类型,选择初始化方式
     *
     * @param type
     * @param result
     */
    public void initSDK(String type, Result result) {
        switch (type) {
            case "1"://SIM卡安全组件
                initMobileSDK(result);
                break;
        }
    }

    /**
     * 根据NFC类型，选择启动方式
     *
     * @param nfcType
     * @param APDU
     * @param result
     */
    public void executeAPDU(String nfcType, String[] APDU, Result result) {
        switch (nfcType){
            case "1"://SIM卡安全组件
                executeMobileSDKAPDU(APDU,result);
                break;
        }
    }

    /**
     * 根据NFC类型，选择关闭通道方式
     *
     * @param nfcType
     */
    public void closeSDK(String nfcType) {
        switch (nfcType){
            case "1"://SIM卡安全组件
                closeMobileSDK();
                break;
        }
    }

    /**
     * 获取卡信息
     *
     * @param nfcType
     * @param result
     */
    public void getCardInfo(String nfcType, Result result) {
        switch (nfcType) {
            case "1"://SIM卡安全组件
                // The select command must come first so that the balance and file reads that
                // follow target that directory; on success the caller gets the data list as JSON.
                executeMobileSDKAPDU(new String[]{//命令
                                "00A40000023F01",   //选择3F01目录
                                "805C000204",   //读余额
                                "00b0950000"//读卡信息文件
                        },
                        result);
                break;
        }
    }


    /**
     * 用来解析卡信息
     *
     * @param data
     */
    public CardInfoBean analysisCardinfo(String data) {
        CardInfoBean mCardInfoBean = new CardInfoBean();
        // Expects the hex card-info response at least 60 chars long, else substring throws. Digits
        // 32..40 are parsed as hex and left-padded to 8 decimal digits, e.g. "000000FF" gives
        // "00000255".
        mCardInfoBean.cardNo = data.substring(24, 32) + StringUtils.flushLeft('0', 8L, String.valueOf(Long.parseLong(data.substring(32, 40), 16)));
        // The remaining fields are raw hex substrings of the reply, kept without conversion.
        mCardInfoBean.cardType = data.substring(56, 60);
        mCardInfoBean.cardValidity = data.substring(48, 56);
        mCardInfoBean.enableTime = data.substring(40, 48);
        mCardInfoBean.isEnable = data.substring(16, 18);
        return mCardInfoBean;
    }

    /**
     * 返回卡里的余额
     *
     * @param data 读余额的返回值(去掉末尾四位，按十六进制解析)
     * @return
     */
    public String getBalance(String data) {
        // Drops the trailing four hex digits, e.g. "000003E89000" becomes "000003E8" and parses to
        // 1000. Input shorter than four chars throws, and exactly four leaves "" for parseLong,
        // which also throws.
        data = data.substring(0, data.length() - 4);
        return String.valueOf(Long.parseLong(data, 16)); //进行十进制转换
    }

    /**
     * SIM卡安全组件初始化(SDK已进行回调处理，调用处只需要编写具体代码即可)
     */
    private void initMobileSDK(Result mResult) {
        // Callbacks come from the SDK; only onOMAReady leads on, through openSEChannel, to the
        // caller's result.
        CMISDK.INSTANCE.initSDK(mContext).startOMA(SmartCardMode.SIM1, new OnSimConnectedListener() {
            @Override
            public void onConnected() {
                LogUtils.log(TAG, "initSDK==onConnected()");
            }

            @Override
            public void onOMAReady(SmartCardMode smartCardMode) {
                LogUtils.log(TAG, "initSDK====>>onOMAReady:" + smartCardMode.toString());
                openSEChannel(mResult);//在使用前需要打开通道
            }

            @Override
            public void onOMAReadError(SmartCardMode smartCardMode, String s) {
                LogUtils.log(TAG, "initSDK==onOMAReadError()" + smartCardMode.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        // The caller receives the mode's text, not the SDK's message s.
                        mResult.onError(smartCardMode.toString());
                    }
                });
            }
        });
    }

    /**
     * 打开通道
     */
    public void openSEChannel(Result mResult) {
        // On success the caller gets only the response's string form; no data is extracted here.
        CMISDK.INSTANCE.openSEChannel(AID, new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp cmiResp) {
                LogUtils.log(TAG, "openSEChannel====>>onErrorResp:" + cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        mResult.onError(cmiResp.toString());
                    }
                });
            }

            @Override
            public void onResp(CMIResp cmiResp) {
                LogUtils.log(TAG, "openSEChannel====>>onResq:" + cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        mResult.onSuccess(cmiResp.toString());
                    }
                });
            }
        });
    }

    /**
     * 执行命令(SDK已进行回调处理，调用处只需要编写具体代码即可)
     *
     * @param apdu
     */
    public void executeMobileSDKAPDU(final String[] apdu, Result mResult) {
        // Sends the whole command array in one call, and the SDK answers once for the batch.
        CMISDK.INSTANCE.transiveAPDU(apdu, new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp cmiResp) {
                LogUtils.log(TAG, "onErrorResp==" + cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        mResult.onError(cmiResp.toString());
                    }
                });
            }

            @Override
            public void onResp(CMIResp cmiResp) {
                LogUtils.log(TAG, cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        //0    成功
                        try {
                            if (cmiResp.getResultCode() == 0) {
                                // A data object that is not an ArrayList throws here and reaches
                                // the catch below.
                                ArrayList<String> data = (ArrayList<String>) cmiResp.getData();
                                mResult.onSuccess(new Gson().toJson(data));
                            } else {
                                mResult.onError(cmiResp.toString());
                            }
                        } catch (Exception e) {
                            mResult.onError("try catch error");
                        }
                    }
                });
            }
        });
    }


    /**
     * 关闭通道(SDK已进行回调处理，调用处只需要编写具体代码即可)
     */
    private void closeMobileSDK() {
        // No Result is taken, so the caller cannot learn whether closing worked.
        CMISDK.INSTANCE.close(new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp resp) {
                LogUtils.log(TAG, "关闭通道onErrorResp==" + resp.toString());
            }

            @Override
            public void onResp(CMIResp resp) {
                LogUtils.log(TAG, "关闭通道onResp==" + resp.toString());
            }
        });
    }

}
