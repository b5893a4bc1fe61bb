/*
 * Lists a card's orders from the gateway and lets the user re-run the top-up for an unfinished one
 * against the card read through BaseNfcUtils and CMISDK. getData posts the query, keeps only
 * orders whose acqpan equals the cardno extra, and shows or hides the no-data view. A row's button
 * reads the card, compares card numbers and opens a confirm dialog. Confirming runs
 * whiteCardStup1, rechargeStup2, rechargeStup3 and uploadRechargeResult in that order, each
 * started from the previous step's callback. rechargeStup2 stores card values in uploadComplete,
 * which the final upload extends with the tac.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellebex.cmisdk.core.CMIHandler;
import com.mellebex.cmisdk.core.CMIReq;
import com.mellebex.cmisdk.core.CMIResp;
import com.mellebex.cmisdk.core.CMISDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MainHandlerUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.CardInfoBean;
import com.aldatra.weex.yktApp.bean.CardOrderBean;
import com.aldatra.weex.yktApp.event.Inter;
import com.aldatra.weex.yktApp.model.EventBusBean;
import com.aldatra.weex.yktApp.nfc.BaseNfcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeAgainActivity extends BaseActivity {
    private List<CardOrderBean> mData = new ArrayList<>();
    RecyclerView rv_list;
    LinearLayout ll_nodata;
    private CommonAdapter<CardOrderBean> mAdapter;
    /**
     * Card number taken from the cardno extra. It filters the order list and is sent as acqpan by
     * getData, rechargeStup2 and uploadRechargeResult.
     */
    private String mCardNo;
    /**
     * Created in onCreate with this activity. Only the row buttons use it, to read the card in the
     * slot before a top-up.
     */
    private BaseNfcUtils mNfcUtils;
    /**
     * Card-side values (befbalance, cardcnt, cardrand, posid, mac1) saved by rechargeStup2.
     * uploadRechargeResult adds tac and sends the map as txnspec, so rechargeStup2 must have run
     * before the upload.
     */
    private Map<String,Object> uploadComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rechargeagain);
        mNfcUtils = new BaseNfcUtils(this);
        // The launching intent must carry an extras Bundle. Its cardno value drives every query
        // and request below.
        mCardNo = getIntent().getExtras().getString("cardno");
        initBase();
        mTitle.setText("订单补录");
        // The adapter is created before getData(true), so it exists when the query result arrives
        // and calls notifyDataSetChanged.
        initList();
        getData(true);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        rv_list=(RecyclerView) findViewById(R.id.rv_list);
        ll_nodata=(LinearLayout) findViewById(R.id.ll_nodata);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonAdapter<CardOrderBean>(this, R.layout.item_rechargeagain, mData) {
            @Override
            protected void convert(ViewHolder holder, final CardOrderBean cardOrderBean, int position) {
                // The card number shown on each row comes from the order's acqpan, not from
                // mCardNo. The two are equal after getData's filter.
                holder.setText(R.id.tv_cardno,cardOrderBean.acqpan);
                holder.setText(R.id.tv_text1,"订单编号："+cardOrderBean.orderid);
                String tempText = "";
                // Only acqpantype 00 counts as unfinished and shows the ll_bl re-run button. Every
                // other value is shown as completed with the button hidden.
                if (cardOrderBean.acqpantype.equals("00")) {//未完成
                    holder.setVisible(R.id.ll_bl, true);
                    tempText = "未完成";
                } else {//已完成
                    holder.setVisible(R.id.ll_bl, false);
                    tempText = "已完成";
                }
                holder.setText(R.id.tv_text2,"订单状态："+tempText);
                holder.setText(R.id.tv_text3,"支付金额："+StringUtils.moneyFormat(cardOrderBean.txnamt)+"元");
                // orderdate and ordertime are joined so the pair matches the yyyyMMddHHmmss
                // pattern before it is reformatted for display.
                holder.setText(R.id.tv_text4,"支付时间："+DateUtils.formatConversion(cardOrderBean.orderdate+cardOrderBean.ordertime,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
                holder.setOnClickListener(R.id.ll_bl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the card through the MOBILESDK mode. The success JSON is a list of
                        // strings, and its third entry is parsed into the card info used for the
                        // number check.
                        mNfcUtils.getCardInfo(BaseNfcUtils.MOBILESDK, new BaseNfcUtils.Result() {
                            @Override
                            public void onSuccess(String json) {
                                List<String> stringList = new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
                                CardInfoBean cardInfoBean = mNfcUtils.analysisCardinfo(stringList.get(2));
                                //判断当前卡号是否一致
                                if(cardOrderBean.acqpan.equals(cardInfoBean.cardNo)){
                                    // A matching card gets a type 1 confirm dialog. A mismatch or
                                    // a read error gets a type 2 notice, whose confirm button
                                    // closes the page.
                                    initTipsDialog("确认要补录订单号为："+cardOrderBean.orderid+"订单吗？","1",cardOrderBean);
                                }else{//不一致
                                    initTipsDialog("当前卡槽内卡号和要补录订单的卡号不一致，无法补录。","2",cardOrderBean);
                                }
                            }

                            @Override
                            public void onError(String s) {
                                initTipsDialog("读卡信息失败，请稍后再试。","2",cardOrderBean);
                            }
                        });

                    }
                });
            }
        };
        rv_list.setAdapter(mAdapter);
    }

    //提示框
    private void initTipsDialog(final String msg, final String type, final CardOrderBean cardOrderBean) {
        // The dialog is 85% of the screen width, so a 1080 px screen gives 918 px after the int
        // cast.
        double width = StringUtils.getScreenWidth(this) * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(final com.aldatra.weex.yktApp.BaseDialog.ViewHolder viewHolder) {
                        TextView tv_context = (TextView) viewHolder.getView(R.id.tv_context);
                        tv_context.setText(msg);
                        TextView tv_close = (TextView) viewHolder.getView(R.id.tv_close);
                        View v_line = viewHolder.getView(R.id.v_line);
                        // Type values other than 1 and 2 leave the cancel button and divider as
                        // the dialog_choice layout defines them.
                        if (type.equals("1")) {//确认框，显示取消按钮
                            v_line.setVisibility(View.VISIBLE);
                            tv_close.setVisibility(View.VISIBLE);
                        } else if (type.equals("2")) {//提示框，只有确定按钮
                            v_line.setVisibility(View.GONE);
                            tv_close.setVisibility(View.GONE);
                        }
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(com.aldatra.weex.yktApp.BaseDialog.ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                // The dialog is dismissed before either action runs, so the
                                // progress dialog or finish() never overlaps it.
                                baseDialog.dismiss();
                                // For type 1, confirm opens the progress dialog that the later
                                // steps retitle and that each failure hides. For type 2, confirm
                                // finishes the activity, including after a successful top-up.
                                if (type.equals("1")) {//确认补录
                                    showDialog("补录中，请稍后");
                                    whiteCardStup1(cardOrderBean);
                                } else if (type.equals("2")) {//提示后关闭页面
                                    finish();
                                }
                                break;
                            case R.id.tv_close:
                                // Cancel only dismisses, which leaves the order list and the card
                                // untouched.
                                baseDialog.dismiss();
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * 发送充值初始化指令
     */
    private void whiteCardStup1(final CardOrderBean cardOrderBean) {
        // txnamt is a decimal string converted to hex, so 500 becomes 1f4. It is then padded with
        // 0 to eight characters and placed in the third command ahead of acqtermid. All three
        // commands go out in one transiveAPDU call.
        String cardNoText = Integer.toHexString(Integer.parseInt(cardOrderBean.txnamt));
        cardNoText = StringUtils.flushLeft('0', 8, cardNoText);
        String[] apdu = {"00A40000023F01", "00200000021234", "805000020B01" + cardNoText + cardOrderBean.acqtermid,};
        LogUtils.log("充值初始化指令", JSON.toJSONString(apdu));
        CMISDK.INSTANCE.transiveAPDU(apdu, new CMIHandler() {
            @Override
            public void onResp(CMIResp cmiResp) {
                // UI work from every CMISDK callback is handed to MainHandlerUtils.backMian before
                // it touches toasts or dialogs.
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        try {
                            LogUtils.log("充值初始化==", cmiResp.toString());
                            //返回正确
                            if (cmiResp.getResultCode() == 0) {
                                // Only a result code of 0 is examined. The third entry of the
                                // response list must pass StringUtils.checkApdu against 9000
                                // before it is handed whole to rechargeStup2.
                                String result = ((ArrayList<String>) cmiResp.getData()).get(2);
                                if (StringUtils.checkApdu(result, "9000")) {
                                    rechargeStup2(result, cardOrderBean);
                                } else {
                                    ToastUtils.showShort("充值指令初始化失败", getApplication());
                                    hideDialog();
                                }
                            }
                        }catch (Exception e){
                            // A response of the wrong type or with fewer than three entries lands
                            // here. So does a too-short response that throws inside rechargeStup2,
                            // since that call runs inside this try. Each case ends the chain with
                            // a toast.
                            LogUtils.log("充值初始化==", "异常");
                            ToastUtils.showShort("充值指令初始化失败", getApplication());
                            hideDialog();
                        }
                    }
                });

            }

            // Treated as a failure: the progress dialog is hidden and the request's text is shown
            // in a toast.
            public void onReq(CMIReq cmiReq) {
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        hideDialog();
                        ToastUtils.showShort(cmiReq.toString(), getApplication());
                        LogUtils.log("充值初始化", "失败==" + cmiReq.toString());
                    }
                });
            }

            @Override
            public void onErrorResp(CMIResp cmiResp) {
                // The error response is logged, then its text is shown in a toast and the progress
                // dialog is hidden.
                LogUtils.log("充值初始化失败==onErrorResp", cmiResp.toString());

                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(cmiResp.toString(), getApplication());
                        hideDialog();
                    }
                });
            }
        });
    }

    /**
     * Splits the response checked in whiteCardStup1 by fixed character offsets, keeps the card
     * values for the final upload, and asks the gateway for the mac2 that rechargeStup3 needs.
     */
    private void rechargeStup2(String validApdu, final CardOrderBean cardOrderBean) {
        //卡内余额
        String cardizMon = validApdu.substring(0, 8);

        // The first eight hex characters are read as the balance in decimal text, so 000003E8
        // gives 1000.
        String befbalance = String.valueOf(Integer.parseInt(cardizMon, 16));

        //获取交易序号
        String cardcnt = validApdu.substring(8, 12);
        // Characters 8 to 12 are read from hex, so 0005 gives 5. Characters 12 to 16 are not read.
        cardcnt = String.valueOf(Integer.parseInt(cardcnt, 16));

        // cardrand and mac1 stay as hex text from characters 16 to 24 and 24 to 32. A response
        // shorter than 32 characters makes substring throw.
        String cardrand = validApdu.substring(16, 24);

        String mac1 = validApdu.substring(24, 32);

        // customerno is the stored userid, or an empty string when none is saved.
        String customerno = (String) SPUtils.get("userid", "");

        Map<String, Object> maps = new HashMap<>();
        maps.put("befbalance", befbalance);
        maps.put("cardcnt", cardcnt);
        maps.put("cardrand", cardrand);
        maps.put("posid", cardOrderBean.acqtermid);
        maps.put("mac1", mac1);
        // Kept in the field so uploadRechargeResult can send the same values plus tac.
        uploadComplete = maps;
        Map<String, Object> map = new HashMap<>();
        map.put("acqpan", mCardNo);
        map.put("orderid", cardOrderBean.orderid);
        map.put("paypantype", cardOrderBean.paypantype);
        map.put("deviceid", "FFFFFFFFFFFF");
        map.put("devicetype", "00");
        map.put("posid", cardOrderBean.acqtermid);
        map.put("convkey", "FFFFFFFFFFFF");
        map.put("cardRechargeMethodType", "1");
        // The card values travel as a JSON string inside the txnspec field.
        map.put("txnspec", HttpUtils.gson.toJson(maps));
        map.put("acqpantype", "00");
        map.put("customerno", customerno);
        map.put("txnamt", cardOrderBean.txnamt);

        // Retitles mDialog for the gateway step. The dialog stays open until a later hideDialog
        // call.
        mDialog.setTitle("正在进行卡片校验");
        //第二次请求
        HttpUtils.oldpost("http://gateway.example:52001/gateway/api2/order_recharge_request", map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String json) {
                LogUtils.log("卡片M1校验成功", json);
                JSONObject jsonObject = StringUtils.toJsonObject(json);
                String responsecode = StringUtils.optString(jsonObject, "responsecode");
                String responsedesc = StringUtils.optString(jsonObject, "responsedesc");
                // Only responsecode 000000 continues. Any other code hides the dialog and shows
                // responsedesc with the code in brackets.
                if (responsecode.equals("000000")) {
                    String txnspec = StringUtils.optString(jsonObject, "txnspec");
                    JSONObject js = StringUtils.toJsonObject(txnspec);
                    String txndate = StringUtils.optString(js, "txndate");
                    String txntime = StringUtils.optString(js, "txntime");
                    String mac2 = StringUtils.optString(js, "mac2");
                    // txndate and txntime from the returned txnspec are joined into one string
                    // that becomes part of the next card command.
                    String msg = txndate + txntime;
                    // The expected new balance is the old balance plus the order amount, so 1000 +
                    // 500 gives 1500.
                    int cardnumber = Integer.parseInt(befbalance) + Integer.parseInt(cardOrderBean.txnamt);
                    rechargeStup3(msg, mac2, cardnumber, cardOrderBean);
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")", getApplication());
                }
            }

            @Override
            public void onError(String msg) {
                hideDialog();
                LogUtils.log("卡片M1校验失败", msg);
                ToastUtils.showShort(msg, getApplication());
            }
        });

    }

    private void rechargeStup3(String msg, String mac2, int cardnumber, final CardOrderBean cardOrderBean) {
        // A single command is built from the fixed prefix, the gateway's date-time text and mac2.
        String[] apdu = {"805200000B" + msg + mac2};
        CMISDK.INSTANCE.transiveAPDU(apdu, new CMIHandler() {
            @Override
            public void onResp(CMIResp cmiResp) {

                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        try {
                            LogUtils.log("充值指令==", cmiResp.toString());
                            if (cmiResp.getResultCode() == 0) {
                                // On result code 0, the first entry of the response list supplies
                                // the tac.
                                String tac = ((ArrayList<String>) cmiResp.getData()).get(0);
                                // The tac is the first eight characters of that entry. A shorter
                                // entry throws and is handled by the catch below.
                                tac = tac.substring(0, 8);

                                uploadRechargeResult(tac, cardOrderBean);

                            }
                        } catch (Exception err) {
                            LogUtils.log("充值指令==", "异常");
                            hideDialog();
                            ToastUtils.showShort("充值指令执行失败", getApplication());
                        }
                    }
                });

            }

            @Override
            public void onErrorResp(CMIResp cmiResp) {
                hideDialog();
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(cmiResp.toString(), getApplication());
                    }
                });

            }
        });
    }

    /**
     * Reports the finished card step to the gateway. uploadComplete from rechargeStup2 gains tac
     * and is sent as txnspec. paypantype is fixed at 01 here instead of the order's own value.
     */
    private void uploadRechargeResult(String tac, final CardOrderBean cardOrderBean) {
        String customerno = (String) SPUtils.get("userid", "");
        uploadComplete.put("tac", tac);
        Map<String, Object> map = new HashMap<>();
        map.put("acqpan", mCardNo);
        map.put("orderid", cardOrderBean.orderid);
        map.put("paypantype", "01");
        map.put("deviceid", "FFFFFFFFFFFF");
        map.put("devicetype", "00");
        map.put("posid", cardOrderBean.acqtermid);
        map.put("convkey", "FFFFFFFFFFFF");
        map.put("cardRechargeMethodType", "1");
        map.put("txnspec", HttpUtils.gson.toJson(uploadComplete));
        map.put("acqpantype", "00");
        map.put("customerno", customerno);
        map.put("txnamt", cardOrderBean.txnamt);

        // Retitles the progress dialog that is still open from the earlier steps.
        mDialog.setTitle("正在上送充值结果");
        HttpUtils.oldpost("http://gateway.example:52001/gateway/api2/order_recharge_complete", map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String json) {
                hideDialog();

                LogUtils.log("上送充值结果成功", json);
                JSONObject jsonObject = StringUtils.toJsonObject(json);
                String responsecode = StringUtils.optString(jsonObject, "responsecode");
                String responsedesc = StringUtils.optString(jsonObject, "responsedesc");
                // On 000000, the success notice is shown with an empty bean, so its confirm only
                // finishes the page. The list reloads without a loading dialog, and an EventBus
                // event naming MobileCardActivity with updata is posted.
                if (responsecode.equals("000000")) {
                    initTipsDialog("订单补录成功！","2",new CardOrderBean());
                    getData(false);
                    EventBus.getDefault().post(new EventBusBean("MobileCardActivity","updata",""));
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")", getApplication());
                }
            }

            @Override
            public void onError(String msg) {
                hideDialog();
                //充值成功，上送充值结果失败
                LogUtils.log("充值成功,但上送充值结果失败", msg);
                // rechargeStup3 has already completed on the card by this point, so a failed
                // upload still reloads the list, posts the same event and reports success.
                getData(false);
                EventBus.getDefault().post(new EventBusBean("MobileCardActivity","updata",""));

                initTipsDialog("订单补录成功！","2",new CardOrderBean());
            }
        });

    }

    //获取订单列表
    private void getData(boolean isShow) {
        // isShow decides whether a loading dialog wraps the query. onCreate passes true, and the
        // reloads after an upload pass false.
        String customerno = (String) SPUtils.get("userid", "");
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        map.put("querytype", "01");
        map.put("acqpan", mCardNo);
        if (isShow) {
            showDialog("请稍后");
        }
        HttpUtils.oldpost("http://gateway.example:52001/gateway/api2/order_dtl_query", map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String json) {
                LogUtils.log("查询未完成订单成功", json);
                if (isShow) {
                    hideDialog();
                }
                try {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    String responsecode = StringUtils.optString(jsonObject, "responsecode");
                    String responsedesc = StringUtils.optString(jsonObject, "responsedesc");
                    if (responsecode.equals("000000")) {//成功
                        // The list is emptied before parsing. An empty or missing orderlist
                        // therefore leaves no rows and shows the no-data view.
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                        String orderlist = StringUtils.optString(jsonObject, "orderlist");
                        JSONArray jsonArray = StringUtils.toJsonArray(orderlist);
                        if (StringUtils.isJSONArrayNotEmpty(jsonArray)) {//有值
                            Gson gson = HttpUtils.gson;
                            List<CardOrderBean> cardInfoBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<CardOrderBean>>() {
                            }.getType());

                            for (CardOrderBean cardOrderBean : cardInfoBeans) {
                                LogUtils.log("测试一下卡号===",cardOrderBean.acqpan);
                                // Only orders for mCardNo are kept, even though acqpan is already
                                // sent in the query.
                                if (cardOrderBean.acqpan.equals(mCardNo)) {
                                    mData.add(cardOrderBean);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        if (mData.size() == 0) {//没有数据
                            showError("0");
                        } else {
                            showError("1");
                        }
                    } else {
                        // A non-success code shows responsedesc with the code and the no-data view
                        // but leaves mData as it was.
                        ToastUtils.showShort(responsedesc + "(" + responsecode + ")", getApplication());
                        showError("0");
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onError(String msg) {
                if (isShow) {
                    hideDialog();
                }
                ToastUtils.showShort(msg, getApplication());
                // A network failure shows the message and the no-data view without clearing mData.
                showError("0");
            }
        });
    }

    //显示错误页面
    private void showError(String state) {
        // 0 shows the no-data view and 1 hides it. Any other value changes nothing.
        if (state.equals("0")) {//0是错误，无数据页面
            ll_nodata.setVisibility(View.VISIBLE);
        } else if (state.equals("1")) {
            ll_nodata.setVisibility(View.GONE);
        }
    }
}
