/*
 * Drives claiming or annually reviewing a senior ride code, gated by face verification. Tapping
 * the button opens an info dialog, and its next step calls faceApply. faceApply asks the server
 * for a verification order and hands the returned URL and id to VerifyUtils. A "9000" SDK status
 * starts polling through query and faceQuery: up to five server checks, each one second after the
 * previous. A confirmed status then calls openCard when mType is "open", or updataQCode otherwise,
 * and the outcome is shown via initTipsDialog. User identity comes from SPUtils, and the loading
 * dialog stays up across the polling chain until a final callback hides it.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldatra.weex.alipayverify.VerifyUtils;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.HyHttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：老年乘车码领取，年审activity
 */

public class OldQCodeOpenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the single action button; its label and the whole flow depend on mType.
     */
    private TextView tv_opencard;
    /**
     * Created when the activity is constructed, so delayed polling runnables run on that thread's
     * looper.
     */
    private Handler mHandle = new Handler();
    /**
     * "open" means claim, and any other value means annual review. It is read in initView,
     * openCardDailog and faceQuery.
     */
    private String mType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_oldqcodeopen);
        initView();
    }

    private void initView() {
        initBase();
        // The starting intent must carry a "type" string extra, because equals is called on it
        // just below.
        mType = getIntent().getExtras().getString("type");
        tv_opencard = (TextView) findViewById(R.id.tv_opencard);
        tv_opencard.setOnClickListener(this);
        if (mType.equals("open")) {
            mTitle.setText("老年乘车码领取");
            tv_opencard.setText("立即领卡");
        } else {
            mTitle.setText("老年乘车码年审");
            tv_opencard.setText("立即年审");
        }
    }

    /**
     * Shows a centred result dialog at 85% of screen width, for example 918 px on a 1080 px
     * screen. Both buttons only dismiss it.
     */
    private void initTipsDialog(final String msg, final String type) {
        int width = StringUtils.getScreenWidth(this);
        double widths = width * 0.85;

        BaseDialog.Builder builder = null;
        builder = new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)//无标题栏
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) widths)//必须设置
                .setDimAmount(0.5f)//背景昏暗度
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder view) {
                        TextView tv_msg = (TextView) view.getView(R.id.tv_context);
                        tv_msg.setText(msg);
                        // Type "1" hides the close button and its divider, leaving a single
                        // confirm button. Every call in this class passes "1".
                        if (type.equals("1")) {
                            TextView tv_close = (TextView) view.getView(R.id.tv_close);
                            View v_line = view.getView(R.id.v_line);
                            v_line.setVisibility(View.GONE);
                            tv_close.setVisibility(View.GONE);
                        }
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder view, View v, BaseDialog baseDialog) {
                        switch (v.getId()) {
                            case R.id.tv_ascertain://确认
                                baseDialog.dismiss();
                                break;
                            case R.id.tv_close://取消
                                baseDialog.dismiss();
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 人脸一致性申请
     */
    private void faceApply() {
        // The profile values were stored in SPUtils earlier. Only userid is checked; the others
        // are sent even if empty.
        String userid = (String) SPUtils.get("userid", "");
        String phone = (String) SPUtils.get("phone", "");
        String idcard = (String) SPUtils.get("idNumber", "");
        String trueName = (String) SPUtils.get("trueName", "");
        if (StringUtils.isEmpty(userid)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("customerno", userid);//用户ID
        params.put("apply_type", "03");//领卡年审
        params.put("id_type", "0");//证件类型,写死0
        params.put("id_no", idcard);//证件号码
        params.put("user_name", trueName);//用户名称
        params.put("mobile_phone", phone);//手机号
        params.put("certify_type", "FACE_SDK");//认证类型
        params.put("return_url", "111");//h5认证类需要传
        // The loading dialog is hidden in each callback below. On a "9000" SDK result it is shown
        // again and stays up through polling.
        showDialog("请稍后");
        HyHttpUtils.hypost(HyHttpUtils.qcodebaseUrl + HyHttpUtils.faceapply, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("获取人脸验证", data);
                hideDialog();
                JSONObject result = StringUtils.toJsonObject(data);
                String code = StringUtils.optString(result, "result");
                // "0000" is the success code checked in every server response in this class. Any
                // other code is shown to the user with resultdesc and the code in brackets.
                if ("0000".equals(code)) {
                    JSONObject jsonObject = StringUtils.toJsonObject(StringUtils.optString(result, "data"));
                    com.alibaba.fastjson.JSONObject prepareObject = new com.alibaba.fastjson.JSONObject();
                    // This is final because the verification callback captures it to poll for the
                    // result later.
                    final String certify_order_no = StringUtils.optString(jsonObject, "certify_order_no");
                    String certify_url = StringUtils.optString(jsonObject, "certify_url");
                    String certify_id = StringUtils.optString(jsonObject, "certify_id");
                    prepareObject.put("url", certify_url);
                    prepareObject.put("certifyId", certify_id);
                    // VerifyUtils takes the URL and certifyId in a fastjson object and reports
                    // back through onSuccess with a string map.
                    VerifyUtils.startService(OldQCodeOpenActivity.this, prepareObject, new VerifyUtils.VerifyResult() {

                        @Override
                        public void onSuccess(Map<String, String> verifyResult) {
                            // The result map becomes a JSON string and then an org.json object, so
                            // StringUtils.optString can read resultStatus.
                            String verifyResultJsonString = JSON.toJSONString(verifyResult);
                            Log.e("验证返回", verifyResultJsonString);
                            JSONObject verifyResultJson = StringUtils.toJsonObject(verifyResultJsonString);
                            //解析JSON
                            String resultStatus = StringUtils.optString(verifyResultJson, "resultStatus");
                            //获取认证结果
                            if (resultStatus.equals("9000")) {
                                // At this point the loading dialog was already hidden by the outer
                                // callback, so it is reopened for the polling phase.
                                showDialog("人脸验证结果确认中");
                                // Starts with a budget of five. Each round waits one second and
                                // then queries, so a pending status runs faceQuery with counts 5,
                                // 4, 3, 2, 1. The sixth delayed run, with a count of 0, gives up.
                                OldQCodeOpenActivity.this.query(5, certify_order_no);
                            } else {
                                ToastUtils.showShort("人脸验证失败", getApplication());
                            }
                        }
                    });
                } else {
                    String msg = StringUtils.optString(result, "resultdesc") + "(" + code + ")";
                    ToastUtils.showShort(msg, getApplication());
                    hideDialog();
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("获取人脸验证", error);
                ToastUtils.showShort("网络链接异常，请稍后再试", getApplication());
            }
        });
    }

    /**
     * 查询人脸验证结果
     *
     * @param certify_order_no 人脸验证申请时返回的验证流水号
     */
    private void query(final int i, final String certify_order_no) {
        // The delay also applies before the first query, giving the server a second after the SDK
        // returns.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A count of zero or less ends polling: the dialog is hidden and a toast reports
                // that the result could not be fetched.
                if (i > 0) {
                    OldQCodeOpenActivity.this.faceQuery(i, certify_order_no);
                } else {
                    hideDialog();
                    ToastUtils.showShort("人脸验证 结果查询异常，请稍后再试", getApplication());
                    return;
                }
            }
        }, 1000);
    }

    /**
     * Sends the verification serial number and reads certify_status. "3" proceeds, "2" reports
     * failure, and anything else schedules another round with one fewer attempt. A network error
     * hides the dialog and schedules nothing further.
     */
    private void faceQuery(final int i, final String certify_order_no) {
        Map<String, String> params = new HashMap<>();
        params.put("certify_order_no", certify_order_no);
        HyHttpUtils.hypost(HyHttpUtils.qcodebaseUrl + HyHttpUtils.facequery, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("获取人脸验证", data);
                JSONObject result = StringUtils.toJsonObject(data);
                String code = StringUtils.optString(result, "result");
                if ("0000".equals(code)) {
                    JSONObject jsonObject = StringUtils.toJsonObject(StringUtils.optString(result, "data"));
                    /**
                     * 根据certify_status解析结果：
                     *  2 认证失败
                     *  3 认证成功
                     *  其他 继续查询
                     */
                    final String certify_status = StringUtils.optString(jsonObject, "certify_status");
                    // The loading dialog is left up here; the callback of openCard or updataQCode
                    // hides it.
                    if (certify_status.equals("3")) {
                        //3 认证成功
                        if (mType.equals("open")) {
                            openCard();
                        } else {
                            updataQCode(certify_order_no);
                        }
                    } else if (certify_status.equals("2")) {
                        //认证失敗
                        hideDialog();
                        ToastUtils.showShort("人脸验证失败，请稍后再试", getApplication());
                    } else {
                        //未出结果,继续请求，次数减1
                        int j = i - 1;
                        // For example, a pending result at i = 2 schedules query(1), which runs
                        // one last faceQuery after another second.
                        query(j, certify_order_no);
                    }
                } else {
                    // A non-success response also stops polling; no retry is scheduled.
                    String msg = StringUtils.optString(result, "resultdesc") + "(" + code + ")";
                    ToastUtils.showShort(msg, getApplication());
                    hideDialog();
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("获取人脸验证", error);
            }
        });
    }

    /**
     * Review mode needs "cardno" and "card_type" extras on the starting intent. They are sent with
     * the serial number so the server can match the review to the face check.
     */
    private void updataQCode(String certify_order_no) {
        String userid = (String) SPUtils.get("userid", "");
        String cardno = getIntent().getExtras().getString("cardno");
        String cardtype = getIntent().getExtras().getString("card_type");
        if (StringUtils.isEmpty(userid)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("third_user_id", userid);//用户ID
        params.put("card_type", cardtype);//卡类型
        params.put("card_no", cardno);//卡号
        params.put("certify_order_no", certify_order_no);//人脸验证流水号
        HyHttpUtils.hypost(HyHttpUtils.qcodebaseUrl + HyHttpUtils.qcodeCheck, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("老年码年审", data);
                // Hiding first ends the loading state that has been up since polling began.
                hideDialog();
                JSONObject result = StringUtils.toJsonObject(data);
                String code = StringUtils.optString(result, "result");
                // Success is shown in the tips dialog; any other code falls through to a toast
                // built from resultdesc.
                if ("0000".equals(code)) {
                    if ("0000".equals(code)) {
                        initTipsDialog("老年乘车卡电子码年审成功", "1");
                    } else {
                        String msg = StringUtils.optString(result, "resultdesc") + "(" + code + ")";
                        initTipsDialog(msg, "1");
                    }
                } else {
                    String msg = StringUtils.optString(result, "resultdesc") + "(" + code + ")";
                    ToastUtils.showShort(msg, getApplication());
                    hideDialog();
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("老年码年审失败", error);
                ToastUtils.showShort("网络链接异常，请稍后再试", getApplication());
            }
        });
    }

    /**
     * Before verification starts, shows the stored name and ID number in a dialog at 80% of screen
     * width. Its texts switch between claim and review wording by mType.
     */
    private void openCardDailog() {
        int width = StringUtils.getScreenWidth(this);
        double widths = width * 0.8;

        BaseDialog.Builder builder = null;
        builder = new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)//无标题栏
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_infoshow)
                .setDialogWidth((int) widths)//必须设置
                .setDimAmount(0.5f)//背景昏暗度
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder view) {
                        TextView tv_text1 = (TextView) view.getView(R.id.tv_text1);
                        TextView tv_text2 = (TextView) view.getView(R.id.tv_text2);
                        TextView tv_text3 = (TextView) view.getView(R.id.tv_text3);
                        TextView tv_tips = (TextView) view.getView(R.id.tv_tips);
                        String idNumber = (String) SPUtils.get("idNumber", "");
                        tv_text1.setText("真实姓名：" + (String) SPUtils.get("trueName", ""));
                        tv_text2.setText("身份证号：" + idNumber);
                        if (mType.equals("open")) {
                            tv_tips.setText("领卡详情");
                            tv_text3.setText("领卡须知");
                        } else {
                            tv_tips.setText("年审详情");
                            tv_text3.setText("年审须知");
                        }
                    }
                })
                .addOnClickListener(R.id.tv_next, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder view, View v, BaseDialog baseDialog) {
                        switch (v.getId()) {
                            case R.id.tv_next://下一步
                                baseDialog.dismiss();
                                // The dialog is dismissed before faceApply, so the loading dialog
                                // that faceApply opens is not stacked under it.
                                faceApply();
                                break;
                            case R.id.tv_close://关闭
                                baseDialog.dismiss();
                                break;
                        }
                    }
                });
        builder.create().show();
    }


    /**
     * 开卡
     */
    private void openCard() {
        // Builds a body with a nested user_auth_info map, which is why params is a Map<String,
        // Object> here rather than Map<String, String>.
        String phone = (String) SPUtils.get("phone", "");
        String idcard = (String) SPUtils.get("idNumber", "");
        String trueName = (String) SPUtils.get("trueName", "");
        String userid = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(userid)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("third_user_id", userid);//用户ID
        params.put("card_type", "0901");//老年码
        params.put("user_mode", "00");//用户类型，写死00
        Map<String, String> userParam = new HashMap<>();
        userParam.put("id_type", "0");//证件类型,写死0
        userParam.put("id_no", idcard);//证件号码
        userParam.put("user_name", trueName);//用户名称
        userParam.put("mobile_phone", phone);//手机号
        // The identity fields travel as a nested object rather than as top-level keys.
        params.put("user_auth_info", userParam);
        HyHttpUtils.hypost(HyHttpUtils.qcodebaseUrl + HyHttpUtils.qrcodeopen, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("开通老年码", data);
                // This ends the loading state that has been up since polling began.
                hideDialog();
                JSONObject result = StringUtils.toJsonObject(data);
                String code = StringUtils.optString(result, "result");
                // Unlike the other requests, both success and failure are reported in the tips
                // dialog rather than a toast.
                if ("0000".equals(code)) {
                    initTipsDialog("老年乘车卡电子码开通成功", "1");
                } else {
                    String msg = StringUtils.optString(result, "resultdesc") + "(" + code + ")";
                    initTipsDialog(msg, "1");
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                // Network failure here also goes to the tips dialog, so the user gets a
                // dismissable message at the end of the flow.
                initTipsDialog("网络请求失败，请稍后再试", "1");

            }
        });
    }

    @Override
    public void onClick(View v) {
        // tv_opencard is the only view that registers this listener, so this is the sole entry
        // into the flow.
        switch (v.getId()) {
            case R.id.tv_opencard:
                openCardDailog();
                break;
        }
    }
}
