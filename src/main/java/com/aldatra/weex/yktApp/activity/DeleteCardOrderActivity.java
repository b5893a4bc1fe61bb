/*
 * Loads the refund (card return) orders for the card identified by the "cplc" intent extra and
 * lists them. initGetData sends an MD5-signed POST to HttpUtils.mUrl8 with currentStep "BOF" and
 * the cplc. On a non-empty refundList, initListView binds the rows. Tapping a row opens
 * DeletecardActivity with type "1", the cplc and that row's card number.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.bean.KwDeleteCardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteCardOrderActivity extends BaseActivity {

    private RecyclerView rl_list;
    private CommonAdapter<KwDeleteCardBean> mAdapter;
    private List<KwDeleteCardBean> mData = new ArrayList<>();
    /**
     * Read once from the intent. It is sent in the query and copied into every row's click bundle.
     */
    private String cplc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deletecardlist);
        initGetData();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initGetData(){
        // Requires the intent to carry extras with "cplc".
        cplc = getIntent().getExtras().getString("cplc");
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("currentStep","BOF");
        data.put("cplc",cplc);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature source is the data JSON, then the timestamp, the merchant code and the
        // key, joined in that order. The same timestamp and data JSON are sent in params so the
        // receiver can rebuild the string.
        String beforeMD5Str = new Gson().toJson(data)+timestamp+ Config.merchantCode+ Config.Md5Key;
        String sign = MD5SignUtil.md5(beforeMD5Str);
        params.put("merchantCode", Config.merchantCode);
        params.put("data", new Gson().toJson(data));
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        // The dialog is hidden in both onSuccess and onError.
        showDialog("请稍后");
        HttpUtils.postSign(HttpUtils.mUrl8, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String str) {
                hideDialog();
                LogUtils.log("查询退卡列表",str);
                JSONObject jsonObject = StringUtils.toJsonObject(str);
                // The response nests the list as data.refundList. Each level is parsed through
                // StringUtils, so a missing level yields an empty or absent array.
                String dataJson = StringUtils.optString(jsonObject, "data");
                JSONObject dataObject = StringUtils.toJsonObject(dataJson);
                JSONArray array = StringUtils.toJsonArray(StringUtils.optString(dataObject, "refundList"));
                // With no refund entries, initListView is never called and the list stays without
                // an adapter.
                if (StringUtils.isJSONArrayNotEmpty(array)){
                    List<KwDeleteCardBean> bean = new Gson().fromJson(array.toString(), new TypeToken<List<KwDeleteCardBean>>() {
                    }.getType());
                    if (bean != null || bean.size() != 0){
                        // mData is the list handed to the adapter, so entries are appended before
                        // the adapter is built.
                        mData.addAll(bean);
                        initListView();
                    }
                }
            }

            @Override
            public void onError(String str) {
                hideDialog();
                LogUtils.log("查询退卡列表","失败");
            }
        });
    }

    private void initListView(){
        // The RecyclerView is looked up here, not in onCreate, because it is only needed once data
        // has arrived.
        rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonAdapter<KwDeleteCardBean>(this, R.layout.item_kwdeletecard, mData) {
            @Override
            protected void convert(ViewHolder holder, KwDeleteCardBean kwDeleteCardBean, int position) {
                holder.setText(R.id.tv_text1, "卡片编号："+ StringUtils.getCardNo(kwDeleteCardBean.cardNo));
                // refundType 1 shows repair return, 0 shows good-card return, and any other value
                // leaves the text empty.
                holder.setText(R.id.tv_text2, kwDeleteCardBean.refundType == 1 ? "退卡类型：维修退卡" : kwDeleteCardBean.refundType == 0 ?"退卡类型：好卡退卡" : "");
                // The numeric refundMoney is turned into a string, passed through moneyFormat and
                // suffixed with 元.
                holder.setText(R.id.tv_text3, "退款金额："+ StringUtils.moneyFormat(String.valueOf(kwDeleteCardBean.refundMoney))+"元");
                // applyTime is reformatted from yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss.
                holder.setText(R.id.tv_text4, "申请时间："+ DateUtils.formatConversion(kwDeleteCardBean.applyTime,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
                // The whole row area ll_qj opens the return flow for that row's card.
                holder.setOnClickListener(R.id.ll_qj, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type","1");
                        bundle.putString("cplc",cplc);
                        bundle.putString("cardNo",kwDeleteCardBean.cardNo);
                        gotoActivity(bundle,DeletecardActivity.class);
                    }
                });
            }
        };
        rl_list.setAdapter(mAdapter);
    }
}
