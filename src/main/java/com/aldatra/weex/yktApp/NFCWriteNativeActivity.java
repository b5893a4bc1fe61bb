/*
 * Runs a contactless card top-up. It reads the order amount and card number from the metaData JSON
 * extra, then polls the order status every 8 seconds until the server reports the expected state.
 * After that it drives an ISO 7816 APDU exchange with the tapped card. A tap flows through
 * resolveIntent (select, read number and balance, PIN check, load init), then validMAC1 (the
 * server returns date, time and MAC2 for the load command). Next come uploadRechargeResult
 * (reports the TAC), lastAttachedApdus (record update) and readCardInfo, which passes the final
 * card state to the JS callback. The isodep field, the APDU arrays and uploadComplete carry state
 * between these steps, so the steps must run in this order against the same tapped card.
 */
package com.aldatra.weex.yktApp;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.jieyi.nfc.Iso7816;
import com.aldatra.weex.model.NFCRechargeInitModel;
import com.aldatra.weex.model.NFCResultInfoModel;
import com.aldatra.weex.uitil.NetworkTools;
import com.aldatra.weex.uitil.ByteUtils;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.module.NavigatorActivityManager;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clicks are handled only for the back area. Tag events reach this instance through onNewIntent
 * because initNFC builds a SINGLE_TOP pending intent aimed at this same activity.
 */
public class NFCWriteNativeActivity extends AppCompatActivity implements View.OnClickListener {
    TextView mNFCTip1, mNFCTip2;
    /**
     * These codes are routed through onNFCError: the first three close the activity, while the
     * last two only show a toast so the user can tap again.
     */
    private static final int ERROR_NONFC = 100000;          //不支持NFC
    private static final int ERROR_NOOPENNFC = 100001;      //没打开NFC
    private static final int ERROR_M1 = 100002;             //M1卡不支持
    private static final int ERROR_RECARD = 100003;             //需要重新靠卡
    private static final int ERROR_DIFF_CARD = 100004;      //充值时不是同一张卡
    /**
     * Ordered amount as parsed from txnamt; validMAC1 compares it with the balance change after
     * the load.
     */
    private int moneyCent;

    private PendingIntent mPendingIntent;
    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;
    String metaData;
    private String dataCardNo;//充值卡16位卡号

    /**
     * Sent in this order on every tap, and resolveIntent reads the responses by these indexes.
     * Index 4 gets the 8-hex-digit amount and the terminal id appended once in onCreate.
     */
    String[] rechargeApdus = new String[]{
            "00A4040009A00000000386980701",
            "00B0950000",//获取卡号
            "805C000204",//获取余额
            "00200000021234",//校验PIN
            "805000020B01",};//圈存初始化

    /**
     * Load command header plus balance query. validMAC1 rebuilds index 0 from its first 10 hex
     * characters before appending server data.
     */
    String[] writeApdus = new String[]{"805200000B","805C000204"};
    private String afterRechargeTac, afterRechargeMoney;
    private int beforeMoney;
    /**
     * Template for the post-load exchange. lastAttachedApdus works on a clone, so the PIN and
     * appended record data never stay in this field.
     */
    String[] attachedApdus = new String[]{
                "00B201C417",
                "0020000106",
                "00E200DC1F",
    };

    Timer mStateTimer;

    LinearLayout mLoadingView;
    TextView mLoadingText;
    LinearLayout mBackLay;

    /**
     * Terminal id appended to the load-init command and also sent to the server as PosId in the
     * init model.
     */
    private String mPosid = "620000000001";
    IsoDep isodep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_write);
        NavigatorActivityManager.addActivity("NativeWriteCardActivity", this);
        metaData = getIntent().getStringExtra("metaData");
        JSONObject metaJObj = JSONObject.parseObject(metaData);
        String moneyHex = metaJObj.getString("txnamt");
        dataCardNo = metaJObj.getString("acqpan");
        // txnamt is parsed as a decimal integer and re-encoded as hex, left-padded to 8 digits.
        // For example, "1000" becomes "3e8" (lowercase from toHexString) and then "000003e8".
        moneyCent = Integer.parseInt(moneyHex);
        moneyHex = Integer.toHexString(moneyCent);
        int strLength = moneyHex.length();
        for (int i = 0; i < 8 - strLength; i++) {
            moneyHex = "0" + moneyHex;
        }
        System.out.println(")-->" + "金额:" + moneyHex);
        // Runs once per activity instance, so the init command is its header followed by the
        // padded amount and then the terminal id.
        rechargeApdus[4] = rechargeApdus[4] + moneyHex + mPosid;

        mBackLay = (LinearLayout) findViewById(R.id.back_lay);
        mBackLay.setOnClickListener(this);

        mLoadingView = (LinearLayout) findViewById(R.id.loading_view);
        mLoadingText = (TextView) findViewById(R.id.loading_text);

        mNFCTip1 = (TextView) findViewById(R.id.nfc_tip1);
        mNFCTip2 = (TextView) findViewById(R.id.nfc_tip2);
        mStateTimer = new Timer();
        // The task runs on the timer's own thread immediately and then every 8000 ms. It only
        // posts message 1, so the network poll is started from the handler's thread.
        mStateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("--->"+System.currentTimeMillis());
                handler.sendEmptyMessage(1);
            }
        }, 0, 8000);

        initNFC();
        initNfcParse();
        // The launching intent goes through the same path, so a tap that opened the activity is
        // handled; any other action is ignored.
        resolveIntent(getIntent());
    }

    private void initNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Every tag discovered while in the foreground is redelivered to this activity. SINGLE_TOP
        // makes it arrive in onNewIntent instead of creating a new instance.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NFCWriteNativeActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter mIntentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            mIntentFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        intentFiltersArray = new IntentFilter[]{mIntentFilter,};
        // Technology dispatch is limited to NfcA tags.
        techListsArray = new String[][]{new String[]{NfcA.class.getName()}};
    }

    private void initNfcParse() {
        // If the adapter is missing or disabled, onNFCError finishes the activity. onResume then
        // skips foreground dispatch while nfcAdapter is null.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            onNFCError(ERROR_NONFC);
            return;
        } else if (!nfcAdapter.isEnabled()) {
            onNFCError(ERROR_NOOPENNFC);
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }

    private NfcAdapter nfcAdapter;

    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        // All three NFC discovery actions are treated alike; only the tag extra matters.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                ||NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
        ) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                // The MIFARE Classic check comes first, so such a tag is rejected even if it also
                // exposes IsoDep.
                if (MifareClassic.get(tag) != null) {//M1卡
                    onNFCError(ERROR_M1);
                    return;
                }
                // Kept in a field because validMAC1, lastAttachedApdus and readCardInfo keep
                // talking to this same tag after the network calls return.
                isodep = IsoDep.get(tag);
                if (isodep == null) {
                    onNFCError(ERROR_RECARD);
                    return;
                }
                Iso7816.Tag iso7816Tag = new Iso7816.Tag(isodep);
                iso7816Tag.connect();
                try {
                    // executeApdu throws on the first response that is not 9000, which skips the
                    // remaining commands and lands in the catch below.
                    String[] resApdu = new String[rechargeApdus.length];
                    for (int i = 0; i < rechargeApdus.length; i++) {
                        String apdu = rechargeApdus[i];
                        String res = executeApdu(isodep, apdu);
                        resApdu[i] = res;
                    }
                    // Characters 24 to 40 of the read response are the 16 hex digits compared as
                    // the card number. The raw form is kept in sourceCardNo for generate12PIN.
                    String cardNo = resApdu[1].substring(24, 40);
                    sourceCardNo = cardNo;
                    // The first 8 hex digits are kept as they are, and the last 8 are turned into
                    // decimal and zero-padded to 8 digits. For example, "000004D2" becomes 1234
                    // and then "00001234". Longer decimal values are left unpadded.
                    String cardIdTail = String.valueOf(Long.parseLong(cardNo.substring(8), 16));
                    int reduceLength = 8 - cardIdTail.length();
                    for (int i = 0; i < reduceLength; i++) {
                        cardIdTail = "0" + cardIdTail;
                    }
                    cardNo = cardNo.substring(0, 8) + cardIdTail;
                    System.out.println("---->" + cardNo);
                    // The card must match the acqpan captured when the order was placed, otherwise
                    // the user is asked to keep the same card.
                    if (!cardNo.equals(dataCardNo)) {//如果和下单时靠的不是同一张卡
                        onNFCError(ERROR_DIFF_CARD);
                        return;
                    }
                    // The status word is stripped and the rest is read as hex. For example,
                    // "000003E89000" gives "000003E8", which is 1000.
                    beforeMoney = Integer.parseInt(resApdu[2].substring(0, resApdu[2].length() - 4), 16);
                    // The load-init response is split by position: balance in characters 0 to 8,
                    // counter in 8 to 12, random in 16 to 24 and MAC1 in 24 to 32. Characters 12
                    // to 16 are not used.
                    String beforeBalance = String.valueOf(Integer.parseInt(resApdu[4].substring(0, 8), 16));
                    String cardCounter = String.valueOf(Integer.parseInt(resApdu[4].substring(8, 12), 16));
                    String cardRandom = resApdu[4].substring(16, 24);
                    String PosId = mPosid;
                    String mac1 = resApdu[4].substring(24, 32);
                    NFCRechargeInitModel rechargeInitModel = new NFCRechargeInitModel(beforeBalance, cardCounter, cardRandom, PosId, mac1);
                    validMAC1(rechargeInitModel);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failed APDU, short response or parse error ends here. The activity stays
                    // open for another tap.
                    onNFCError(ERROR_RECARD);
                }
            }
        }
    }

    private String executeApdu(IsoDep isodep, String apdu) throws Exception {
        byte[] bytes = isodep.transceive(ByteUtils.hexStringToBytes(apdu));
        String s = ByteUtils.bytesToHexString(bytes).toUpperCase();
        // In ISO 7816, the trailing status word 9000 means success. Every other status becomes an
        // exception for the caller's catch.
        if (!s.endsWith("9000")) {
            throw new RuntimeException();
        }
        return s;
    }

    private void onNFCError(int errorType) {
        switch (errorType) {
            case ERROR_NONFC:
                Toast.makeText(this, "您的手机不支持NFC功能", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case ERROR_NOOPENNFC:
                Toast.makeText(this, "请打开NFC功能", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case ERROR_M1:
                Toast.makeText(this, "M1卡不支持", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case ERROR_RECARD:
                Toast.makeText(this, "请重新靠卡", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_DIFF_CARD:
                Toast.makeText(this, "充值时请勿变换卡片", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void onNFCSuccess() {
        Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
        readCardInfo();
    }

    private void repeatLoadOrderState(){
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("jsonStr",metaData);
            System.out.println("---->" + requestParams.toString());
            // Sends the original metaData unchanged on every poll.
            NetworkTools.netPost(this, "http://app.example:52001/gateway/api/order_result_query", requestParams, new NetworkTools.NetResult() {
                @Override
                public void onSuccess(String response, int statusCode, Header[] headers, String response_status) {
                    JSONObject resJobj= JSONObject.parseObject(response_status);
                    String state = resJobj.getString("state");
                    String paystate = resJobj.getString("paystate");
                    // Only when state is "1" and paystate is "3" does polling stop and the tap
                    // prompt appear. Any other reply keeps the timer running.
                    if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(paystate) && state.equals("1") && paystate.equals("3")) {
                        mStateTimer.cancel();
                        mNFCTip1.setVisibility(View.VISIBLE);
                        mNFCTip2.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);
                        Toast.makeText(NFCWriteNativeActivity.this,"请将卡片重新靠置手机背面NFC感应区",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void showError(String statusCode, String error) {
                    Toast.makeText(NFCWriteNativeActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the looper of the thread that builds the activity. Every message, whatever its
     * what value, triggers one status poll.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            repeatLoadOrderState();
        }
    };

    private void validMAC1(NFCRechargeInitModel rechargeInitModel) {
        mLoadingText.setText("正在进行卡片验证");
        mLoadingView.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        JSONObject metaJObj = JSONObject.parseObject(metaData);
        // The init model is embedded as a JSON string inside the order JSON, not as a nested
        // object.
        metaJObj.put("txnspec", JSON.toJSONString(rechargeInitModel));
        // Kept so uploadRechargeResult can add the TAC to the same txnspec and resend the whole
        // order.
        uploadComplete = metaJObj;
        requestParams.put("jsonStr", uploadComplete.toJSONString());
        NetworkTools.netPost(this, "http://app.example:52001/gateway/api/order_recharge_request", requestParams, new NetworkTools.NetResult() {
            @Override
            public void onSuccess(String response, int statusCode, Header[] headers, String response_status) {
                try {
                    mLoadingText.setText("充卡中，请勿移动卡片");
                    JSONObject resJobj = JSONObject.parseObject(response_status);
                    // txnspec in the reply is itself a JSON string, so it is parsed a second time.
                    String txnspecStr = resJobj.getString("txnspec");
                    JSONObject txnspecJobj = JSONObject.parseObject(txnspecStr);
                    String txndate = txnspecJobj.getString("txndate");
                    String txntime = txnspecJobj.getString("txntime");
                    String mac2 = txnspecJobj.getString("mac2");
                    // Cutting back to the first 10 hex characters (the command header) stops a
                    // repeat tap from stacking old date, time and MAC2 values onto the command.
                    writeApdus[0] = writeApdus[0].substring(0, 10) +txndate+txntime+mac2;
                    System.out.println("---->" + writeApdus[0]);
                    String[] resApdu = new String[writeApdus.length];
                    for (int i = 0; i < writeApdus.length; i++) {
                        String apdu = writeApdus[i];
                        String res = executeApdu(isodep, apdu);
                        resApdu[i] = res;
                        System.out.println("---->" + res);
                    }
                    // The status word is stripped from both replies: the TAC comes from the load
                    // response and the new balance from the balance query. The balance string is
                    // kept in hex for the record update.
                    afterRechargeTac = resApdu[0].substring(0, resApdu[0].length() - 4);
                    afterRechargeMoney = resApdu[1].substring(0, resApdu[1].length() - 4);
                    int afterMoney = Integer.parseInt(resApdu[1].substring(0, resApdu[1].length() - 4), 16);
                    // The completion is reported only when the balance rose by exactly the ordered
                    // amount.
                    if (beforeMoney+moneyCent==afterMoney){
                        uploadRechargeResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(NFCWriteNativeActivity.this, "充值失败,请重新靠卡再试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void showError(String statusCode, String error) {
                mLoadingView.setVisibility(View.GONE);
                Toast.makeText(NFCWriteNativeActivity.this, error + ",请重新靠卡再试", Toast.LENGTH_LONG).show();
            }
        });
    }

    private JSONObject uploadComplete;
    private int uploadCompleteFalidCount = 0;

    private void uploadRechargeResult() {
        // txnspec is stored as a string, so it is parsed, extended with the TAC and written back
        // as a string before sending.
        JSONObject txnspecJobj = JSONObject.parseObject(uploadComplete.getString("txnspec"));
        txnspecJobj.put("tac", afterRechargeTac);

        uploadComplete.put("txnspec", JSON.toJSONString(txnspecJobj));
        RequestParams requestParams = new RequestParams();
        requestParams.put("jsonStr", uploadComplete.toJSONString());
        System.out.println("---->" + requestParams.toString());
        NetworkTools.netPost(this, "http://app.example:52001/gateway/api/order_recharge_complete", requestParams, new NetworkTools.NetResult() {
            @Override
            public void onSuccess(String response, int statusCode, Header[] headers, String response_status) {
                System.out.println("---->" + response_status);
                lastAttachedApdus();
            }

            @Override
            public void showError(String statusCode, String error) {
                System.out.println("---->" + error);
                // The counter lives as long as the activity, so there are at most three retries.
                // After that the card step runs anyway, just as it does after a success.
                if (uploadCompleteFalidCount < 3) {
                    uploadCompleteFalidCount++;
                    uploadRechargeResult();
                } else {
                    lastAttachedApdus();
                }
            }
        });
    }

    private void lastAttachedApdus() {
        // Called on both server success and final failure, so the loading view is always hidden
        // before the last card commands.
        mLoadingView.setVisibility(View.GONE);
        try {
            String PIN = generate12PIN();
            // Cloned so the PIN and record data appended below stay local to this call.
            String[] attachedApdus = this.attachedApdus.clone();
            attachedApdus[1] = attachedApdus[1] + PIN;
            String[] resApdu = new String[attachedApdus.length];
            for (int i = 0; i < attachedApdus.length; i++) {
                String apdu = attachedApdus[i];
                // the PIN verify command carries the PIN, so it is not logged
                if (i != 1) {
                    System.out.println("1---->" + apdu);
                }
                String res = executeApdu(isodep, apdu);
                resApdu[i] = res;
                System.out.println("---->" + res);
                if (i == 0) {
                    // The third command is completed from the first reply without its status word,
                    // followed by the post-load balance hex and the TAC. That is why it can only
                    // be built after index 0 succeeds.
                    attachedApdus[2] = attachedApdus[2] + resApdu[0].substring(0, resApdu[0].length() - 4) + afterRechargeMoney + afterRechargeTac;
                }
            }
            // onNFCSuccess shows the success toast and then rereads the card through readCardInfo.
            onNFCSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(NFCWriteNativeActivity.this, "充值失败,请重新靠卡再试", Toast.LENGTH_LONG).show();
        }
    }

    private String sourceCardNo;

    // 卡号与常量逐位相加取个位，取前12位作为PIN
    private String generate12PIN() {
        String PIN = "4163958262438749";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Subtracting 48 turns an ASCII digit into its value. Each position adds the card
            // digit and the constant digit and keeps the units digit; for example, 9 and 3 give 12
            // % 10 = 2. sourceCardNo must already hold at least 16 characters from resolveIntent.
            builder.append((sourceCardNo.charAt(i) - 48 + PIN.charAt(i) - 48) % 10);
        }
        // Only the first 12 of the 16 computed digits are returned.
        return builder.toString().substring(0,12);
    }

    private void readCardInfo() {
        String[] apdus = new String[]{
                "00A4040009A00000000386980701",
                "00B0950000",//获取卡号
                "805C000204",//获取余额
                "00B201C417",//在1 -10条记录循环读取
                "00B202C417",
                "00B203C417",
                "00B204C417",
                "00B205C417",
                "00B206C417",
                "00B207C417",
                "00B208C417",
                "00B209C417",
                "00B20AC417",
        };
        try {
            NFCResultInfoModel nfcResultInfoModel = new NFCResultInfoModel();
            // The select, number and balance steps are checked one by one; any non-9000 status
            // asks the user to tap again.
            byte[] bytes = isodep.transceive(ByteUtils.hexStringToBytes(apdus[0]));
            String s = ByteUtils.bytesToHexString(bytes).toUpperCase();
            if (!s.endsWith("9000")) {
                onNFCError(ERROR_RECARD);
                return;
            }
            bytes = isodep.transceive(ByteUtils.hexStringToBytes(apdus[1]));
            s = ByteUtils.bytesToHexString(bytes).toUpperCase();
            if (!s.endsWith("9000")) {
                onNFCError(ERROR_RECARD);
                return;
            }
            // Same card-number conversion as in resolveIntent: 8 raw hex digits plus the decimal
            // tail padded to 8 digits.
            String cardNo = s.substring(24, 40);
            String cardIdTail = String.valueOf(Long.parseLong(cardNo.substring(8), 16));
            int reduceLength = 8 - cardIdTail.length();
            for (int i = 0; i < reduceLength; i++) {
                cardIdTail = "0" + cardIdTail;
            }
            cardNo = cardNo.substring(0, 8) + cardIdTail;
            nfcResultInfoModel.setCardNo(cardNo);
            bytes = isodep.transceive(ByteUtils.hexStringToBytes(apdus[2]));
            s = ByteUtils.bytesToHexString(bytes).toUpperCase();
            if (!s.endsWith("9000")) {
                onNFCError(ERROR_RECARD);
                return;
            }
            // Parsed as a long, so a 4-byte balance above the int range still converts.
            nfcResultInfoModel.setBalance(String.valueOf(Long.parseLong(s.substring(0, s.length() - 4), 16)));

            List<NFCResultInfoModel.Record> recordList = new ArrayList<>();
            // Reads records from index 3 onward and stops at the first non-9000 reply, so the list
            // holds only the leading records that answered successfully.
            for (int i = 3; i < apdus.length; i++) {
                byte[] bytes_i = isodep.transceive(ByteUtils.hexStringToBytes(apdus[i]));
                String s_i = ByteUtils.bytesToHexString(bytes_i).toUpperCase();
                if (!s_i.endsWith("9000")) {
                    break;
                }
                NFCResultInfoModel.Record record = new NFCResultInfoModel.Record();
                // The first 4 hex digits give the serial, padded to 6 decimal digits. For example,
                // "0012" becomes 18 and then "000018".
                String serial = String.valueOf(Integer.parseInt(s_i.substring(0, 4), 16));
                int reduceL = 6 - serial.length();
                for (int j = 0; j < reduceL; j++) {
                    serial = "0" + serial;
                }
                String money = String.valueOf(Integer.parseInt(s_i.substring(10, 18), 16));
                String typeStr = s_i.substring(18, 20);
                // Type "02" maps to 充值 (recharge), "06" or "09" to 消费 (consumption), and every
                // other code to 其他 (other).
                typeStr = typeStr.equals("02") ? "充值" : typeStr.equals("06") || typeStr.equals("09") ? "消费" : "其他";
                String t1 = s_i.substring(32, 40);
                String t2 = s_i.substring(40, 46);
                // The time string is characters 32 to 46 of the record, joined as they are without
                // parsing.
                String time = t1 + t2;
                record.setSerial(serial);
                record.setMoney(money);
                record.setTime(time);
                record.setType(typeStr);
                recordList.add(record);
            }
            nfcResultInfoModel.setRecordList(recordList);
            // Hands the number, balance and records back to the script side as JSON, then closes
            // the activity.
            SampleApplicationLike.mJSCallback.invoke(JSON.toJSONString(nfcResultInfoModel));
            finish();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, because the success path returns before this line.
        onNFCError(ERROR_RECARD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStateTimer != null) {
            mStateTimer.cancel();
        }
        // Also closes the activity registered as "cardRecharge", so leaving this screen ends that
        // step of the recharge flow.
        NavigatorActivityManager.finishActivity("cardRecharge");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Foreground dispatch is re-enabled on every resume so that taps on this screen come
            // to this activity.
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, intentFiltersArray, techListsArray);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
        }
    }
}
