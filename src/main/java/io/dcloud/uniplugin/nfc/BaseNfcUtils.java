/*
 * Talks to a SIM-based smart card through the CMISDK singleton and decodes the hex it returns.
 * initSDK, executeAPDU, getCardInfo and closeSDK each take an sdktype and act only for "1", doing
 * nothing otherwise. initSDK chains OMA startup into openSEChannel, so its success callback comes
 * from the channel response. Every Result callback here is delivered through
 * MainHandlerUtils.backMian, while closing only logs. analysisCardinfo and getBalance turn
 * response hex into a CardInfoBean and a decimal balance.
 */
package io.dcloud.uniplugin.nfc;

import android.content.Context;

import com.mellebex.cmisdk.core.CMIHandler;
import com.mellebex.cmisdk.core.CMIResp;
import com.mellebex.cmisdk.core.CMISDK;
import com.mellebex.cmisdk.core.SmartCardMode;
import com.mellebex.cmisdk.smartcard.OnSimConnectedListener;
import com.google.gson.Gson;

import com.aldatra.weex.yktApp.bean.CardInfoBean;
import io.dcloud.uniplugin.inter.Inter;
import io.dcloud.uniplugin.utils.LogUtils;
import io.dcloud.uniplugin.utils.MainHandlerUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;

import java.util.ArrayList;

/**
 * 卡片交互方法
 */
public class BaseNfcUtils {

    public static final String TAG = "BaseNfcUtils====>>";

    /**
     * Hex application identifier opened by openSEChannel. The field is public and non-final, so
     * changing it affects later openings.
     */
    public static String AID = "454445502E5359532E4444463031";//AID

    /**
     * Labels the mobile SDK type, but the switches compare against the literal "1" rather than
     * this field.
     */
    public static String MOBILESDK = "1";  //1 移动sdk


    public Context mContext;

    public BaseNfcUtils(Context context) {
        mContext = context;
    }

    public void initSDK(String sdktype, Result mResult) {
        // A String switch throws NullPointerException on a null sdktype. Any unmatched type
        // returns without ever calling mResult.
        switch (sdktype) {
            case "1":
                //加载移动SDK
                initMobileSDK(mResult);
                break;
        }
    }

    public void executeAPDU(String sdktype, String[] apdu, io.dcloud.uniplugin.nfc.BaseNfcUtils.Result mResult) {
        switch (sdktype) {
            case "1":
                //移动sdk执行apdu
                executeMobileSDKAPDU(apdu, mResult);
                break;
        }
    }

    public void closeSDK(String sdktype) {
        switch (sdktype) {
            case "1":
                closeMobileSDK();
                break;
        }
    }

    /**
     * 获取卡基础信息
     */
    public void getCardInfo(String sdktype, io.dcloud.uniplugin.nfc.BaseNfcUtils.Result mResult) {
        switch (sdktype) {
            case "1":
                //选择目录、读取余额、读取卡信息文件
                String[] apdu = new String[]{"00A40000023F01", "805C000204", "00b0950000"};
                // Goes through executeMobileSDKAPDU, so the callback receives the same JSON list
                // form as executeAPDU.
                executeMobileSDKAPDU(apdu, mResult);
                break;
        }
    }

    /**
     * 解析卡信息
     */
    public CardInfoBean analysisCardinfo(String carinfo) {
        // Reads fixed character offsets, so carinfo must be at least 60 characters long or
        // substring throws.
        CardInfoBean bean = new CardInfoBean();

        int subStart = 24;
        int subEnd = 32;
        // Characters 24 to 31 are kept unchanged as the card-number prefix.
        String sncardid = carinfo.substring(subStart, subEnd);

        int subStart1 = 32;
        int subEnd1 = 40;
        // Characters 32 to 39 are parsed as hex. For example, 0001E240 gives 123456, which is
        // padded to 00123456 and appended to the prefix.
        String cardid = carinfo.substring(subStart1, subEnd1);

        //卡号 = 前缀 + 十六进制卡号转十进制并左补0至8位
        bean.cardNo = sncardid + StringUtils.flushLeft('0', 8L, String.valueOf(Long.parseLong(cardid, 16)));
        //卡类型
        int subStart4 = 56;
        int subEnd4 = 60;
        // cardType is characters 56 to 59. Validity (48 to 55), enable time (40 to 47) and the
        // enable flag (16 to 17) are also stored as raw text.
        bean.cardType = carinfo.substring(subStart4, subEnd4);


        //卡有效期
        int subStart6 = 48;
        int subEnd6 = 56;
        String vaildstarttime = carinfo.substring(subStart6, subEnd6);

        bean.cardValidity = vaildstarttime;


        //启用时间
        int subStart8 = 40;
        int subEnd8 = 48;
        String enabletime = carinfo.substring(subStart8, subEnd8);

        bean.enableTime = enabletime;

        //卡启用状态
        int subStart10 = 16;
        int subEnd10 = 18;
        bean.isEnable = carinfo.substring(subStart10, subEnd10);

        return bean;
    }


    /**
     * 解析卡余额
     */
    public String getBalance(String balance_hex) {

        //去掉末尾4位状态码
        int subStart = 0;
        // Requires at least 4 characters. For example, 000003E89000 drops 9000 and 000003E8
        // becomes 1000. Exactly 4 characters leaves an empty string, which parseLong rejects.
        int subEnd = balance_hex.length() - 4;
        String balance16 = balance_hex.substring(subStart, subEnd);
        return String.valueOf(Long.parseLong(balance16, 16));
    }


    /*************************************************************************   卡交互方法   *************************************************************************/

    /**
     * 加载移动sdk
     */
    private void initMobileSDK(final io.dcloud.uniplugin.nfc.BaseNfcUtils.Result mResult) {
        // Startup reports asynchronously. Only onOMAReady moves on to openSEChannel, whose outcome
        // becomes mResult's outcome.
        CMISDK.INSTANCE.initSDK(mContext).startOMA(SmartCardMode.SIM1, new OnSimConnectedListener() {
            @Override
            public void onConnected() {
                // Only logs, and no result is delivered from this callback.
                LogUtils.e(TAG, "initSDK==onConnected()");
            }

            @Override
            public void onOMAReady(SmartCardMode smartCardMode) {
                LogUtils.e(TAG, "initSDK====>>onOMAReady:" + smartCardMode.toString());
                //加载sdk成功,打开SE通道
                openSEChannel(mResult);
            }

            @Override
            public void onOMAReadError(SmartCardMode smartCardMode, String s) {
                LogUtils.e(TAG, "initSDK==onOMAReadError()" + smartCardMode.toString());
                // The error passed on is the card mode's text, not the SDK message s.
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        mResult.onError(smartCardMode.toString());
                    }
                });
            }
        });
    }

    /**
     * 按AID打开SE通道
     */
    public void openSEChannel(final io.dcloud.uniplugin.nfc.BaseNfcUtils.Result mResult) {
        // Both outcomes forward the response's toString text rather than parsed data.
        CMISDK.INSTANCE.openSEChannel(BaseNfcUtils.AID, new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp cmiResp) {
                LogUtils.e(TAG, "openSEChannel====>>onErrorResp:" + cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        mResult.onError(cmiResp.toString());
                    }
                });
            }

            @Override
            public void onResp(CMIResp cmiResp) {
                LogUtils.e(TAG, "openSEChannel====>>onResq:" + cmiResp.toString());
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
     * 执行APDU
     */
    public void executeMobileSDKAPDU(String[] apduCommand, final io.dcloud.uniplugin.nfc.BaseNfcUtils.Result mResult) {
        // Sends the whole command array in one transiveAPDU call.
        CMISDK.INSTANCE.transiveAPDU(apduCommand, new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp cmiResp) {
                LogUtils.e(TAG, "onErrorResp==" + cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        mResult.onError(cmiResp.toString());
                    }
                });
            }

            @Override
            public void onResp(final CMIResp cmiResp) {
                LogUtils.e(TAG, cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        // A normal response can still fail: a nonzero result code goes to onError.
                        // Data is cast to a list and returned as a JSON array string. Any
                        // exception, such as a failed cast, becomes a fixed error message.
                        try {
                            //0:成功 其他失败
                            if (cmiResp.getResultCode() == 0) {
                                ArrayList data = (ArrayList) cmiResp.getData();//apdu返回参数List集合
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
     * 关闭sdk
     */
    private void closeMobileSDK() {
        // The close outcome is only logged, so callers of closeSDK get no notification either way.
        CMISDK.INSTANCE.close(new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp cmiResp) {
                LogUtils.e(TAG, "关闭通道onErrorResp==" + cmiResp.toString());
            }

            @Override
            public void onResp(CMIResp cmiResp) {
                LogUtils.e(TAG, "关闭通道onResp==" + cmiResp.toString());
            }
        });
    }


    /**
     * 回调
     */
    public interface Result {
        /**
         * Receives either a JSON list of APDU responses or a toString of the SDK response,
         * depending on which method called it.
         */
        public void onSuccess(String data);

        public void onError(String error);
    }


}
