/*
 * Opens a camera QR scanner limited to QR codes and logs each decoded text. PermissionsUtil
 * requests camera and external-storage permissions in onCreate. The grant and denial callbacks are
 * empty, so scanning does not wait for the user's answer. The camera starts in onStart and stops
 * in onStop, so it runs only while the activity is visible, and the view is released in onDestroy.
 */
package com.aldatra.weex.yktApp.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.PermissionsUtil;
import com.aldatra.weex.yktApp.module.DataModule;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanActivity extends AppCompatActivity implements PermissionsUtil.IPermissionsCallback {
    ZXingView mZXingView;
    PermissionsUtil permissionsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan);
        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        InItQuanxian();
        // DataModule.data is only logged here and not otherwise used.
        Log.e("测试参数==", String.valueOf(DataModule.data));
        mZXingView = (ZXingView) findViewById(R.id.zxingview);
        mZXingView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                // The decoded text is only logged; nothing is returned to a caller, and the
                // activity stays open.
                Log.e("测试结果==", result);
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
            }
        });
    }


    private void InItQuanxian() {
        permissionsUtil = PermissionsUtil
                .with(this)
                //一个请求码，用于调用回调函数时返回，类似startActivityForResult的请求码，最好大于0【必填】
                .requestCode(0)
                //是否显示权限设置对话框，true 或 false【可选】
                .isDebug(true)
                //需要请求的权限 ， 多个请求使用 String ... 或者 String[]【必填】
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                //设置权限请求结果监听【可选】
                .request();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startScan();
    }

    private void startScan() {
        //打开相机
        mZXingView.startCamera();

        // These hints limit decoding to QR_CODE, and BarcodeType.CUSTOM makes the view decode with
        // them.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

        List<BarcodeFormat> decodeFormats = new ArrayList<>();
        decodeFormats.add(BarcodeFormat.QR_CODE);

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        mZXingView.setType(BarcodeType.CUSTOM, hints);
        //开始识别并显示扫描框
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop, and onStart reopens it through startScan when
        // the activity becomes visible again.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, String... permissions) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, String... permissions) {
    }
}
