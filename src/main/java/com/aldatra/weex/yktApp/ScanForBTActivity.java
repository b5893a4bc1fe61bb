/*
 * Scans a QR code naming a Bluetooth card-reader device, connects to it, reads the card and hands
 * the result as JSON to the static JS callback on SampleApplicationLike. onCreate enables
 * Bluetooth and lets the permission dispatcher start the camera preview. A scanned code is cut to
 * 12 characters and must pass a numeric check before it is used as the device address. The device
 * is opened on a timer thread, and the handler then receives 1 or 2. On 1, readCardInfo runs on a
 * worker thread and builds an NFCResultInfoModel from the card number, balance and decoded
 * transaction records. Failed scans restart the preview, and a failed card read closes the
 * activity.
 */
package com.aldatra.weex.yktApp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welrator.bsitblesdk.BleBusiness;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.aldatra.helper.card.bean.impl.SBTConnectInput;
import com.aldatra.helper.card.impl.ScanBTCardHelper;
import com.aldatra.weex.card.CardInfo;
import com.aldatra.weex.card.CardUtil;
import com.aldatra.weex.model.NFCResultInfoModel;
import com.aldatra.weex.uitil.CommUtils;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.module.NavigatorActivityManager;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanForBTActivity extends AppCompatActivity implements View.OnClickListener, OnScannerCompletionListener {
    private ScannerView mQRCodeView;
    private LinearLayout back_lay;
    private LinearLayout mLoadingView;
    private TextView loading_text;
    /**
     * Created anew for each accepted scan in onScannerCompletion and closed in onDestroy.
     */
    CardUtil cardUtil;
    /**
     * The 12-character scanned address, returned as the convkey of the result.
     */
    String mMacAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_4_bt);
        NavigatorActivityManager.addActivity("ScanForBTActivity", this);
        BleBusiness.getInstance(this);
        initView();
        // 打开蓝牙
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Turns the adapter on without asking the user. A device without Bluetooth gives null
            // and is skipped.
            bluetoothAdapter.enable();
        }
        // The preview starts only through needsPermission: at once if all four permissions are
        // held, otherwise after the user grants them.
        ScanForBTActivityPermissionsDispatcher.needsPermissionWithCheck(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        back_lay = (LinearLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(this);
        mQRCodeView = (ScannerView) findViewById(R.id.scan_view);
        mQRCodeView.setOnScannerCompletionListener(this);
        ScannerOptions options = new ScannerOptions.Builder()
                .setScanMode("QR_CODE")
                .setTipText("将二维码放入框内")
                .setTipTextColor(Color.WHITE)
                .setLaserStyle(ScannerOptions.LaserStyle.RES_GRID, R.drawable.grid_scan_line)
                .setFrameCornerColor(getResources().getColor(R.color.colorPrimaryDark))
                .setFrameTopMargin(100)
                .build();
        mQRCodeView.setScannerOptions(options);
        mLoadingView = (LinearLayout) findViewById(R.id.loading_view);
        loading_text = (TextView) mLoadingView.findViewById(R.id.loading_text);
    }

    /**
     * 在用户已经拥有该权限的状态下，调用到此方法
     */
    protected void needsPermission() {
        // Starts the camera preview after 10 ms. The failure paths call the same method to resume
        // scanning.
        mQRCodeView.restartPreviewAfterDelay(10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
        }
    }

    //震动
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        ScanForBTActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, final Bitmap barcodeBitmap) {
        String result = rawResult.getText();
        System.out.println("result:[" + result + "]");
        vibrate();
        mLoadingView.setVisibility(View.VISIBLE);
        loading_text.setText("正在连接设备...");
        if (TextUtils.isEmpty(result)) {
            mLoadingView.setVisibility(View.GONE);
            Toast.makeText(this, "获取设备mac失败", Toast.LENGTH_SHORT).show();
            mQRCodeView.restartPreviewAfterDelay(10);
            return;
        }

        // Only the first 12 characters are kept; for example "1234567890123456" becomes
        // "123456789012".
        if (result.length() > 12) {
            result = result.substring(0, 12);
        }

        // A prefix rejected by CommUtils.isNumeric hides the loading view and restarts scanning
        // without connecting.
        if (!CommUtils.isNumeric(result)) {
            mLoadingView.setVisibility(View.GONE);
            Toast.makeText(this, "请扫描屏幕内二维码！", Toast.LENGTH_SHORT).show();
            mQRCodeView.restartPreviewAfterDelay(10);
            return;
        }
        final SBTConnectInput input = new SBTConnectInput();
        input.setDeviceMacAddress(result);
        mMacAddress=result;
        BleBusiness bleBusiness = BleBusiness.getInstance(this);
        cardUtil = new CardUtil(new ScanBTCardHelper(bleBusiness));
        // Opening the device blocks, so it runs on a timer thread after 1 ms. The result comes
        // back to the main thread through the handler as 1 for success or 2 for failure. An
        // exception is reported as a failure.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    boolean isSuccess = cardUtil.openDevice(input);
                    handler.sendEmptyMessage(isSuccess ? 1 : 2);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }, 1);
    }

    /**
     * Runs on the main thread; readCardInfo is started from here on a worker thread, so the
     * blocking card reads stay off the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 连接成功
                    Toast.makeText(ScanForBTActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                    loading_text.setText("正在读取卡片信息...");
                    new Thread(ScanForBTActivity.this::readCardInfo).start();
                    break;
                case 2:
                    Toast.makeText(ScanForBTActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                    mLoadingView.setVisibility(View.GONE);
                    // Hides the loading view and resumes scanning so another code can be tried.
                    mQRCodeView.restartPreviewAfterDelay(10);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 读取卡片信息
     * Runs on a worker thread; the views are touched through runOnUiThread.
     */
    private void readCardInfo() {
        boolean isSuccess;
        // Blocks on the device and fills cardUtil's CardInfo, which getCardInfo reads next.
        isSuccess = cardUtil.readCardInfo();
        if (isSuccess) {
            // The loading view is hidden once the card info is read, before any records are
            // parsed.
            runOnUiThread(() -> mLoadingView.setVisibility(View.GONE));
            NFCResultInfoModel nfcResultInfoModel = new NFCResultInfoModel();
            CardInfo cardInfo = cardUtil.getCardInfo();
            nfcResultInfoModel.setCardNo(cardInfo.getCardNo());
            nfcResultInfoModel.setBalance(cardInfo.getCardBal());
            // Records are optional: if they cannot be read, the result is sent without a record
            // list.
            if (cardUtil.readCardRecords()) {
                LinkedHashMap<String, String> recordsMap = cardUtil.getCardInfo().getRecordsMap();
                List<NFCResultInfoModel.Record> recordList = new ArrayList<>();
                Iterator iterator = recordsMap.keySet().iterator();
                // Each record is a hex string. A malformed row throws inside the try and is
                // skipped, and the remaining rows are still parsed.
                while (iterator.hasNext()) {
                    try {
                        String rowNo = ((String) iterator.next());
                        String rowData = recordsMap.get(rowNo);
                        System.out.println("[" + rowNo + "]:[" + rowData + "]");
                        NFCResultInfoModel.Record record = new NFCResultInfoModel.Record();
                        // Characters 0-3 are a hex serial, shown in decimal and left-padded with
                        // zeros to six digits; for example "00FF" gives 255, then "000255". A
                        // value of six or more digits is not padded.
                        String l = String.valueOf(Integer.parseInt(rowData.substring(0, 4), 16));
                        for (int i = 0, count = 6 - l.length(); i < count; i++) {
                            l = "0" + l;
                        }
                        // Characters 10-17 are the amount in hex, given as a decimal string; for
                        // example "000003E8" gives "1000". A value above Integer.MAX_VALUE makes
                        // parseInt throw, and the row is dropped.
                        String je = String.valueOf(Integer.parseInt(rowData.substring(10, 18), 16));
                        // Characters 18-19 hold the type code: "02" maps to 充值, "06" or "09" map
                        // to 消费, and anything else maps to 其他.
                        String tranType = rowData.substring(18, 20);
                        String tranTypetemp;
                        if (tranType.equals("02")) {
                            tranTypetemp = "充值";
                        } else if (tranType.equals("06") || tranType.equals("09")) {
                            tranTypetemp = "消费";
                        } else {
                            tranTypetemp = "其他";
                        }
                        // Characters 32-39 and 40-45 are joined into the record time. A row
                        // shorter than 46 characters makes substring throw, and the row is
                        // skipped.
                        String rq = rowData.substring(32, 40);
                        String sj = rowData.substring(40, 46);
                        record.setSerial(l);
                        record.setMoney(je);
                        record.setTime(rq + sj);
                        record.setType(tranTypetemp);
                        recordList.add(record);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                nfcResultInfoModel.setRecordList(recordList);
            }
            // Set whether or not records were read.
            nfcResultInfoModel.setConvkey(mMacAddress);
            String jsonStr = JSON.toJSONString(nfcResultInfoModel);
            System.out.println("--->" + jsonStr);
            // Called on the worker thread. mJSCallback must already be set on
            // SampleApplicationLike, or this call throws.
            SampleApplicationLike.mJSCallback.invoke(jsonStr);
        } else {
            runOnUiThread(() -> {
                Toast.makeText(ScanForBTActivity.this, "读取失败", Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }

    @Override
    protected void onResume() {
        // The camera preview is tied to the activity's visibility: it resumes here and pauses in
        // onPause.
        mQRCodeView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        mQRCodeView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // cardUtil is still null if no code was accepted; the exception that follows is
            // caught, so super.onDestroy still runs.
            cardUtil.closeDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
