/*
 * Lists a card's recharge orders from the gateway and lets the user redo the card load for an
 * unfinished one. getData fills mData, which the CommonAdapter renders. On an unfinished row,
 * tapping the re-record button reads the card over NFC and asks for confirmation if the card
 * number matches the order. Confirming runs a fixed chain: whiteCardStup1 sends the init APDUs,
 * rechargeStup2 parses the card's reply and asks the gateway for mac2, rechargeStup3 sends the
 * load APDU, and uploadRechargeResult reports the TAC. The txnspec map built in step two is held
 * in uploadComplete so the last step can resend it with the TAC added, and one BaseActivity
 * progress dialog stays open across the chain.
 */
package io.dcloud.uniplugin.activity;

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

import io.dcloud.uniplugin.base.BaseActivity;
import io.dcloud.uniplugin.base.BaseDialog.BaseDialog;
import io.dcloud.uniplugin.base.BaseDialog.OnBindViewListener;
import io.dcloud.uniplugin.base.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.bean.CardInfoBean;
import com.aldatra.weex.yktApp.bean.CardOrderBean;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import io.dcloud.uniplugin.inter.Inter;
import io.dcloud.uniplugin.nfc.BaseNfcUtils;
import io.dcloud.uniplugin.utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import io.dcloud.uniplugin.utils.LogUtils;
import io.dcloud.uniplugin.utils.MainHandlerUtils;
import io.dcloud.uniplugin.utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import io.dcloud.uniplugin.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

public class RechargeAgainActivity extends BaseActivity {
    RecyclerView rv_list;
    LinearLayout ll_nodata;
    private CommonAdapter<CardOrderBean> mAdapter;
    /**
     * Backs mAdapter; getData empties it and refills it with orders for mCardNo only, so the
     * adapter must be notified after each change.
     */
    private List<CardOrderBean> mData = new ArrayList<>();
    private BaseNfcUtils mNfcUtils;
    /**
     * Card number passed in as the "cardno" extra; used to filter the order list and sent as
     * acqpan in both load requests.
     */
    private String mCardNo;
    /**
     * txnspec from the load request (befbalance, cardcnt, cardrand, posid, mac1), kept between
     * rechargeStup2 and uploadRechargeResult, which adds tac to it; it is null until step two has
     * run.
     */
    private Map<String, Object> uploadComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rechargeagain);
        mNfcUtils = new BaseNfcUtils(this);
        // getExtras() must be non-null here, so the activity expects to be started with a "cardno"
        // string extra.
        mCardNo = getIntent().getExtras().getString("cardno");
        initBase();
        mTitle.setText("订单补录");
        // The adapter is created before getData so the query callback has an adapter to notify;
        // the first load shows the progress dialog.
        initList();
        getData(true);
    }

    private void initList() {
        rv_list = findViewById(R.id.rv_list);
        ll_nodata= findViewById(R.id.ll_nodata);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonAdapter<CardOrderBean>(this, R.layout.item_rechargeagain, mData) {
            @Override
            protected void convert(ViewHolder holder, CardOrderBean o, int position) {
                holder.setText(R.id.tv_cardno, o.acqpan);
                holder.setText(R.id.tv_text1, "订单编号：" + o.orderid);
                String text2;
                // acqpantype "00" marks an unfinished order: only those rows show the re-record
                // button (ll_bl) and the not-finished status, any other value reads as finished.
                if (o.acqpantype.equals("00")){
                    holder.setVisible(R.id.ll_bl,true);
                    text2 = "未完成";
                }else {
                    holder.setVisible(R.id.ll_bl,false);
                    text2 = "已完成";
                }
                holder.setText(R.id.tv_text2, "订单状态：" + text2);
                holder.setText(R.id.tv_text3, "支付金额：" + StringUtils.moneyFormat(o.txnamt) + "元");
                // orderdate and ordertime are concatenated and reparsed as yyyyMMddHHmmss, so each
                // half must have the expected length for the time to display.
                holder.setText(R.id.tv_text4, "支付时间：" + DateUtils.formatConversion(o.orderdate + o.ordertime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
                holder.setOnClickListener(R.id.ll_bl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card is read fresh on each tap, so the order is matched against the
                        // card now in the slot rather than against mCardNo.
                        mNfcUtils.getCardInfo(BaseNfcUtils.MOBILESDK, new BaseNfcUtils.Result() {
                            @Override
                            public void onSuccess(String data) {
                                Type listType = new TypeToken<List<String>>() {
                                }.getType();
                                Gson gsons = new Gson();
                                // The reply is a JSON array of strings; element 2 is what
                                // analysisCardinfo turns into a card number, so a list shorter
                                // than three entries throws here.
                                List<String> cardData = gsons.fromJson(data, listType);
                                CardInfoBean cardInfoBean = mNfcUtils.analysisCardinfo(cardData.get(2));
                                // Type "1" gives a confirm/cancel prompt that can start the load;
                                // type "2" is a notice whose confirm button closes the activity.
                                if (o.acqpan.equals(cardInfoBean.cardNo)) {
                                    initTipsDialog("确认要补录订单号为：" + o.orderid + "订单吗？", "1", o);
                                } else {
                                    initTipsDialog("当前卡槽内卡号和要补录订单的卡号不一致，无法补录。", "2", o);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                initTipsDialog("读卡信息失败，请稍后再试。", "2", o);
                            }
                        });
                    }
                });
            }
        };
        rv_list.setAdapter(mAdapter);
    }

    private void initTipsDialog(String msg, String type, CardOrderBean o) {
        // The dialog is 85% of the screen width, e.g. 1080 px gives 918 px after the int cast.
        double widthPixels = StringUtils.getScreenWidth(this) * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) widthPixels)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(io.dcloud.uniplugin.base.BaseDialog.ViewHolder viewHolder) {
                        TextView tv_context = (TextView) viewHolder.getView(R.id.tv_context);
                        tv_context.setText(msg);
                        TextView tv_close = (TextView) viewHolder.getView(R.id.tv_close);
                        View v_line = viewHolder.getView(R.id.v_line);
                        // Type "2" hides the close button and its divider, leaving only
                        // tv_ascertain; any other type keeps the layout's defaults.
                        if (type.equals("1")) {
                            v_line.setVisibility(View.VISIBLE);
                            tv_close.setVisibility(View.VISIBLE);
                        } else if (type.equals("2")) {
                            v_line.setVisibility(View.GONE);
                            tv_close.setVisibility(View.GONE);
                        }
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(io.dcloud.uniplugin.base.BaseDialog.ViewHolder holder, View view, BaseDialog dialog) {
                        int id = view.getId();
                        if (id == R.id.tv_close) {
                            dialog.dismiss();
                        } else if (id == R.id.tv_ascertain) {
                            dialog.dismiss();
                            if (type.equals("1")) {
                                showDialog("补录中，请稍后");
                                whiteCardStup1(o);
                            } else if (type.equals("2")) {
                                finish();
                            }
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Step one of the load. All three APDUs go in one transiveAPDU call; o.txnamt is parsed as a
     * decimal string and turned into hex (e.g. "500" becomes "1f4"), then passed through
     * StringUtils.flushLeft with '0' and width 8, and the order's terminal id follows it.
     */
    private void whiteCardStup1(CardOrderBean o) {
        // Select the application, verify the PIN, then initialize the load for the order amount
        String[] cmd = {"00A40000023F01", "00200000021234", "805000020B01" + StringUtils.flushLeft('0', 8, Integer.toHexString(Integer.parseInt(o.txnamt))) + o.acqtermid};
        LogUtils.e("充值初始化指令", JSON.toJSONString(cmd));
        // Handlers post their toasts and dialog changes through MainHandlerUtils.backMian rather
        // than touching views from the callback directly.
        CMISDK.INSTANCE.transiveAPDU(cmd, new CMIHandler() {
            @Override
            public void onErrorResp(final CMIResp cmiResp) {
                LogUtils.e("充值初始化失败==onErrorResp", cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(cmiResp.toString());
                        hideDialog();
                    }
                });
            }

            @Override
            public void onResp(final CMIResp cmiResp) {
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        try {
                            LogUtils.e("充值初始化==", cmiResp.toString());
                            if (cmiResp.getResultCode() == 0) {
                                ArrayList cmiList = (ArrayList) cmiResp.getData();
                                // Only the third reply is checked: if StringUtils.checkApdu
                                // accepts it against "9000", the whole string goes to
                                // rechargeStup2. Any exception in this block, including one thrown
                                // inside rechargeStup2, ends in the same failure toast.
                                String apdu = (String) cmiList.get(2);
                                if (StringUtils.checkApdu(apdu, "9000")) {
                                    rechargeStup2(apdu, o);
                                } else {
                                    ToastUtils.showShort("充值指令初始化失败");
                                    hideDialog();
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e("充值初始化==", "异常");
                            hideDialog();
                            ToastUtils.showShort("充值指令初始化失败");
                        }
                    }
                });
            }

            public void onReq(CMIReq cmiReq) {
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        hideDialog();
                        ToastUtils.showShort(cmiReq.toString());
                        LogUtils.e("充值初始化", "失败==" + cmiReq.toString());
                    }
                });
            }
        });
    }

    /**
     * Step two. The init reply is split at fixed character offsets. Characters 0–8 are read as hex
     * into the decimal befbalance (e.g. "000001F4" gives "500"), and 8–12 are read as hex into
     * cardcnt (e.g. "0003" gives "3"). Characters 16–24 become cardrand and 24–32 become mac1;
     * 12–16 are not read. A reply shorter than 32 characters throws from substring.
     */
    private void rechargeStup2(String command, CardOrderBean o) {
        String befbalance = String.valueOf(Integer.parseInt(command.substring(0, 8), 16));
        String cardcnt = String.valueOf(Integer.parseInt(command.substring(8, 12), 16));
        String cardrand = command.substring(16, 24);
        String mac1 = command.substring(24, 32);
        String customerno = (String) SPUtils.get("customerno", "");
        Map<String, Object> txnspec = new HashMap<>();
        txnspec.put("befbalance", befbalance);
        txnspec.put("cardcnt", cardcnt);
        txnspec.put("cardrand", cardrand);
        txnspec.put("posid", o.acqtermid);
        txnspec.put("mac1", mac1);
        // Kept so uploadRechargeResult can send the same fields again with tac added.
        uploadComplete = txnspec;
        Map<String, Object> rechargeRequest = new HashMap<>();
        rechargeRequest.put("acqpan", mCardNo);
        rechargeRequest.put("orderid", o.orderid);
        rechargeRequest.put("paypantype", o.paypantype);
        rechargeRequest.put("deviceid", "FFFFFFFFFFFF");
        rechargeRequest.put("devicetype", "00");
        rechargeRequest.put("posid", o.acqtermid);
        rechargeRequest.put("convkey", "FFFFFFFFFFFF");
        rechargeRequest.put("cardRechargeMethodType", "1");
        // txnspec travels as a JSON string inside the request map, not as a nested object.
        rechargeRequest.put("txnspec", HttpUtils.gson.toJson(txnspec));
        rechargeRequest.put("acqpantype", "00");
        rechargeRequest.put("customerno", customerno);
        rechargeRequest.put("txnamt", o.txnamt);
        // Retitles the progress dialog opened when the user confirmed; it stays open until a later
        // step or failure hides it.
        mDialog.setTitle("正在进行卡片校验");
        HttpUtils.oldpost("http://card-gateway.example:52001/gateway/api2/order_recharge_request", rechargeRequest, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("卡片M1校验成功", data);
                JSONObject json = StringUtils.toJsonObject(data);
                String responsecode = StringUtils.optString(json, "responsecode");
                String responsedesc = StringUtils.optString(json, "responsedesc");
                // On "000000" the reply's txnspec string is parsed again for txndate, txntime and
                // mac2. The balance passed on is befbalance plus the order amount, e.g. 500 + 1000
                // = 1500. Any other code stops the chain with the gateway's message and code.
                if (responsecode.equals("000000")) {
                    JSONObject txnspec = StringUtils.toJsonObject(StringUtils.optString(json, "txnspec"));
                    String txndate = StringUtils.optString(txnspec, "txndate") + StringUtils.optString(txnspec, "txntime");
                    String mac2 = StringUtils.optString(txnspec, "mac2");
                    rechargeStup3(StringUtils.optString(txnspec, "txndate"), StringUtils.optString(txnspec, "txntime"), mac2
                            , Integer.parseInt(befbalance) + Integer.parseInt(o.txnamt), o);
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")");
                }
            }

            @Override
            public void onError(String data) {
                hideDialog();
                LogUtils.e("卡片M1校验失败", data);
                ToastUtils.showShort(data);
            }
        });
    }

    /**
     * Step three writes the load with one APDU built from txndate, txntime and mac2 exactly as the
     * gateway returned them. The first 8 characters of the first reply are taken as the TAC and
     * passed on with the same date and time.
     */
    private void rechargeStup3(String txndate, String txntime, String mac2, int ebalance, CardOrderBean o) {
        String txndatetime = txndate + txntime;
        String[] cmd = {"805200000B" + txndatetime + mac2};
        CMISDK.INSTANCE.transiveAPDU(cmd, new CMIHandler() {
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

            @Override
            public void onResp(final CMIResp cmiResp) {
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        try {
                            LogUtils.e("充值指令==", cmiResp.toString());
                            if (cmiResp.getResultCode() == 0) {
                                ArrayList cmiList = (ArrayList) cmiResp.getData();
                                String apdu = (String) cmiList.get(0);
                                String tac = apdu.substring(0, 8);
                                uploadRechargeResult(txndate, txntime, tac, o);
                            }
                        } catch (Exception e) {
                            LogUtils.e("充值指令==", "异常");
                            hideDialog();
                            ToastUtils.showShort("充值失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Step four reports the finished load. The request matches rechargeStup2's except that
     * paypantype is fixed to "01" and txndate and txntime are added. txnspec is uploadComplete
     * with tac now in it, so rechargeStup2 must have run first in this activity.
     */
    private void uploadRechargeResult(String txndate, String txntime, String tac, CardOrderBean bean) {
        String customerno = (String) SPUtils.get("customerno", "");
        uploadComplete.put("tac", tac);
        Map<String, Object> rechargeRequest = new HashMap<>();
        rechargeRequest.put("acqpan", mCardNo);
        rechargeRequest.put("orderid", bean.orderid);
        rechargeRequest.put("paypantype", "01");
        rechargeRequest.put("deviceid", "FFFFFFFFFFFF");
        rechargeRequest.put("devicetype", "00");
        rechargeRequest.put("posid", bean.acqtermid);
        rechargeRequest.put("convkey", "FFFFFFFFFFFF");
        rechargeRequest.put("cardRechargeMethodType", "1");
        rechargeRequest.put("txnspec", HttpUtils.gson.toJson(uploadComplete));
        rechargeRequest.put("acqpantype", "00");
        rechargeRequest.put("customerno", customerno);
        rechargeRequest.put("txnamt", bean.txnamt);
        rechargeRequest.put("txndate", txndate);
        rechargeRequest.put("txntime", txntime);
        mDialog.setTitle("正在上送充值结果");
        // Both outcomes hide the progress dialog. A network error is still shown as a completed
        // re-record, with a refresh and an update event, since the card write has already happened
        // at this point.
        HttpUtils.oldpost("http://card-gateway.example:52001/gateway/api2/order_recharge_complete", rechargeRequest, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                hideDialog();
                LogUtils.e("上送充值结果成功", data);
                JSONObject json = StringUtils.toJsonObject(data);
                String responsecode = StringUtils.optString(json, "responsecode");
                String responsedesc = StringUtils.optString(json, "responsedesc");
                if (responsecode.equals("000000")) {
                    // The notice gets an empty bean because type "2" never reads it, and its
                    // confirm closes the activity. getData(false) refreshes the list without
                    // opening another progress dialog.
                    initTipsDialog("订单补录成功！", "2", new CardOrderBean());
                    getData(false);
                    EventBus.getDefault().post(new EventbusBean("SIMCardActivity", "updata", ""));
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")");
                }
            }

            @Override
            public void onError(String data) {
                hideDialog();
                LogUtils.e("充值成功,但上送充值结果失败", data);
                getData(false);
                EventBus.getDefault().post(new EventbusBean("MobileCardActivity", "updata", ""));
                initTipsDialog("订单补录成功！", "2", new CardOrderBean());
            }
        });
    }

    /**
     * Queries this customer's orders for mCardNo with querytype "01". isShow decides whether the
     * call opens and closes the progress dialog, so refreshes after a load pass false.
     */
    private void getData(boolean isShow) {
        String customerno = (String) SPUtils.get("customerno", "");
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        map.put("querytype", "01");
        map.put("acqpan", mCardNo);
        if (isShow) {
            showDialog("请稍后");
        }
        HttpUtils.oldpost("http://card-gateway.example:52001/gateway/api2/order_dtl_query", map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("查询未完成订单成功", data);
                if (isShow) {
                    hideDialog();
                }
                try {
                    JSONObject json = StringUtils.toJsonObject(data);
                    String responsecode = StringUtils.optString(json, "responsecode");
                    String responsedesc = StringUtils.optString(json, "responsedesc");
                    if (responsecode.equals("000000")) {
                        // The list is emptied before parsing, so a "000000" reply with no
                        // orderlist leaves an empty list and shows the no-data view.
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                        JSONArray jsonArray = StringUtils.toJsonArray(StringUtils.optString(json, "orderlist"));
                        if (StringUtils.isJSONArrayNotEmpty(jsonArray)) {
                            Type listType = new TypeToken<List<CardOrderBean>>() {
                            }.getType();
                            List<CardOrderBean> newData = HttpUtils.gson.fromJson(jsonArray.toString(), listType);
                            for (CardOrderBean bean : newData) {
                                LogUtils.e("测试一下卡号===",bean.acqpan);
                                // Rows are filtered again here: only orders whose acqpan equals
                                // mCardNo are added.
                                if (bean.acqpan.equals(mCardNo)) {
                                    mData.add(bean);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        if (mData.size() == 0) {
                            showError("0");
                        }else {
                            showError("1");
                        }
                    } else {
                        ToastUtils.showShort(responsedesc + "(" + responsecode + ")");
                        showError("0");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String data) {
                if (isShow) {
                    hideDialog();
                }
                ToastUtils.showShort(data);
                showError("0");
            }
        });
    }

    /**
     * Toggles the empty-state view: "0" shows it, "1" hides it, and any other value leaves it
     * unchanged.
     */
    private void showError(String s){
        if (s.equals("0")){
            ll_nodata.setVisibility(View.VISIBLE);
        }else if (s.equals("1")){
            ll_nodata.setVisibility(View.GONE);
        }
    }
}
