/*
 * Shows the result of a card annual review from a JSON string passed in the intent extra "data".
 * It turns the JSON fields into label/value rows and picks a success or failure banner from
 * auditstatus. The rows are then bound to a RecyclerView through a CommonAdapter. Both the finish
 * button and the close area end the activity.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.bean.CardexamineBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardexamineResultActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rv_list;
    private CommonAdapter<CardexamineBean> mAdapter;
    /**
     * Rows in display order. The list is filled once in initView before the adapter is created, so
     * the adapter receives the finished list.
     */
    private List<CardexamineBean> mData = new ArrayList<>();
    private TextView tv_tips;
    ImageView iv_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cardexamineresult);
        initView();
    }

    private void initView() {
        rv_list = findViewById(R.id.rv_list);
        iv_img = findViewById(R.id.iv_img);
        tv_tips = findViewById(R.id.tv_tips);
        findViewById(R.id.tv_finish).setOnClickListener(this);
        findViewById(R.id.ll_close).setOnClickListener(this);
        // The launching intent must carry extras. An empty or missing "data" string returns early,
        // leaving the banner and text unset and no adapter attached to the list.
        String str = getIntent().getExtras().getString("data");
        if (StringUtils.isEmpty(str)){
            return;
        }
        JSONObject object = StringUtils.toJsonObject(str);
        String status = StringUtils.optString(object, "auditstatus");
        mData.add(new CardexamineBean("申请卡号",StringUtils.optString(object, "cardno")));
        mData.add(new CardexamineBean("申请单号",StringUtils.optString(object, "applyno")));
        String applytime = StringUtils.optString(object, "applytime");
        // The apply-time row is added only when the field is non-empty. Its value is reformatted
        // from the compact yyyyMMddHHmmss form to yyyy-MM-dd HH:mm:ss.
        if (!StringUtils.isEmpty(applytime)){
            mData.add(new CardexamineBean("申请时间", DateUtils.formatConversion(applytime,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss")));
        }
        mData.add(new CardexamineBean("用户姓名", StringUtils.optString(object, "username")));
        mData.add(new CardexamineBean("身份证号", StringUtils.optString(object, "idno")));
        // Only status "6" counts as success. Any other value, including a missing field, shows the
        // failure banner and skips the expiry and next-review rows.
        if ("6".equals(status)) {
            tv_tips.setText("年审成功");
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_success));
            String cardexpiredate = StringUtils.optString(object, "cardexpiredate");
            if (!StringUtils.isEmpty(cardexpiredate)){
                mData.add(new CardexamineBean("年审后有效期", DateUtils.formatConversion(cardexpiredate,"yyyyMMdd","yyyy-MM-dd")));
            }
            String nextcheckyear = StringUtils.optString(object, "nextcheckyear");
            if (!StringUtils.isEmpty(nextcheckyear)){
                // The next-review date is reformatted from yyyyMMdd and suffixed with "及以后" ("and
                // later").
                mData.add(new CardexamineBean("下次年审日期", DateUtils.formatConversion(nextcheckyear,"yyyyMMdd","yyyy-MM-dd")+"及以后"));
            }
        } else {
            tv_tips.setText("年审失败");
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_errorshow));
        }
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonAdapter<CardexamineBean>(this, R.layout.item_cardexamine, mData) {
            @Override
            protected void convert(ViewHolder holder, CardexamineBean cardexamineBean, int position) {
                // Each row puts its label in tv_left and its value in tv_right.
                holder.setText(R.id.tv_left, cardexamineBean.text1);
                holder.setText(R.id.tv_right, cardexamineBean.text2);
            }
        };
        rv_list.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only tv_finish and ll_close register this listener, and both mean close, so the view id
        // is not checked.
        finish();
    }
}
