/*
 * Runs an identity check by face through VerifyUtils as soon as the screen opens, then polls a
 * card-apply endpoint until the application reaches audit status "3". Card and applicant fields,
 * the certify URL and id are all read from the JSON string in DataModule.data, which must be set
 * before the activity starts. A verify result of "9000" starts polling; any other result shows the
 * failure panel with a retry button. Polling runs as a chain: query waits one second, then calls
 * getCardApply, which either calls query again with one fewer attempt or ends in a choice dialog
 * built by initDialog.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldatra.weex.alipayverify.VerifyUtils;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.HyHttpUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.module.DataModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayVerifyActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_text1, tv_text2, tv_text3, tv_text4;
    private TextView tv_finish;
    private LinearLayout ll_show;
    private TextView tv_tips;
    private TextView tv_toptips;
    /**
     * Written only by the face-verify callback and read by onClick, so it stays null until the
     * first verify result arrives.
     */
    private String resultStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alipayverify);


        // Views must be bound before verifyFace, because its callback toggles tv_toptips, ll_show
        // and tv_finish.
        initView();
        verifyFace();

    }


    /**
     * Created with the no-argument constructor while the activity is built, so it is tied to the
     * main looper and the delayed polling runnables run on the UI thread.
     */
    private Handler mHandle = new Handler();

    private void initView() {
        tv_text1 = (TextView) findViewById(R.id.tv_text1);
        tv_text2 = (TextView) findViewById(R.id.tv_text2);
        tv_text3 = (TextView) findViewById(R.id.tv_text3);
        tv_text4 = (TextView) findViewById(R.id.tv_text4);

        tv_finish = (TextView) findViewById(R.id.tv_finish);
        ll_show = (LinearLayout) findViewById(R.id.ll_show);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_toptips = (TextView) findViewById(R.id.tv_toptips);

        findViewById(R.id.ll_close).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);


        Log.e("测试携带参数", DataModule.data + "----");
        // org.json optString returns an empty string for a missing key, so absent fields show as
        // blank text rather than failing.
        JSONObject dataJsonObj = StringUtils.toJsonObject(DataModule.data);

        String cardno = dataJsonObj.optString("cardno");
        String applyno = dataJsonObj.optString("applyno");
        String customerno = dataJsonObj.optString("customerno");

        tv_text1.setText(cardno);
        tv_text2.setText(dataJsonObj.optString("username"));
        tv_text3.setText(dataJsonObj.optString("idno"));
        tv_text4.setText(dataJsonObj.optString("mobile"));

    }

    public void verifyFace() {
        // Only certifyurl and certifyid are passed on to the verify service, repackaged as a
        // fastjson object under the keys "url" and "certifyId".
        JSONObject dataJsonObj = StringUtils.toJsonObject(DataModule.data);


        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("url", dataJsonObj.optString("certifyurl"));
        data.put("certifyId", dataJsonObj.optString("certifyid"));
        Log.e("验证返回", "人脸走了吗");

        VerifyUtils.startService(AlipayVerifyActivity.this, data, new VerifyUtils.VerifyResult() {
            @Override
            public void onSuccess(Map<String, String> data) {
                String result = JSON.toJSONString(data);
                Log.e("验证返回", result);
                JSONObject dataJsonObj = StringUtils.toJsonObject(result);
                // The result map is round-tripped to JSON text so the status can be read with the
                // same StringUtils helpers used elsewhere.
                resultStatus = StringUtils.optString(dataJsonObj, "resultStatus");
                if (resultStatus.equals("9000")) {
                    showDialog("人脸验证结果确认中");
                    // Up to five status requests: query(5) leads to getCardApply(...,5), and each
                    // non-final answer calls query(frequency - 1) until the attempt with frequency
                    // 1 ends in the retry dialog.
                    query(5);
                    tv_toptips.setVisibility(View.VISIBLE);
                } else {
                    tv_toptips.setVisibility(View.GONE);
                    ll_show.setVisibility(View.VISIBLE);
                    tv_finish.setVisibility(View.VISIBLE);
                    tv_finish.setText("再次验证");
                    tv_tips.setText("人脸验证失败");
                }

            }
        });
    }

    /**
     * The frequency is captured by the runnable, and each call schedules exactly one request one
     * second later, so attempts are spaced by the delay plus the network time.
     */
    private void query(int frequency) {

        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (frequency > 0) {
                    JSONObject dataJsonObj = StringUtils.toJsonObject(DataModule.data);
                    String cardno = dataJsonObj.optString("cardno");
                    String applyno = dataJsonObj.optString("applyno");
                    String customerno = dataJsonObj.optString("customerno");
                    // The ids are re-read from DataModule.data on every attempt rather than
                    // carried between calls.
                    getCardApply(cardno, applyno, customerno, frequency);
                } else {
                    hideDialog();
                    // Covers a call with a count of zero or less; it drops the progress dialog and
                    // offers a manual re-query as type "3".
                    initDialog("年检结果查询异常，是否再次查询？", "3");
                }
            }
        }, 1000);
    }

    /**
     * Posts the three ids and branches on the reply. A result of "0000" with auditstatus "3" ends
     * polling with a success dialog, any other "0000" reply polls again while attempts remain, and
     * other codes or HTTP errors show the type "3" re-query dialog.
     */
    private void getCardApply(String cardno, String applyno, String customerno, int frequency) {
        Map<String, Object> params = new HashMap<>();
        params.put("customerno", customerno);
        params.put("cardno", cardno);
        params.put("applyno", applyno);

        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.getCardApply, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is dropped on every successful HTTP reply, so it is not
                // shown during later polling rounds.
                hideDialog();
                JSONObject jsonObject = StringUtils.toJsonObject(result);
                String code = StringUtils.optString(jsonObject, "result");

                if ("0000".equals(code)) {
                    JSONObject jsonData = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                    String auditstatus = StringUtils.optString(jsonData, "auditstatus");
                    // Only this status stops the loop as a success; every other value counts as
                    // "not yet".
                    if (auditstatus.equals("3")) {
                        hideDialog();
                        // The default adapter is null on devices without NFC hardware, which
                        // selects the type "1" dialog that leads to the store list instead of the
                        // card scan.
                        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(SampleApplicationLike.mContext);
                        if (mAdapter == null) {
                            //该手机没有nfc功能
                            initDialog("人脸验证成功，该手机不具备NFC功能，您可以选择：1.借用其他支持NFC功能的手机进入主页“年审代办”页面完成线上年审；2.携带卡片前往线下营业网点完成年审。", "1");
                        } else {
                            // Type "0" leads to CardExamineActivity once NFC is switched on.
                            initDialog("人脸验证成功，请将卡片靠近手机NFC区域去年审。", "0");
                        }

                    } else if (frequency > 1) {
                        // For example, a reply on attempt 3 with another status schedules
                        // query(2), and so on down to attempt 1.
                        query(frequency - 1);
                    } else {

                        // Reached when the last attempt (frequency 1) still lacks status "3".
                        initDialog("当前年审状态异常，是否再次查询？", "3");
                    }
                } else {
                    initDialog("年检结果查询异常(" + code + "，是否再次查询？", "3");
                }
            }

            @Override
            public void onError(String error) {
                initDialog("年检结果查询异常(httperror)，是否再次查询？", "3");
            }
        });
    }


    /**
     * @param context 内容
     * @param type    0:去年审/取消 1:网点详情/取消 2: 确定/取消 3: 确定/取消
     */
    private void initDialog(String context, String type) {
        // The dialog is three quarters of the screen width; on a 1080-pixel screen that is 810
        // pixels, truncated to int.
        double widthDialog = StringUtils.getScreenWidth(this) * 0.75;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) widthDialog)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        viewHolder.setText(R.id.tv_close, "取消");
                        viewHolder.setText(R.id.tv_context, context);
                        // Only the confirm label depends on type; the cancel button and message
                        // text are the same for every type.
                        switch (type) {
                            case "0":
                                viewHolder.setText(R.id.tv_ascertain, "去年审");
                                break;
                            case "1":
                                viewHolder.setText(R.id.tv_ascertain, "网点详情");
                                break;
                            case "2":
                                viewHolder.setText(R.id.tv_ascertain, "确定");
                                break;
                            case "3":
                                viewHolder.setText(R.id.tv_ascertain, "确定");
                                break;
                            case "4":
                                viewHolder.setText(R.id.tv_ascertain, "确定");
                                break;
                        }
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        switch (view.getId()) {
                            // The confirm action is chosen by the same type string that set its
                            // label.
                            case R.id.tv_ascertain:
                                switch (type) {
                                    case "0":
                                        // 先校验手机是否开启了Nfc
                                        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(SampleApplicationLike.mContext); // 获取默认Adapter
                                        // NFC must be enabled before moving on; otherwise the
                                        // system NFC settings screen opens and this dialog stays
                                        // up so the user can press again on return.
                                        if (mAdapter.isEnabled()) {
                                            dialog.dismiss();
                                            //去年审
                                            gotoActivity(CardExamineActivity.class);
                                            // This screen is finished after starting the
                                            // annual-check screen, so back does not return to the
                                            // face check.
                                            finish();
                                        } else {
                                            ToastUtils.showShort("请先打开NFC连接", AlipayVerifyActivity.this);
                                            // 引导至设置中进行设置
                                            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                            startActivity(intent);
                                        }
                                        break;
                                    case "1":
                                        dialog.dismiss();
                                        // The "push" extra "cardExamineStores" tells
                                        // AndroidToWeexActivity which Weex page to show.
                                        Intent intent2AndroidToWeexActivity = new Intent(AlipayVerifyActivity.this, AndroidToWeexActivity.class);
                                        intent2AndroidToWeexActivity.putExtra("push", "cardExamineStores");
                                        startActivity(intent2AndroidToWeexActivity);
                                        finish();
                                        break;
                                    case "2":
                                        //人脸验证点击再次验证
                                        dialog.dismiss();
                                        // Starts a fresh verify run; a "9000" result begins a new
                                        // five-attempt poll.
                                        verifyFace();
                                        break;
                                    case "3":
                                        //年检结果查询异常，是否再次查询
                                        dialog.dismiss();

                                        JSONObject dataJsonObj = StringUtils.toJsonObject(DataModule.data);
                                        String cardno = dataJsonObj.optString("cardno");
                                        String applyno = dataJsonObj.optString("applyno");
                                        String customerno = dataJsonObj.optString("customerno");
                                        // A manual retry makes a single request with frequency 1,
                                        // so a non-final status leads straight back to this dialog
                                        // instead of polling again.
                                        getCardApply(cardno, applyno, customerno, 1);

                                        break;
                                    case "4":
                                        dialog.dismiss();
                                        break;
                                }
                                break;
                            // Cancel on any dialog type also closes this activity.
                            case R.id.tv_close:
                                dialog.dismiss();
                                finish();
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                finish();
                break;
            case R.id.tv_finish:
                // The bottom button re-runs verification only after a result other than "9000",
                // matching the failure state where it is labelled for retry.
                if (!resultStatus.equals("9000")) {
                    verifyFace();
                }
                break;
        }
    }


}
