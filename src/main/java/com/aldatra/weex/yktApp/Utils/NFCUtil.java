/*
 * Reads card information and sends APDU commands to a contactless card over ISO-DEP, keeping every
 * piece of NFC state in static fields shared by all callers. checkNFC first fills the adapter,
 * pending intent and filters, then reports whether NFC is missing, off or on. readNFCData takes
 * the tag from a discovery intent, stores the Tag and its IsoDep, and reads card info through
 * CardUtil. getInfo and isCard reuse the stored IsoDep and readNFCCharge reuses the stored Tag, so
 * each needs an earlier readNFCData call that found a tag.
 */
package com.aldatra.weex.yktApp.Utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.util.Log;

import java.io.IOException;

import com.android.jieyi.nfc.Iso7816;
import com.aldatra.helper.card.impl.NFCCardHelper;
import com.aldatra.weex.card.CardInfo;
import com.aldatra.weex.card.CardUtil;

public class NFCUtil {
    /**
     * 设备不支持NFC
     */
    public static int ERROR_NFC_UNSUPPORT = 2;
    /**
     * Return codes of checkNFC: NOT_OPEN means an adapter exists but is disabled, OPEN means it is
     * present and enabled.
     */
    public static int ERROR_NFC_NOT_OPEN = 1;

    public static int ERROR_NFC_OPEN = 0;

    /**
     * Set by initNFC; stays null on a device without NFC, which checkNFC reports as unsupported.
     */
    public static NfcAdapter nfcAdapter;
    public static PendingIntent mPendingIntent;
    public static IntentFilter[] intentFiltersArray;
    public static String[][] techListsArray;
    public static IsoDep isodep;
    /**
     * 发现的标签，后续读写数据时使用
     */
    public static Tag tagFromIntent;

    public static void initNFC(Context activity) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // Relaunches the caller's own activity class with SINGLE_TOP, so a tag intent reaches the
        // running instance instead of a new one.
        mPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        intentFiltersArray = new IntentFilter[]{ndef,};
        techListsArray = new String[][]{new String[]{NfcA.class.getName()}};
    }

    public static int checkNFC(Context activity) {
        // Rebuilds every static field on each call, so checking also performs the setup.
        initNFC(activity);
        if (nfcAdapter == null) {
            return ERROR_NFC_UNSUPPORT;
        } else if (!nfcAdapter.isEnabled()) {
            return ERROR_NFC_NOT_OPEN;
        } else {
            return ERROR_NFC_OPEN;
        }
    }

    public static CardInfo readNFCData(Intent intent) {
        String action = intent.getAction();
        // Any other action skips reading and returns null.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            try {
                if (tagFromIntent != null) {
                    isodep = IsoDep.get(tagFromIntent);
                    Iso7816.Tag tech = new Iso7816.Tag(isodep);
                    tech.connect();     //连接
                    CardUtil card = new CardUtil(new NFCCardHelper(isodep));
                    // On success the connection stays open and isodep stays set for later getInfo
                    // or isCard calls; it is closed only when reading fails.
                    boolean isSuccess = card.readCardInfo();
                    Log.e("读取卡片信息", isSuccess + "");
                    if (isSuccess) {
                        return card.getCardInfo();
                    } else {
                        tech.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null covers a non-NFC intent, a missing tag, a failed read, or any exception, which is
        // only printed.
        return null;
    }

    /**
     * 读取卡片信息
     */
    public static CardInfo getInfo() {
        // Requires isodep from an earlier readNFCData call.
        Iso7816.Tag tech = new Iso7816.Tag(isodep);
        tech.connect();     //连接
        CardUtil card = new CardUtil(new NFCCardHelper(isodep));
        boolean isSuccess = card.readCardInfo();
        Log.e("读取卡片信息", isSuccess + "");
        if (isSuccess) {
            return card.getCardInfo();
        } else {
            tech.close();
        }
        return null;
    }

    public static boolean isCard() {
        Iso7816.Tag tech = new Iso7816.Tag(isodep);
        tech.connect();     //连接
        CardUtil card = new CardUtil(new NFCCardHelper(isodep));
        boolean isSuccess = card.readCardInfo();
        // Closes the connection whether or not the read succeeded, unlike getInfo.
        tech.close();
        return isSuccess;
    }

    /**
     * 处理充值数据：依次发送APDU指令，响应数据以逗号分隔返回
     */
    public static String readNFCCharge(String[] commands) {
        if (tagFromIntent != null) {
            String data = "";
            IsoDep isoDep = null;
            try {
                // Closes any connection left open by readNFCData or getInfo before a fresh one is
                // opened on the same tag.
                if (isodep != null) {
                    isodep.close();
                }
                // Creates one IsoDep and connection shared by all commands, bound to the tag
                // from the last readNFCData call.
                isoDep = IsoDep.get(tagFromIntent);
                Iso7816.Tag tech = new Iso7816.Tag(isoDep);
                tech.connect();     //连接
                for (int i = 0; i < commands.length; i++) {
                    CardUtil card = new CardUtil(new NFCCardHelper(isoDep));
                    String apduData = "";
                    // When sendApdu fails against the expected 9000 status, that slot stays empty,
                    // so a failed second command of three gives "r1,,r3".
                    if (card.sendApdu(commands[i], "9000")) {
                        apduData = card.sRespData;
                    }
                    // Three commands give "r1,r2,r3"; an exception stops the loop and the method
                    // returns null.
                    if (i == commands.length - 1) {
                        data += apduData;
                    } else {
                        data += apduData + ",";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                data = null;
            } finally {
                // Closes this call's connection on both success and exception.
                if (isoDep != null) {
                    try {
                        isoDep.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return data;
        }
        // Null when no tag has been discovered yet.
        return null;
    }
}
