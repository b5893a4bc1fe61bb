/*
 * Base Android activity that shows a Weex page loaded from an asset and, while in the foreground,
 * reads contactless cards over ISO-DEP by sending a fixed list of hex APDU commands. A subclass
 * picks the command list with setApdus, then calls the custom onCreate, which renders the page,
 * sets up foreground dispatch and processes the launching intent. Each tag intent, whether it
 * arrives at launch or through onNewIntent, goes to resolveIntent. That method checks every
 * response for a trailing 9000 status word, parses the hex fields and reports at most one outcome
 * through onNFCError or onNFCSuccess. The shared mOrder and apdus fields decide which exchange
 * runs.
 */
package com.aldatra.weex.hardware;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.jieyi.nfc.Iso7816;
import com.aldatra.weex.model.NFCRechargeInitModel;
import com.aldatra.weex.model.NFCResultInfoModel;
import com.aldatra.weex.module.R;
import com.aldatra.weex.uitil.ByteUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply onNFCError and onNFCSuccess. This class also acts as the Weex render listener
 * for its own instance.
 */
public abstract class JyNFCReadWxActivity extends AppCompatActivity implements IWXRenderListener {



    /**
     * Values for mOrder. Any other value, including the default 0, makes resolveIntent connect to
     * the card but send no commands and report nothing.
     */
    public static final int ORDER_QUERY=1;
    public static final int RECHARGE_INIT=2;
    private int mOrder;

    WXSDKInstance mWXSDKInstance;
    private ViewGroup mContainer;

    private NfcAdapter nfcAdapter;


    /**
     * Query sequence, used by index in resolveIntent: 0 must succeed first, the card number comes
     * from the response to 1, 2 gives the balance, and 3 onward are record reads that each add one
     * record until one fails.
     */
    private static final String[] queryApdus = new String[]{
            "00A4040009A00000000386980701",
            "00B0950000",
            "805C000204",
            "00B201C417",
            "00B202C417",
            "00B203C417",
            "00B204C417",
            "00B205C417",
            "00B206C417",
            "00B207C417",
            "00B208C417",
            "00B209C417",
            "00B20AC417"
    };
    /**
     * Recharge-init sequence, used by index in resolveIntent: 0 to 2 are checked only for status,
     * 3 is the password check, and 4 returns the fields of NFCRechargeInitModel.
     */
    private static final String[] rechargeInitApdus = new String[]{
            "00A4040009A00000000386980701",
            "00B0950000",
            "805C000204",
            "00200000021234",
            "805000020B0100000001620000000001"
    };


    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;

    /**
     * Defaults to the query list, so getApdus never returns null, even before setApdus runs.
     */
    private String[] apdus=queryApdus;
    private Class<? extends Activity> mSubActivityClazz;


    /**
     * Stores the order and swaps the command list; an unknown order still overwrites mOrder but
     * keeps the previous list. It must run before the custom onCreate, because onCreate calls
     * resolveIntent for the launching intent.
     */
    public void setApdus(int mOrder) {
        this.mOrder = mOrder;
        if(mOrder==ORDER_QUERY) {
            this.apdus = queryApdus;
        }else if(mOrder==RECHARGE_INIT){
            this.apdus=rechargeInitApdus;
        }
    }

    public String[] getApdus() {
        return apdus;
    }

    private PendingIntent mPendingIntent;
    /**
     * Replaces the usual onCreate entry point. Subclasses pass the asset path of the Weex bundle,
     * the activity class that tag intents go to, and optionally their own layout id, which must
     * still contain R.id.container. mSubActivityClazz is stored before initNFC because the pending
     * intent is built from it.
     */
    protected void onCreate(Bundle savedInstanceState, final String jsPath, Class<? extends Activity> mSubActivityClazz,int... layout) {
        super.onCreate(savedInstanceState);
        this.mSubActivityClazz=mSubActivityClazz;
        setContentView(layout.length>0?layout[0]: R.layout.activity_nfc);

        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);

        mContainer = (ViewGroup)findViewById(R.id.container);
        // Rendering is posted to the container so it runs after the layout is attached; the bundle
        // is read from assets, and jsPath also goes in as bundleUrl.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                Rect outRect2 = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect2);
                // 主要传递两个参数 bundleUrl和params
                HashMap<String, Object> option = new HashMap<String, Object>();
                HashMap<String, String> params = new HashMap<>();
                params.put("platform", "Android");
                option.put("params", params);
                option.put("bundleUrl", jsPath);
                // 进行渲染
                mWXSDKInstance.render("WXSample", WXFileUtils.loadAsset(jsPath, JyNFCReadWxActivity.this), option, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });

        // Both NFC setups run before resolveIntent, so a missing or disabled adapter is reported
        // first, and onNFCError may be called while the activity is still being created.
        initNFC();

        initNfcParse();
        resolveIntent(getIntent());
    }
    /**
     * 初始化NFC
     */
    private void initNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // With FLAG_ACTIVITY_SINGLE_TOP, a tag seen while the target activity is on top is
        // delivered to its onNewIntent rather than starting a new copy.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, mSubActivityClazz).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");    /* Handles all MIME based dispatches. */
        }
        catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        // Foreground dispatch matches NDEF tags of any MIME type and tags exposing NfcA; onResume
        // passes these arrays and the pending intent to enableForegroundDispatch.
        intentFiltersArray = new IntentFilter[] {ndef, };
        techListsArray = new String[][] { new String[] { NfcA.class.getName() }};
    }
    /**
     * 检查NFC是否可用
     *
     */
    private void initNfcParse() {
        // 初始化NfcAdapter
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A null adapter means the device has no NFC; onResume also checks for null before
        // enabling dispatch.
        if (nfcAdapter == null) {
            onNFCError(ERROR_NONFC);
        } else if (!nfcAdapter.isEnabled()) {
            onNFCError(ERROR_NOOPENNFC);
        }
    }

    /**
     * 需要这个来得到NFC卡信息
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }

    /**
     * 解析NFC卡
     *
     * @param intent
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        // Intents with any other action, such as a normal launch intent, are ignored without a
        // callback.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                // The MifareClassic check comes first, so a card exposing MifareClassic is
                // rejected even if it also offers ISO-DEP.
                if (MifareClassic.get(tag) != null) {
                    onNFCError(ERROR_M1);
                } else {
                    // IsoDep.get returns null for tags without ISO-DEP; such tags are reported
                    // as a read failure.
                    final IsoDep isodep = IsoDep.get(tag);
                    if (isodep == null) {
                        onNFCError("卡片读取失败");
                        return;
                    }
                    Iso7816.Tag iso7816Tag = new Iso7816.Tag(isodep);
                    iso7816Tag.connect();
                    // Any exception from transceive or from the hex parsing below, such as a
                    // response too short for substring, lands in the catch and is reported as a
                    // generic read failure.
                    try {
                        if(mOrder==ORDER_QUERY) {
                            // 获取卡信息
                            NFCResultInfoModel mNFCResultInfo = new NFCResultInfoModel();

                            String selectResponse = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[0]))).toUpperCase();
                            // Every step requires the response to end with the status word 9000;
                            // the first failure reports its own message and ends the exchange.
                            if (selectResponse.endsWith("9000")) {
                                String cardResponse = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[1]))).toUpperCase();
                                if (cardResponse.endsWith("9000")) {
                                    // 卡号：前8位原样保留，后8位由十六进制转为十进制并补足8位
                                    String num = cardResponse.substring(24, 40);
                                    // The last 8 hex chars become decimal, e.g. "0001E240" gives
                                    // "123456", padded to "00123456".
                                    String num1 = String.valueOf(Long.parseLong(num.substring(8), 16));
                                    // If the decimal form already has 8 or more digits, length is
                                    // zero or negative and nothing is padded. For example,
                                    // "FFFFFFFF" yields "4294967295", which gives a card number of
                                    // 18 characters.
                                    int length = 8 - num1.length();
                                    for (int i = 0; i < length; i++) {
                                        num1 = "0" + num1;
                                    }
                                    num = num.substring(0, 8) + num1;
                                    mNFCResultInfo.setCardNo(num);
                                    //卡余额
                                    String balanceResponse = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[2]))).toUpperCase();
                                    if (balanceResponse.endsWith("9000")) {
                                        // The balance is every hex character before the
                                        // four-character status word; for example, "000003E89000"
                                        // gives "1000".
                                        String balance = String.valueOf(Long.parseLong(balanceResponse.substring(0, balanceResponse.length() - 4), 16));
                                        mNFCResultInfo.setBalance(balance);
                                        // 交易记录，读到失败的记录为止
                                        List<NFCResultInfoModel.Record> recordList = new ArrayList<>();
                                        // Reads stop at the first non-9000 response, so later
                                        // commands in the list are never sent once one record read
                                        // fails.
                                        for (int i = 3; i < apdus.length; i++) {
                                            String rechargeResponse = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[i]))).toUpperCase();
                                            if (!rechargeResponse.endsWith("9000")) {
                                                break;
                                            }
                                            NFCResultInfoModel.Record mRecord = new NFCResultInfoModel.Record();

                                            // The serial is the first 4 hex characters in decimal,
                                            // zero-padded to 6 digits; for example, "000A" gives
                                            // "000010".
                                            String txSn = String.valueOf(Integer.parseInt(rechargeResponse.substring(0, 4), 16));
                                            int txSnLength = 6 - txSn.length();
                                            for (int j = 0; j < txSnLength; j++) {
                                                txSn = "0" + txSn;
                                            }
                                            // The amount is hex characters 10 to 17 as decimal;
                                            // for example, "00000064" gives "100". A value above
                                            // 7FFFFFFF overflows Integer.parseInt and makes the
                                            // whole read fail in the catch block.
                                            String txMoney = String.valueOf(Integer.parseInt(rechargeResponse.substring(10, 18), 16));
                                            String txType = rechargeResponse.substring(18, 20);
                                            if (txType.equals("02")) {
                                                txType = "充值";
                                            } else if (txType.equals("06") || txType.equals("09")) {
                                                txType = "消费";
                                            } else {
                                                txType = "其他";
                                            }
                                            // Date and time are copied as raw hex digits, 8 and 6
                                            // characters, and joined into one 14-character string
                                            // with no separators.
                                            String txYmd = rechargeResponse.substring(32, 40);
                                            String txHms = rechargeResponse.substring(40, 46);
                                            mRecord.setSerial(txSn);
                                            mRecord.setMoney(txMoney);
                                            mRecord.setTime(txYmd + txHms);
                                            mRecord.setType(txType);
                                            recordList.add(mRecord);
                                        }

                                        mNFCResultInfo.setRecordList(recordList);
                                        // For a query, the success result is an NFCResultInfoModel
                                        // holding the card number, the balance and a record list
                                        // that may be empty.
                                        onNFCSuccess(mNFCResultInfo);
                                    } else {
                                        onNFCError("卡余额读取失败");
                                    }
                                } else {
                                    onNFCError("卡片信息读取失败");
                                }
                            } else {
                                onNFCError("卡片读取失败");
                            }
                        }else if(mOrder==RECHARGE_INIT){
                            String selectResponse = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[0]))).toUpperCase();
                            if (selectResponse.endsWith("9000")) {
                                String cardResponse = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[1]))).toUpperCase();
                                if (cardResponse.endsWith("9000")) {
                                    // In this sequence the responses to commands 1 and 2 are
                                    // checked only for status; their data is not used.
                                    String balanceResponse = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[2]))).toUpperCase();
                                    if (balanceResponse.endsWith("9000")) {
                                        // 口令校验
                                        String rechargeRsponse = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[3]))).toUpperCase();
                                        if(rechargeRsponse.endsWith("9000")) {
                                            // 充值初始化
                                            String rechargeReponseTwo = ByteUtils.bytesToHexString(isodep.transceive(ByteUtils.hexStringToBytes(apdus[4]))).toUpperCase();
                                            if(rechargeReponseTwo.endsWith("9000")) {
                                                // Layout of the final response: characters 0–7 hold
                                                // the balance before recharge, 8–11 the serial,
                                                // 12–15 are skipped, 16–23 hold the random code and
                                                // 24–31 hold mac1. Unlike the query path, the serial
                                                // here is not zero-padded, so "000A" gives "10".
                                                String beforeBalance = String.valueOf(Integer.parseInt(rechargeReponseTwo.substring(0, 8), 16));
                                                String txSn =String.valueOf(Integer.parseInt(rechargeReponseTwo.substring(8, 12), 16));
                                                String randomCode  =  rechargeReponseTwo.substring(16, 24);
                                                String mac1 = rechargeReponseTwo.substring(24, 32);
                                                onNFCSuccess( new NFCRechargeInitModel(beforeBalance,txSn,randomCode,"620000000001",mac1 ));
                                            } else {
                                                onNFCError("卡片充值初始化失败");
                                            }
                                        } else {
                                            onNFCError("卡片充值初始化失败");
                                        }
                                    } else {
                                        onNFCError("卡余额读取失败");
                                    }
                                } else {
                                    onNFCError("卡片信息读取失败");
                                }
                            } else {
                                onNFCError("卡片读取失败");
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        onNFCError("卡片读取失败");
                    }

                }

            } else {
                // Reached when a tag intent carries no EXTRA_TAG.
                onNFCError(ERROR_NOINFO);
            }
        }
    }

    /**
     * 错误信息
     */
    private static final String ERROR_NOINFO = "读取卡信息为空!";
    private static final String ERROR_NONFC = "您的手机不支持NFC!";
    private static final String ERROR_NOOPENNFC = "请打开NFC功能!";
    private static final String ERROR_M1 = "M1卡不支持!";

    /**
     * Called synchronously from the NFC setup and from resolveIntent with a user-facing message.
     */
    protected abstract void onNFCError(String errorMsg);

    /**
     * Receives an NFCResultInfoModel for ORDER_QUERY or an NFCRechargeInitModel for RECHARGE_INIT,
     * so subclasses must cast according to the order they set.
     */
    protected abstract void onNFCSuccess(Object result);
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Swaps the whole content view, including the layout set in onCreate, for the Weex root
        // view.
        setContentView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Render errors are only printed to standard output; they never reach onNFCError.
        System.out.println("errCode:"+errCode);
        System.out.println("msg:"+msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null guard matters when a subclass did not go through the custom onCreate, which is
        // the only place the Weex instance is created.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
        // Dispatch is enabled on each resume so that tag intents reach this activity ahead of
        // other apps while it is visible.
        if(nfcAdapter != null) {
            /* Restart foreground dispatch. */
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, intentFiltersArray, techListsArray);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to Weex so the rendered page follows the activity lifecycle.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop to Weex, guarded the same way as onResume.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction so the Weex instance can release its page.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

}
