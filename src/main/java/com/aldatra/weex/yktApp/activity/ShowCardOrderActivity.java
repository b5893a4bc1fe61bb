/*
 * Reads up to ten transaction records from a card through the SDK and lists them, showing a
 * placeholder when nothing usable comes back. onCreate lays out the screen, builds the adapter
 * over mData, then sends the read commands. The response callback filters the returned hex strings
 * into mData and refreshes the adapter. The adapter's convert then slices each string at fixed
 * character offsets to show the type, amount, serial number and time.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.mellebex.cmisdk.core.CMIHandler;
import com.mellebex.cmisdk.core.CMIResp;
import com.mellebex.cmisdk.core.CMISDK;

import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.event.Inter;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MainHandlerUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import com.aldatra.weex.yktApp.R;

public class ShowCardOrderActivity extends BaseActivity {
    LinearLayout ll_nodata;
    RecyclerView rv_list;
    private CommonAdapter<String> mAdapter;
    /**
     * This is the same list object handed to the adapter in initView, so records added here appear
     * only after notifyDataSetChanged. It is never cleared, so each call to getOrderList appends.
     */
    private List<String> mData = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simcardorder);
        initBase() ;
        mTitle .setText("交易记录");
        // initView has to run before getOrderList because the response callback uses ll_nodata and
        // mAdapter, which initView assigns.
        initView() ;
        getOrderList();
    }
    //获取订单信息
    private void getOrderList(){
        String[] cmd = new String[10];
        for(int i = 1; i<=10; i++){
            // Record indexes 1 to 10 go through Integer.toHexString and StringUtils.flushLeft with
            // '0' and width 2. Only that index changes between the ten commands; for i = 10 the
            // hex text is lowercase "a".
            cmd[i-1] = "00B2" + StringUtils.flushLeft('0',2, Integer.toHexString(i))+"C417";
        }
        CMISDK.INSTANCE.transiveAPDU(cmd, new CMIHandler() {
            @Override
            public void onResp(final CMIResp cmiResp) {
                // The SDK callback's thread is not fixed here, so view updates are handed to
                // MainHandlerUtils.backMian.
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                       try {
                           LogUtils.e("读取订单列表指令==",cmiResp.toString());
                           // Only result code 0 is processed; any other code leaves mData and the
                           // placeholder as initView left them.
                           if (cmiResp.getResultCode() == 0){
                               ArrayList conditionList = (ArrayList) cmiResp.getData();
                               for (int i = 0; i < conditionList.size(); i++) {
                                   String data = (String) conditionList.get(i);
                                   // Characters 18 to 20 hold the record type, the same offset
                                   // convert reads. A string shorter than 20 characters throws,
                                   // and the outer catch ends the loop.
                                   String str = data.substring(18,20);
                                   // 只保留类型为 02、06、09 的记录
                                   if (str.equals("02") || str.equals("06") || str.equals("09")){
                                       mData.add(data);
                                   }
                               }
                               //刷新列表
                               if (mData.size()==0){
                                   ll_nodata.setVisibility(View.VISIBLE);
                               }else{
                                   ll_nodata.setVisibility(View.GONE);
                                   mAdapter.notifyDataSetChanged();
                               }
                           }
                       }catch (Exception e){

                       }

                    }
                });
            }
            @Override
            public void onErrorResp(final CMIResp cmiResp) {
                hideDialog();
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(cmiResp.toString());
                    }
                });
            }
        });
    }
    private void initView(){
        ll_nodata = findViewById(R.id.ll_nodata);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonAdapter<String>(this,  R.layout.item_showcardorder, mData) {
            @Override
            protected void convert(ViewHolder holder, String message, int position) {
                try {
                    //设置数据
                    //交易序号
                    int serialNo = Integer.parseInt(message.substring(0,4),16);
                    String xuhao  = String.valueOf(serialNo);
                    int padding = 6 - xuhao.length();
                    for (int i = 0; i < padding; i++) {
                        xuhao = "0" + xuhao;
                    }
                    //金额
                    String jine = String.valueOf(Integer.parseInt(message.substring(10,18),16));
                    // 交易类型
                    String type = "";
                    String typeStr = message.substring(18,20);
                    // 02 充值  06/09 消费
                    if (typeStr.equals("02")){
                        type = "充值";
                    }else if (typeStr.equals("06") || typeStr.equals("09")){
                        type = "消费";
                    }else {
                        type = "其他";
                    }
                    //时间
                    String triggerTime = message.substring(32,40);
                    String time = message.substring(40,46);

                    holder.setText(R.id.tv_title, type);
                    holder.setText(R.id.tv_money, StringUtils.moneyFormat(jine)+"元");
                    holder.setText(R.id.tv_number,xuhao);
                    holder.setText(R.id.tv_time,DateUtils.formatConversion(triggerTime+time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss") );
                }catch (Exception e){
                }
            }
        };
        rv_list.setAdapter(mAdapter);
        // At this point getOrderList has not run yet, so mData is empty and the placeholder starts
        // out visible.
        if (mData.size()==0){
            ll_nodata.setVisibility(View.VISIBLE);
        }else{
            ll_nodata.setVisibility(View.GONE);
        }
    }

}
