/*
 * Shows a "hold the card near the phone" countdown dialog and waits up to 120 seconds for an NFC
 * tag. The tag comes either from the launching intent or, through foreground dispatch, from
 * onNewIntent. When an IsoDep tag arrives, the code connects to it and stores it in
 * SampleApplicationLike. It then reads card number, balance and transaction records through
 * CardUtil and passes them as JSON to SampleApplicationLike.mJSCallback. The shared timer and
 * dialog are torn down when a tag arrives, at timeout, or when the dialog is dismissed, and each
 * of these paths finishes the activity.
 */
package com.aldatra.weex.yktApp;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.jieyi.nfc.Iso7816;
import com.aldatra.helper.card.impl.NFCCardHelper;
import com.aldatra.weex.card.CardInfo;
import com.aldatra.weex.card.CardUtil;
import com.aldatra.weex.model.NFCResultInfoModel;
import com.aldatra.weex.uitil.ByteUtils;
import com.aldatra.weex.views.JyAbsWxActivity;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.module.NavigatorActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NFCReadWxActivity extends JyAbsWxActivity {

    /**
     * Weex bundle that the base class loads for this screen.
     */
    private static final String mJSPath = "weex/js/nfcRead.js";
    private NfcAdapter nfcAdapter;
    private CardUtil cardUtil;
    private CardInfo cardInfo;
    private PendingIntent mPendingIntent;
    /**
     * Passed to enableForegroundDispatch in onResume: the tech list matches NfcA tags, and the
     * filter matches NDEF tags of any MIME type.
     */
    private String[][] techListsArray;
    private IntentFilter[] intentFiltersArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath, this);
        NavigatorActivityManager.addActivity("NFCReadWxActivity", this);
        initNFC();
        initNfcParse();
        showDownloadingDialog();
        // Ticks every 1000 ms starting now. It must exist before resolveIntent runs, because
        // resolveIntent cancels it when the launching intent already carries a tag.
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
        resolveIntent(getIntent());
    }

    Timer timer;
    /**
     * Seconds left. The first tick, at 0 ms, drops it to 119, so it reaches 0 on the 120th tick,
     * about 119 seconds after start.
     */
    int count = 120;
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Ticks run on the timer's own thread, so the count and the dialog are changed only on
            // the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    count--;
                    if (count > 0) {
                        if (downLoadingDialog != null) {
                            downLoadingDialog.setMessage("请靠卡，" + count + "秒后退出");
                        }
                    } else {
                        // Timeout path: close the dialog, stop ticking and leave the screen.
                        dismissDownloadingDialog();
                        timer.cancel();
                        finish();
                    }
                }
            });
        }
    };

    private void initNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Targets this activity with SINGLE_TOP, so a tag found while it is in front comes back
        // through onNewIntent rather than starting a new instance.
        mPendingIntent = PendingIntent.getActivity(
                NFCReadWxActivity.this,
                0,
                new Intent(this, NFCReadWxActivity.class).addFlags
                        (Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0
        );
        IntentFilter mft = new IntentFilter(NfcAdapter.
                ACTION_NDEF_DISCOVERED);
        try {
            mft.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        intentFiltersArray = new IntentFilter[]{mft};
        techListsArray = new String[][]{new String[]{NfcA.class.
                getName()}};
    }

    /**
     * 初始化NFC基本配置
     */
    private void initNfcParse() {
        // Fetches the adapter again. A device without NFC finishes here; a disabled adapter opens
        // NFC settings while this screen keeps counting down.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        //判断是否支持NFC功能
        if (null == nfcAdapter) {
            Toast.makeText(this, "您的手机不支持NFC功能", Toast.LENGTH_SHORT).show();
            finish();
        } else if (!nfcAdapter.isEnabled()) {
            //判断是否打开了NFC功能
            Toast.makeText(this, "请打开NFC功能", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags from foreground dispatch arrive here while the activity is resumed.
        resolveIntent(intent);
    }

    /**
     * 读取卡片信息和交易记录，并把结果回传给JS
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        // Intents with other actions, such as a plain launch, are ignored and the countdown
        // continues.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                // Dismissing also fires the dialog's dismiss listener, which cancels the timer and
                // finishes the activity once this read is done.
                dismissDownloadingDialog();
                timer.cancel();
                IsoDep mIsoDep = null;
                try {
                    mIsoDep = IsoDep.get(tag);
                    // A tag without IsoDep support returns here, and no result is sent to JS.
                    if (mIsoDep == null) {
                        return;
                    }
                    Iso7816.Tag mtag = new Iso7816.Tag(mIsoDep);
                    mtag.connect();
                    // Kept in a static field so other code can reach the connected IsoDep;
                    // NFCCardHelper wraps it for CardUtil's reads.
                    SampleApplicationLike.isoDep = mIsoDep;
                    cardUtil = new CardUtil(new NFCCardHelper(SampleApplicationLike.isoDep));
                    NFCResultInfoModel nfcResultInfoModel = new NFCResultInfoModel();
                    // JS is called back only when both the card-info read and the records read
                    // succeed.
                    if (cardUtil.readCardInfo()) {
                        // Historical bytes as upper-case hex, trimmed to the last 16 characters. A
                        // 20-character string keeps characters 4–19, and one of 16 or fewer is
                        // kept whole; the result is only logged.
                        String ats = ByteUtils.bytesToHexString(mIsoDep.getHistoricalBytes()).toUpperCase();
                        String subAts;
                        if (ats.length() > 16) {
                            subAts = ats.substring(ats.length() - 16, ats.length());
                        } else {
                            subAts = ats;
                        }
                        LogUtils.log("ats====", subAts);

                        cardInfo = cardUtil.getCardInfo();
                        Log.e("测试读卡==getCardNo==", cardInfo.getCardNo());
                        Log.e("测试读卡==getCardBal==", cardInfo.getCardBal());

                        nfcResultInfoModel.setCardNo(cardInfo.getCardNo());
                        nfcResultInfoModel.setBalance(cardInfo.getCardBal());
                        if (cardUtil.readCardRecords()) {
                            LinkedHashMap<String, String> recordsMap = null;
                            cardInfo = cardUtil.getCardInfo();
                            recordsMap = cardInfo.getRecordsMap();
                            List<NFCResultInfoModel.Record> records = new ArrayList<>();
                            // Walks the records in map order. Each value is a hex string whose
                            // fixed character ranges give the serial, amount, type and time.
                            Iterator<String> keySetIterator = recordsMap.keySet().iterator();
                            while (keySetIterator.hasNext()) {
                                try {
                                    String key = keySetIterator.next();
                                    String value = recordsMap.get(key);
                                    System.out.println("[" + key + "]:[" + value + "]");
                                    NFCResultInfoModel.Record record = new NFCResultInfoModel.Record();
                                    // The first 4 hex characters give the serial, zero-padded to 6
                                    // digits: "00FF" gives 255, then "000255".
                                    String number = String.valueOf(Integer.parseInt(value.substring(0, 4), 16));
                                    int length = 6 - number.length();
                                    for (int i = 0; i < length; i++) {
                                        number = "0" + number;
                                    }
                                    // Characters 10–17 are parsed from hex into a decimal string,
                                    // e.g. "000003E8" gives "1000". A value above 7FFFFFFF makes
                                    // parseInt throw, and the inner catch drops that record.
                                    String money = String.valueOf(Integer.parseInt(value.substring(10, 18), 16));

                                    String cpuType = value.substring(18, 20);
                                    String type;
                                    // Code "02" is labelled 充值, and "06" or "09" is labelled 消费;
                                    // any other code skips the record through continue.
                                    if (cpuType.equals("02")) {//充值
                                        type = "充值";
                                    } else if (cpuType.equals("06") || cpuType.equals("09")) {
                                        type = "消费";
                                    } else {
                                        continue;
                                    }
                                    // Characters 32–39 and 40–45 are joined into one 14-character
                                    // time string.
                                    String statime = value.substring(32, 40);
                                    String endtime = value.substring(40, 46);
                                    record.setSerial(number);
                                    record.setMoney(money);
                                    record.setTime(statime + endtime);
                                    record.setType(type);
                                    records.add(record);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            nfcResultInfoModel.setRecordList(records);
                            // The same fixed value is sent with every result.
                            nfcResultInfoModel.setConvkey("FFFFFFFFFFFF");
                            String jsonString = JSON.toJSONString(nfcResultInfoModel);
                            // Delivers the JSON through the callback held statically in
                            // SampleApplicationLike.
                            SampleApplicationLike.mJSCallback.invoke(jsonString);
                        }
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 一旦截获NFC消息，就会通过PendingIntent调用窗口
         */
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent,
                    intentFiltersArray, techListsArray);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Shared countdown dialog. It is set to null on dismissal, so every user checks it for null
     * first.
     */
    ProgressDialog downLoadingDialog;

    private void showDownloadingDialog() {
        // Created only once. Its dismiss listener makes any dismissal (back key, timeout or a tag
        // read) stop the timer and finish the activity.
        if (downLoadingDialog == null) {
            downLoadingDialog = new ProgressDialog(this, R.style.updateDialog);
            downLoadingDialog.setMessage("请靠卡，" + count + "秒后退出");
             // Outside taps leave the dialog open while the countdown runs.
             downLoadingDialog.setCanceledOnTouchOutside(false);
            downLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This nested call does nothing once the field has been cleared.
                    dismissDownloadingDialog();
                    timer.cancel();
                    finish();
                }
            });
        }
        downLoadingDialog.show();
    }

    /**
     * 关闭靠卡等待弹框
     */
    private void dismissDownloadingDialog() {
        // Clears the reference after dismissing so repeated calls do nothing; any exception from
        // dismiss is swallowed.
        try {
            if (downLoadingDialog != null) {
                downLoadingDialog.dismiss();
                downLoadingDialog = null;
            }
        } catch (Exception e) {

        }
    }
}
