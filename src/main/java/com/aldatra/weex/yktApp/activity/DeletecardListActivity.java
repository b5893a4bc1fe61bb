/*
 * Queries refund-status records for the logged-in customer and lists them. The customer id is the
 * userid inside DataModule.data, and the request is RSA-signed, sent to HttpUtils.mUrl6 and asks
 * for page 1 with 50 records. Each row shows status, channel, account, ID number, apply time and
 * amounts. errorType switches a shared panel between no-network, no-data and hidden states. The
 * class extends AppCompatActivity directly, so it manages its own progress dialog.
 */
package com.aldatra.weex.yktApp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatra.weex.uitil.SignUtil;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.bean.DeletecardBean;
import com.aldatra.weex.yktApp.module.DataModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeletecardListActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView rl_list;
    LinearLayout ll_nonetwork;
    TextView tv_netts;
    ImageView iv_noimg;
    /**
     * Replaced on every showDialog call. hideDialog dismisses only the most recent one.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deletecardlist);
        rl_list = findViewById(R.id.rl_list);
        ll_nonetwork = findViewById(R.id.ll_nonetwork);
        tv_netts = findViewById(R.id.tv_netts);
        iv_noimg = findViewById(R.id.iv_noimg);
        findViewById(R.id.iv_back).setOnClickListener(this);

        refundQuery();
    }

    private void refundQuery() {
        // The business payload, nested under "data" in the outer request. customerno is the userid
        // field of the JSON held in DataModule.data.
        Map map = new HashMap<>();
        map.put("customerno", StringUtils.optString(StringUtils.toJsonObject(DataModule.data), "userid"));
        map.put("page_size", "50");
        map.put("page_index", "1");
        Map<String, Object> params = new HashMap<>();
        params.put("joininstid", HttpUtils.joininstid);
        // A new random value from getRandomString(32, 0) for each request.
        params.put("joininstssn", StringUtils.getRandomString(32, 0));
        // reqdate and reqtime come from two separate clock reads with different patterns.
        params.put("reqdate", DateUtils.getCurrentTime("yyyyMMdd"));
        params.put("reqtime", DateUtils.getCurrentTime("HHmmss"));
        params.put("mchntid", HttpUtils.mchntid);
        params.put("reqchanneltype", "10");
        params.put("sign_type", "RSA");
        params.put("data", map);
        try {
            // The signature covers the JSON of params before "sign" is added, so the sign field is
            // not part of the signed text. If signing throws, the trace is printed and the request
            // is still sent without "sign".
            String paramsStr = HttpUtils.gson.toJson(params);
            String signMsg = SignUtil.signParam(paramsStr, "SIGN_KEY_PLACEHOLDER", "SIGN_PUBKEY_PLACEHOLDER");
            params.put("sign", signMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDialog("请稍后。。。");
        HttpUtils.postMap(HttpUtils.mUrl6, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String str) {
                hideDialog();
                LogUtils.log("退款状态查询返回===", str);
                JSONObject object = StringUtils.toJsonObject(str);
                // Only result "0000" is handled. Any other result hides the dialog but leaves the
                // list and panel unchanged.
                if (StringUtils.optString(object, "result").equals("0000")) {
                    String data = StringUtils.optString(object, "data");
                    JSONObject mObject = StringUtils.toJsonObject(data);
                    JSONArray array = StringUtils.toJsonArray(StringUtils.optString(mObject, "refundlist"));
                    if (StringUtils.isJSONArrayNotEmpty(array)) {
                        List<DeletecardBean> bean = new Gson().fromJson(array.toString(), new TypeToken<List<DeletecardBean>>() {
                        }.getType());
                        if (bean != null) {
                            // Code 3 hides the panel before the rows are bound. An empty array or
                            // a null parse result shows the no-data panel (code 2).
                            errorType(3);
                            initListView(bean);
                        }else {
                            errorType(2);
                        }
                    }else {
                        errorType(2);
                    }
                }
            }

            @Override
            public void onError(String str) {
                hideDialog();
                // A transport failure shows the no-network panel.
                errorType(1);
            }
        });
    }

    private void initListView(List<DeletecardBean> bean) {
        rl_list.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<DeletecardBean> adapter = new CommonAdapter<DeletecardBean>(this, R.layout.item_deletcardorder, bean) {
            @Override
            protected void convert(ViewHolder holder, DeletecardBean deletecardBean, int position) {
                holder.setText(R.id.tv_text1, "手机号码：" + deletecardBean.mobileno);
                // refundstatus "0" to "3" map to applied, under review, review failed and
                // refunded. Only "3" shows tv_text9, filled with refundamt. Any other value shows
                // unknown.
                switch (deletecardBean.refundstatus) {
                    case "0":
                        holder.setText(R.id.tv_text2, "退款状态：退款申请中");
                        holder.setVisible(R.id.tv_text9, false);
                        break;
                    case "1":
                        holder.setText(R.id.tv_text2, "退款状态：退款审核中");
                        holder.setVisible(R.id.tv_text9, false);
                        break;
                    case "2":
                        holder.setText(R.id.tv_text2, "退款状态：退款审核失败");
                        holder.setVisible(R.id.tv_text9, false);
                        break;
                    case "3":
                        holder.setText(R.id.tv_text2, "退款状态：已成功退款");
                        holder.setVisible(R.id.tv_text9, true);
                        holder.setText(R.id.tv_text9, deletecardBean.refundamt);
                        break;
                    default:
                        holder.setText(R.id.tv_text2, "退款状态：未知");
                        holder.setVisible(R.id.tv_text9, false);
                        break;
                }

                // Types "01" and "03" set the channel and account; other values show an unknown
                // channel with no account. tv_text5 is shown only for type "03".
                switch (deletecardBean.refundtype) {
                    case "01":
                        holder.setText(R.id.tv_text8, "退款渠道：支付宝退款");
                        holder.setVisible(R.id.tv_text5, false);
                        holder.setText(R.id.tv_text6, "支付宝账号：" + deletecardBean.refundaccno);
                        break;
                    case "03":
                        holder.setText(R.id.tv_text8, "退款渠道：银行账户退款");
                        holder.setVisible(R.id.tv_text5, true);
                        holder.setText(R.id.tv_text5, "退款银行：" + deletecardBean.refundbank);
                        holder.setText(R.id.tv_text6, "银行账号：" + deletecardBean.refundaccno);
                        break;
                    default:
                        holder.setText(R.id.tv_text8, "退款渠道：未知");
                        holder.setVisible(R.id.tv_text5, false);
                        holder.setText(R.id.tv_text6, "");
                        break;
                }
                holder.setText(R.id.tv_text3, "身份证号：" + deletecardBean.refundidno);
                holder.setText(R.id.tv_text4, "申请时间：" + DateUtils.formatConversion(deletecardBean.refundapplytime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
                // applyamt is passed to moneyFormat as a string. No currency suffix is added.
                holder.setText(R.id.tv_text7, "退款申请金额：" + StringUtils.moneyFormat(deletecardBean.applyamt));
            }
        };
        rl_list.setAdapter(adapter);
    }


    private void showDialog(String msg) {
        // ProgressDialog.show creates and displays the dialog, which has an empty title.
        mDialog = ProgressDialog.show(this, "", msg);
        mDialog.show();
    }

    private void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 错误显示
     */
    private void errorType(int errorType) {
        // 1 shows the network image and "网络异常", and 2 shows the blank image and "暂无数据". 3 hides
        // the panel, and any other code leaves it unchanged.
        switch (errorType) {
            case 1:
                ll_nonetwork.setVisibility(View.VISIBLE);
                iv_noimg.setImageDrawable(getResources().getDrawable(R.mipmap.ic_network));
                tv_netts.setText("网络异常");
                break;
            case 2:
                ll_nonetwork.setVisibility(View.VISIBLE);
                iv_noimg.setImageDrawable(getResources().getDrawable(R.mipmap.car_blank));
                tv_netts.setText("暂无数据");
                break;
            case 3:
                ll_nonetwork.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only iv_back registers this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
