/*
 * Foreground dispatch is on only between onResume and onPause, so tags reach onNewIntent only
 * while this page is in front. Both steps are skipped when NFCUtil has no adapter. Subclasses
 * override newIntent; by then the IsoDep is stored application-wide, and sendApdu talks to it.
 */
package io.dcloud.uniplugin.base;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.Utils.NFCUtil;
import com.aldatra.weex.yktApp.activity.BaseActivity;
import com.android.jieyi.nfc.CardManager;
import com.android.jieyi.nfc.Iso7816;

/**
 * 卡片NFC页面基类：页面在前台时接收靠卡，连接卡片的IsoDep并存入SampleApplicationLike.isoDep
 * （同OperationCardActivity），然后调用newIntent()；sendApdu向该卡发送一条指令。
 */
public class BaseNfcActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NFCUtil.initNFC(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NFCUtil.nfcAdapter != null) {
            NFCUtil.nfcAdapter.enableForegroundDispatch(this, NFCUtil.mPendingIntent, NFCUtil.intentFiltersArray, NFCUtil.techListsArray);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (NFCUtil.nfcAdapter != null) {
            NFCUtil.nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without a tag, or a tag without IsoDep, is ignored: newIntent is not called
        // and the stored IsoDep still refers to the previous card.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return;
        }
        // Iso7816.Tag only logs a failed connect, so newIntent still runs even when the connection
        // failed.
        new Iso7816.Tag(isoDep).connect();
        SampleApplicationLike.isoDep = isoDep;
        newIntent();
    }

    /**
     * 靠卡回调
     */
    public void newIntent() {
    }

    /**
     * 发送APDU指令
     *
     * @return 响应数据（含状态字，如"...9000"），失败时为空串
     */
    public String sendApdu(String apdu) {
        // Any exception thrown while sending becomes an empty result, so callers must check the
        // length before reading the status word.
        try {
            return CardManager.sendAPDU(SampleApplicationLike.isoDep, apdu);
        } catch (Exception e) {
            return "";
        }
    }
}
