/*
 * Shows a QR ride code for the logged-in user's card of type 0901 and switches the screen between
 * loading, card-opening, QR and error panels. onCreate builds the views and sends a one-off
 * nearby-station query, and each onResume runs getCardInfo, which looks up the user's cards and
 * passes each matching card number to qrcodeApply. qrcodeApply turns the returned payload into a
 * bitmap, or fills the error text, and then calls showPage. The fields error and mCardno carry
 * state between these callbacks, the panel switcher and the click handlers, and every request is
 * skipped when no userid is stored.
 */
package com.aldatra.weex.yktApp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.HyHttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.uitil.QRCodeUtil;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 乘车码二维码
 */
public class BusQCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Panel containers that showPage shows or hides as a group. iv_logo is swapped with the
     * progress bar while requests run.
     */
    private LinearLayout ll_qcodeget, ll_qcodeshow, ll_opentzk, ll_lodin, ll_error, ll_cd;
    private ImageView iv_qcode, iv_logo;
    private TextView tv_error, tv_again;
    /**
     * showPage(3) reads this text when it runs, so every caller assigns it just before that call.
     */
    private String error = "";
    /**
     * Set only by showPage. Case 3 also stores 2, so the QR and error panels share one value.
     */
    private int showType = 1;//当前页面显示状态，0加载中，1开通卡片，2显示二维码或错误

    //进度条
    private ProgressBar pb_loading;

    /**
     * Set by qrcodeApply and read by both review shortcuts (ll_cd and the QD013 button). It stays
     * empty until the first apply request.
     */
    private String mCardno = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_busqcode);
        // initView must run first because queryCheckServices immediately touches pb_loading and
        // iv_logo, which are only looked up there.
        initView();
        queryCheckServices();
    }

    //页面显示执行
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the card lookup happens on first display and
        // again on every return from another screen.
        super.onResume();
        //获取用户的卡片信息
        getCardInfo();
    }

    //附近站点
    private void queryCheckServices() {
        // The stored userid defaults to an empty string. When it is empty, only a toast is shown
        // and no request is sent.
        String userid = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(userid)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        // Fixed latitude and longitude strings are sent with a single page of 10 entries. The
        // reply is only logged.
        Map<String, String> map = new HashMap<>();
        map.put("customerno", userid);
        map.put("latitude", "28.622324");
        map.put("longitude", "115.821664");
        map.put("page_size", "10");
        map.put("page_index", "1");
        // The spinner is shown here, but this request's callbacks never hide it again.
        pb_loading.setVisibility(View.VISIBLE);
        iv_logo.setVisibility(View.GONE);
        HyHttpUtils.hypost(HyHttpUtils.qcodebaseUrl + HyHttpUtils.queryCheckServices, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("附近网点接口", data);
                JSONObject jsonObject = StringUtils.toJsonObject(data);
                String result = StringUtils.optString(jsonObject, "result");
                if ("0000".equals(result)) {
                }
            }

            @Override
            public void onError(String data) {
                LogUtils.log("附近网点接口失败", data);
            }
        });
    }

    //查询用户的卡片信息
    private void getCardInfo() {
        // Same login guard as the other requests. An empty userid ends the refresh with a toast
        // and leaves the current panel unchanged.
        String userid = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(userid)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("third_user_id", userid);
        //老年卡
        map.put("card_type", "0901");
        // The spinner is hidden again only in qrcodeApply's callbacks, so lookups that end on
        // showPage(1) or showPage(3) leave it visible.
        pb_loading.setVisibility(View.VISIBLE);
        iv_logo.setVisibility(View.GONE);
        HyHttpUtils.hypost(HyHttpUtils.qcodebaseUrl + HyHttpUtils.qrcodequery, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("查询老年码信息", data);
                JSONObject jsonObject = StringUtils.toJsonObject(data);
                String result = StringUtils.optString(jsonObject, "result");
                // The card list is nested inside a data object as user_card_info and is unwrapped
                // step by step through the StringUtils helpers.
                if ("0000".equals(result)) {
                    //获取到查询对象 0901:老年卡
                    String data1 = StringUtils.optString(jsonObject, "data");
                    JSONObject jsonObject1 = StringUtils.toJsonObject(data1);
                    String user_card_info = StringUtils.optString(jsonObject1, "user_card_info");
                    JSONArray jsonArray = StringUtils.toJsonArray(user_card_info);
                    if (StringUtils.isJSONArrayNotEmpty(jsonArray)) {
                        // isHave records whether any entry matched. Each matching entry fires its
                        // own qrcodeApply, so two 0901 cards would produce two apply requests.
                        boolean isHave = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = StringUtils.getJSONobject(jsonArray, i);
                            String card_type = StringUtils.optString(obj, "card_type");
                            //卡的类型，0901是老年卡
                            if (card_type.equals("0901")) {
                                String card_no = StringUtils.optString(obj, "card_no");
                                qrcodeApply(card_no);
                                isHave = true;
                            }
                        }
                        // Cards came back, but none of type 0901, so the card-opening panel is
                        // offered.
                        if (!isHave) {
                            //有数据但是没有我们需要的卡
                            showPage(1);
                        }
                    } else {
                        //没有数据 显示开通卡片页面
                        showPage(1);
                    }
                } else {
                    // Any result other than 0000 also leads to the card-opening panel, not the
                    // error panel.
                    showPage(1);
                }
            }

            @Override
            public void onError(String data) {
                LogUtils.log("查询老年码信息", data);
                // A transport failure shows the error panel with fixed text. The retry button
                // keeps whatever listener it last had.
                error = "二维码请码失败，请重试";
                showPage(3);
            }
        });
    }

    //老年码请求
    private void qrcodeApply(String cardno) {
        // The card number is stored before the login check, so the review shortcuts use it even
        // when this request is skipped.
        mCardno = cardno;
        String userid = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(userid)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("third_user_id", userid);
        //老年卡
        map.put("card_type", "0901");
        // Alongside the user and card type, the request carries the card number and a fixed
        // apply_mode of 00.
        map.put("card_no", cardno);
        map.put("apply_mode", "00");
        HyHttpUtils.hypost(HyHttpUtils.qcodebaseUrl + HyHttpUtils.qrcodeapply, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                // Both callbacks restore the logo in place of the spinner before choosing a panel.
                pb_loading.setVisibility(View.GONE);
                iv_logo.setVisibility(View.VISIBLE);
                LogUtils.log("老年码请码成功", data);
                JSONObject jsonObject = StringUtils.toJsonObject(data);
                String result = StringUtils.optString(jsonObject, "result");
                if ("0000".equals(result)) {
                    //获取二维码
                    String data1 = StringUtils.optString(jsonObject, "data");
                    JSONObject jsonObject1 = StringUtils.toJsonObject(data1);
                    String qr_data = StringUtils.optString(jsonObject1, "qr_data");
                    // qr_data is expected to be a JSON array of strings, and an empty or missing
                    // array takes the error branch.
                    JSONArray jsonArray = StringUtils.toJsonArray(qr_data);
                    if (StringUtils.isJSONArrayNotEmpty(jsonArray)) {
                        //获取到二维码
                        String qrcode = jsonArray.toString();
                        Gson gson = new Gson();
                        List<String> url = gson.fromJson(qrcode,
                                new TypeToken<List<String>>() {
                                }.getType());
                        qrcode = url.get(0);
                        // The payload is rendered as a 400 by 400 pixel bitmap and placed in
                        // iv_qcode before the QR panel is shown.
                        Bitmap bitmap = QRCodeUtil.createImage(qrcode, 400, 400, null);
                        iv_qcode.setImageBitmap(bitmap);
                        showPage(2);
                    } else {
                        //qr_data 为空
                        error = "二维码返回为空";
                        showPage(3);
                    }
                } else if ("QD013".equals(result)) {
                    String resultdesc = StringUtils.optString(jsonObject, "resultdesc");
                    error = resultdesc + "（" + result + "）";
                    showPage(3);
                    tv_again.setText("去年审");
                    // setOnClickListener replaces any earlier listener, so the button's action
                    // always follows the most recent failure type.
                    tv_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到老年码审核页面
                            Bundle mBundle = new Bundle();
                            mBundle.putString("type", "undata");
                            mBundle.putString("card_type", "0901");
                            mBundle.putString("cardno", mCardno);
                            gotoActivity(mBundle, OldQCodeOpenActivity.class);
                        }
                    });
                } else {
                    // For any other result code, the same description-plus-code text is shown and
                    // the button restarts the whole lookup.
                    String resultdesc = StringUtils.optString(jsonObject, "resultdesc");
                    error = resultdesc + "（" + result + "）";
                    showPage(3);
                    tv_again.setText("再次尝试");
                    tv_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The loading panel is shown first so the stale error stays hidden
                            // until the new response picks a panel.
                            showPage(0);
                            getCardInfo();
                        }
                    });
                }
            }

            @Override
            public void onError(String data) {
                // A network failure gets the same spinner reset and a fixed error message.
                pb_loading.setVisibility(View.GONE);
                iv_logo.setVisibility(View.VISIBLE);
                LogUtils.log("老年码请码失败", data);
                error = "二维码请码失败，请重试";
                showPage(3);
            }
        });
    }

    //初始化界面
    private void initView() {
        // initBase comes from the base activity and is called before the inherited mTitle is used.
        initBase();
        mTitle.setText("老年乘车码");

        ll_qcodeget = findViewById(R.id.ll_qcodeget);
        ll_qcodeshow = findViewById(R.id.ll_qcodeshow);
        ll_opentzk = findViewById(R.id.ll_opentzk);
        iv_qcode = findViewById(R.id.iv_qcode);
        ll_lodin = findViewById(R.id.ll_lodin);
        ll_error = findViewById(R.id.ll_error);
        tv_error = findViewById(R.id.tv_error);
        ll_cd = findViewById(R.id.ll_cd);
        iv_logo = findViewById(R.id.iv_logo);
        pb_loading = findViewById(R.id.pb_loading);
        tv_again = findViewById(R.id.tv_again);

        // All of these clicks are routed to onClick below, which dispatches on the view id.
        iv_qcode.setOnClickListener(this);//点击刷新
        findViewById(R.id.tv_opencard).setOnClickListener(this);//开通卡片
        findViewById(R.id.ll_showface).setOnClickListener(this);//显示头像
        findViewById(R.id.ll_qh).setOnClickListener(this);//切换卡片
        findViewById(R.id.ll_travelrecord).setOnClickListener(this);//出行记录
        findViewById(R.id.ll_mybill).setOnClickListener(this);//账单
        ll_cd.setOnClickListener(this);//老年码审核
        ll_opentzk.setOnClickListener(this);//去通知卡
    }

    //显示页面
    private void showPage(int i) {
        // 0 is loading, 1 is card opening, 2 is the QR code, and 3 is the error with the error
        // text. Any other value changes nothing. Case 2 leaves ll_opentzk as it was.
        switch (i) {
            case 1:
                ll_qcodeget.setVisibility(View.VISIBLE);
                ll_qcodeshow.setVisibility(View.GONE);
                showType = 1;
                ll_opentzk.setVisibility(View.GONE);
                ll_lodin.setVisibility(View.GONE);
                ll_error.setVisibility(View.GONE);
                ll_cd.setVisibility(View.GONE);
                break;
            case 2:
                ll_qcodeget.setVisibility(View.GONE);
                ll_qcodeshow.setVisibility(View.VISIBLE);
                showType = 2;
                ll_lodin.setVisibility(View.GONE);
                ll_error.setVisibility(View.GONE);
                ll_cd.setVisibility(View.VISIBLE);
                break;
            case 3:
                ll_qcodeget.setVisibility(View.GONE);
                ll_qcodeshow.setVisibility(View.GONE);
                showType = 2;
                ll_opentzk.setVisibility(View.GONE);
                ll_lodin.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                tv_error.setText(error);
                ll_cd.setVisibility(View.GONE);
                break;
            case 0:
                ll_qcodeget.setVisibility(View.GONE);
                ll_qcodeshow.setVisibility(View.GONE);
                showType = 0;
                ll_opentzk.setVisibility(View.GONE);
                ll_error.setVisibility(View.GONE);
                ll_cd.setVisibility(View.GONE);
                ll_lodin.setVisibility(View.VISIBLE);
                break;
        }
    }

    //显示头像
    private void initFaceDialog() {
        // The dialog is 85% of the screen width, truncated to int. A 1080-pixel screen gives 918.
        double dialogWidth = StringUtils.getScreenWidth(this) * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_img)
                .setDialogWidth((int) dialogWidth)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder baseHolder) {
                        ImageView iv_img = (ImageView) baseHolder.getView(R.id.iv_img);
                    }
                })
                .addOnClickListener(R.id.iv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View v, BaseDialog tDialog) {
                        // iv_close is the only registered clickable, and it closes the dialog.
                        switch (v.getId()) {
                            case R.id.iv_close:
                                tDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create().show();
    }

    //开通卡片
    private void showDeleteInfo() {

        // Full screen width and 70% of the height, anchored at the bottom. A 1920-pixel height
        // gives 1344.
        double dialogWidth = StringUtils.getScreenWidth(this);
        double dialogHeight = StringUtils.getScreenHeight(this) * 0.7;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.BOTTOM)
                .setResId(R.layout.dialog_cardlist)
                .setDialogWidth((int) dialogWidth)
                .setDialogHeight((int) dialogHeight)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder baseHolder) {
                    }
                })
                .addOnClickListener(R.id.ll_close, R.id.tv_bt2)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View v, BaseDialog tDialog) {
                        switch (v.getId()) {
                            case R.id.ll_close:
                                tDialog.dismiss();
                                break;
                            case R.id.tv_bt2:
                                // The dialog is closed before navigating. The open flow gets only
                                // type=open, with no card number.
                                tDialog.dismiss();
                                //跳转到初次开通页面
                                Bundle mBundle = new Bundle();
                                mBundle.putString("type", "open");
                                gotoActivity(mBundle, OldQCodeOpenActivity.class);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void onClick(View v) {
        // The shortcut ids for ll_cd and tv_again go through here as well as the ids registered in
        // initView.
        switch (v.getId()) {
            //老年码审核
            case R.id.ll_cd:

                // Builds the same bundle as the QD013 button, so the review page gets mCardno,
                // which may still be empty.
                Bundle mBundle = new Bundle();
                mBundle.putString("type", "undata");
                mBundle.putString("card_type", "0901");
                mBundle.putString("cardno", mCardno);
                gotoActivity(mBundle, OldQCodeOpenActivity.class);

                break;
            //点击刷新二维码
            case R.id.iv_qcode:
                // Tapping the code reruns the full lookup without first switching to the loading
                // panel.
                getCardInfo();
                break;
            //未开卡时 开通老年码
            case R.id.tv_opencard:
                showDeleteInfo();
                break;
            //显示头像
            case R.id.ll_showface:
                initFaceDialog();
                break;
            //切换卡片，暂时只支持老年卡
            case R.id.ll_qh:
                ToastUtils.showShort("当前只支持老年码", getApplication());
                break;
            //出行记录
            case R.id.ll_travelrecord:
                // The travel record and bill entries both open the same activity with no extras.
                gotoActivity(QCodeBillActivity.class);
                break;
            //账单
            case R.id.ll_mybill:
                gotoActivity(QCodeBillActivity.class);
                break;
            //老年码请码失败
            case R.id.tv_again:
                // The loading panel is shown before the new lookup, matching the retry button
                // built in qrcodeApply.
                showPage(0);
                getCardInfo();
                break;
            //通知卡
            case R.id.ll_opentzk:
                // The notice-card entry opens the same card-opening dialog as tv_opencard.
                showDeleteInfo();
                break;
            default:
                break;
        }
    }

}
