/*
 * Shows the user's coupons for one status in a paged pull-to-refresh list, and lets an unused
 * coupon be spent as a top-up on the NFC card in the phone. Paging runs through getDataList, with
 * mPage and mData shared by the refresh and load-more callbacks. Spending a coupon runs as a fixed
 * chain: the card number is checked, a confirm dialog is shown, and creatOrder creates a server
 * order. Then whiteCardStup1 initialises the card, rechargeStup2 gets mac2 from the server,
 * rechargeStup3 writes the card, and uploadRechargeResult reports the result. Each step starts the
 * next one only from its success callback, and every failure path calls hideDialog to end the
 * flow.
 */
package io.dcloud.uniplugin.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.dcloud.uniplugin.activity.CouponListActivity;
import io.dcloud.uniplugin.base.BaseDialog.BaseDialog;
import io.dcloud.uniplugin.base.BaseDialog.OnBindViewListener;
import io.dcloud.uniplugin.base.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.bean.CardInfoBean;
import com.aldatra.weex.yktApp.bean.CardOrderBean;
import com.aldatra.weex.yktApp.bean.CouponBean;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import io.dcloud.uniplugin.config.Config;
import io.dcloud.uniplugin.inter.Inter;
import io.dcloud.uniplugin.nfc.BaseNfcUtils;
import io.dcloud.uniplugin.utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import io.dcloud.uniplugin.utils.LogUtils;
import io.dcloud.uniplugin.utils.MainHandlerUtils;
import io.dcloud.uniplugin.utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import io.dcloud.uniplugin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 代金券列表
 */
public class CouponListFragment extends BaseFragment {

    /**
     * Pull-to-refresh list; its refresh and load-more callbacks drive all paging through
     * getDataList.
     */
    private XRecyclerView rv_list;
    private LinearLayout ll_nodata;
    private String mCoupon_status;//是否没有过期：0-没过期（可用）；2-已过期；3-已使用
    /**
     * Backing list handed to the adapter by reference, so each change here must be followed by
     * notifyDataSetChanged.
     */
    private List<CouponBean> mData = new ArrayList<>();
    private CommonAdapter<CouponBean> mAdapter;
    private CouponListActivity mActivity;
    /**
     * Terminal id returned by order_create; it becomes acqtermid on the order used by later
     * recharge steps.
     */
    private String mPosid = "";
    private String mOrderid = "";
    /**
     * Holds the card values from rechargeStup2 until uploadRechargeResult adds tac, so those two
     * must run in that order within one flow.
     */
    private Map<String, Object> uploadComplete;

    /**
     * 页码
     */
    private int mPage = 1;
    //单页数量
    private int mPageSize = 10;

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated with no parent; the fragment keeps it as mRootView and returns it as its view.
        mRootView = inflater.inflate(R.layout.frg_couponlist, null);
        return mRootView;
    }

    @Override
    public void initData() {
        // The host must be CouponListActivity, because its mNfcUtils and mCardNo are read later;
        // any other host fails this cast.
        mActivity = (CouponListActivity) getActivity();
        // Arguments must carry "coupon_status"; the value is sent unchanged as the server-side
        // filter for this list.
        mCoupon_status = getArguments().getString("coupon_status");
        initList();
    }

    private void initList() {

        // Uses getView(), so this must run after initView's result has been attached as the
        // fragment's view.
        ll_nodata = (LinearLayout) getView().findViewById(R.id.ll_nodata);
        rv_list = (XRecyclerView) getView().findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each row binds one CouponBean from mData to item_coupon.
        mAdapter = new CommonAdapter<CouponBean>(getActivity(), R.layout.item_coupon, mData) {
            @Override
            protected void convert(ViewHolder holder, final CouponBean couponBean, int position) {
                holder.setText(R.id.tv_title, couponBean.coupon_name);
                // Validity dates come as yyyyMMddHHmmss and are shown as yyyy-MM-dd, e.g.
                // 20240101000000 becomes 2024-01-01.
                holder.setText(R.id.tv_time, "有效期:" + DateUtils.formatConversion(couponBean.coupon_valid_beg_time, "yyyyMMddHHmmss", "yyyy-MM-dd") + "至" + DateUtils.formatConversion(couponBean.coupon_valid_end_time, "yyyyMMddHHmmss", "yyyy-MM-dd"));
                holder.setText(R.id.tv_money, StringUtils.moneyFormat(couponBean.coupon_deduct_amt));
                // Only status "0" shows the use button; "2" and "3" hide it and only change the
                // status image.
                switch (couponBean.coupon_status) {
                    case "0": //未使用
                        holder.setVisible(R.id.tv_submit, true);
                        holder.setImageDrawable(R.id.iv_status, getResources().getDrawable(R.drawable.ticket_effective));
                        break;
                    case "2": //已过期
                        holder.setVisible(R.id.tv_submit, false);
                        holder.setImageDrawable(R.id.iv_status, getResources().getDrawable(R.drawable.ticket_outofdate));
                        break;
                    case "3": //已使用
                        holder.setVisible(R.id.tv_submit, false);
                        holder.setImageDrawable(R.id.iv_status, getResources().getDrawable(R.drawable.ticket_used));
                        break;

                }
                holder.setOnClickListener(R.id.tv_submit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判当前卡号   和 优惠券上的绑定卡号是否一致
                        //读取卡信息
                        mActivity.mNfcUtils.getCardInfo(BaseNfcUtils.MOBILESDK, new BaseNfcUtils.Result() {
                            @Override
                            public void onSuccess(String info) {
                                Gson gson = new Gson();
                                // The NFC read returns a JSON array of response strings, and the
                                // card info is parsed from the element at index 2.
                                List<String> apdus = gson.fromJson(info, new TypeToken<List<String>>() {
                                }.getType());
                                CardInfoBean cardInfoBean = mActivity.mNfcUtils.analysisCardinfo(apdus.get(2));
                                // Recharging only goes ahead when the coupon's bound card number
                                // equals the number read from the card now.
                                if (couponBean.coupon_cardno.equals(cardInfoBean.cardNo)) {//若一致

                                    initTipsDialog(couponBean);
                                } else {
                                    ToastUtils.showShort("优惠券领券卡号和当前手机号不一致，无法使用");
                                }
                            }

                            @Override
                            public void onError(String error) {

                                ToastUtils.showShort("读卡信息失败，请稍后再试。");
                            }
                        });

                    }
                });

            }
        };
        rv_list.setAdapter(mAdapter);
        // Refresh restarts from page 1 with an empty list; load-more asks for the next page and
        // appends to mData.
        rv_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                mData.clear();
                mAdapter.notifyDataSetChanged();
                // Re-enabled because an empty page turns load-more off in getDataList.
                rv_list.setLoadingMoreEnabled(true);
                getDataList(true);
            }

            @Override
            public void onLoadMore() {
                // The page is increased before the request, so the request fetches the next page.
                mPage++;
                getDataList(false);
            }
        });
        // Starts the first load by triggering onRefresh, which fetches page 1.
        rv_list.refresh();
    }


    /**
     * Shows a one-button notice with msg; the second argument is not read.
     */
    private void initTipsResultDialog(final String msg, String type) {
        // Dialog width is 85% of the screen width, e.g. a 1080-pixel screen gives 918.
        double dialogWidth = Double.valueOf(StringUtils.getScreenWidth(getActivity())) * 0.85;
        BaseDialog.Builder builder = new BaseDialog.Builder(getFragmentManager());
        BaseDialog dialog = builder.setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) dialogWidth)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(io.dcloud.uniplugin.base.BaseDialog.ViewHolder viewHolder) {

                        TextView textView = (TextView) viewHolder.getView(R.id.tv_context);
                        textView.setText(msg);

                        TextView tv_close = (TextView) viewHolder.getView(R.id.tv_close);
                        //中间分割隐藏
                        View v = viewHolder.getView(R.id.v_line);
                        v.setVisibility(View.GONE);

                        // The close button and the divider are hidden, so only the confirm button
                        // remains; both buttons just dismiss.
                        tv_close.setVisibility(View.GONE);
                    }
                }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(io.dcloud.uniplugin.base.BaseDialog.ViewHolder viewHolder, View view, BaseDialog dialog) {
                        int id = view.getId();
                        if (id == R.id.tv_close) {
                            dialog.dismiss();
                        } else if (id == R.id.tv_ascertain) {
                            dialog.dismiss();
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * Asks the user to confirm spending the coupon, showing its amount in the text built below.
     */
    private void initTipsDialog(final CouponBean couponBean) {

        double dialogWidth = Double.valueOf(StringUtils.getScreenWidth(getActivity())) * 0.85;
        BaseDialog.Builder builder = new BaseDialog.Builder(getFragmentManager());
        BaseDialog dialog = builder.setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_deposit)
                .setDialogWidth((int) dialogWidth)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(io.dcloud.uniplugin.base.BaseDialog.ViewHolder viewHolder) {

                        // The first text row of the shared deposit layout is hidden because this
                        // flow does not use it.
                        viewHolder.setViewVisable(R.id.ll_text1, false);
                        String money = StringUtils.moneyFormat(couponBean.coupon_deduct_amt);
                        viewHolder.setText(R.id.tv_text2, "当前优惠券可作为现金使用，使用后立即为卡片充值" + money + "元");
                        viewHolder.setText(R.id.tv_text3, "确认是否充值？");
                    }
                }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(io.dcloud.uniplugin.base.BaseDialog.ViewHolder viewHolder, View view, BaseDialog dialog) {
                        int id = view.getId();
                        if (id == R.id.tv_close) {
                            dialog.dismiss();
                        } else if (id == R.id.tv_ascertain) {
                            // The dialog is dismissed before the order request starts, and nothing
                            // else in the chain touches it.
                            dialog.dismiss();
                            //创建充值订单order_create
                            creatOrder(couponBean);
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * First server step: creates a recharge order for the coupon's amount and card, then starts
     * the card-side steps on success.
     */
    private void creatOrder(final CouponBean couponBean) {
        String customerno = (String) SPUtils.get("customerno", "");
        // Stops before any request when no customer number is stored, so no dialog is left open.
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        map.put("txnamt", couponBean.coupon_deduct_amt);
        map.put("acqpan", couponBean.coupon_cardno);
        // The coupon's own order number is sent as the order id; the server's reply supplies the
        // order id used later.
        map.put("orderid", couponBean.coupon_orderno);
        map.put("acqpantype", "00");//卡片号码类型
        map.put("paypantype", "04");//充值方式类型
        map.put("convkey", "FFFFFFFFFFFF");
        map.put("devicetype", "00");
        map.put("deviceid", "FFFFFFFFFFFF");
        // This progress dialog stays open across all later steps; later steps only retitle it, and
        // each failure path closes it with hideDialog.
        showDialog("请稍后");

        HttpUtils.oldpost("http://app.cardpay.example:52001/gateway/api2/order_create", map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.e("创建订单成功", result);
                JSONObject json = StringUtils.toJsonObject(result);
                String responsecode = StringUtils.optString(json, "responsecode");
                String responsedesc = StringUtils.optString(json, "responsedesc");
                // Only "000000" counts as success here; any other code is shown as the description
                // followed by the code in brackets.
                if (responsecode.equals("000000")) {
                    JSONObject txnspec = StringUtils.toJsonObject(StringUtils.optString(json, "txnspec"));
                    // posid sits inside the JSON string field txnspec, while orderid is read from
                    // the top level of the reply.
                    mPosid = StringUtils.optString(txnspec, "posid");
                    mOrderid = StringUtils.optString(json, "orderid");
                    CardOrderBean cardOrderBean = new CardOrderBean();
                    cardOrderBean.txnamt = couponBean.coupon_deduct_amt;
                    cardOrderBean.acqtermid = mPosid;
                    cardOrderBean.orderid = mOrderid;
                    // Carries the same "04" top-up type that was sent when creating the order.
                    cardOrderBean.paypantype = "04";
                    whiteCardStup1(cardOrderBean);
                } else {
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")");

                }
            }

            @Override
            public void onError(String result) {
                hideDialog();
                LogUtils.e("创建订单失败", result);
                ToastUtils.showShort(result);
            }
        });
    }

    /**
     * Sends three card commands in one batch; the third one embeds the amount and terminal id, and
     * its reply feeds rechargeStup2.
     */
    private void whiteCardStup1(final CardOrderBean cardOrderBean) {
        // txnamt must be a decimal integer string, or parseInt throws here outside any try block.
        int ymoney = Integer.parseInt(cardOrderBean.txnamt);
        String ymoneyHex = Integer.toHexString(ymoney);
        // The amount goes in as hex padded to eight characters with '0'; e.g. "1000" gives "3e8"
        // from toHexString and then "000003e8".
        String newYmoneyHec = StringUtils.flushLeft('0', 8, ymoneyHex);
        final String[] apdus = {"00A40000023F01", "00200000021234", "805000020B01" + newYmoneyHec + cardOrderBean.acqtermid};
        LogUtils.e("充值初始化指令", JSON.toJSONString(apdus));
        // SDK callbacks are moved to the main thread with backMian before they touch toasts or the
        // dialog.
        CMISDK.INSTANCE.transiveAPDU(apdus, new CMIHandler() {
            @Override
            public void onErrorResp(final CMIResp result) {

                LogUtils.e("充值初始化失败==onErrorResp", result.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(result.toString());
                        hideDialog();
                    }
                });
            }

            @Override
            public void onResp(final CMIResp result) {

                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {

                        try {
                            LogUtils.e("充值初始化==", result.toString());
                            if (result.getResultCode() == 0) {
                                // getData holds one response per command, so index 2 is the reply
                                // to the third command.
                                ArrayList<String> listdata = (ArrayList<String>) result.getData();
                                String cardData = listdata.get(2);
                                // The reply must end in status "9000" before its data is used; any
                                // other status, a non-zero result code or an exception stops the
                                // flow.
                                if (StringUtils.checkApdu(cardData, "9000")) {
                                    rechargeStup2(cardData, cardOrderBean);
                                } else {
                                    ToastUtils.showShort("充值指令初始化失败");
                                    hideDialog();
                                }
                            } else {
                                ToastUtils.showShort("充值指令初始化失败");
                                hideDialog();
                            }

                        } catch (Exception e) {
                            LogUtils.e("充值初始化==", "异常");
                            ToastUtils.showShort("充值指令初始化失败");
                            hideDialog();
                        }
                    }
                });

            }

            public void onReq(final CMIReq req) {
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        hideDialog();
                        ToastUtils.showShort(req.toString());
                        LogUtils.e("充值初始化", "失败==" + req.toString());
                    }
                });

            }

        });
    }

    /**
     * Parses the third command's reply, saves the card values for the final upload, and asks the
     * server for mac2.
     */
    private void rechargeStup2(String cardData, final CardOrderBean cardOrderBean) {
        //返回给M1校验需要的数据
        final String befbalance = Integer.parseInt(cardData.substring(0, 8), 16) + "";//余额
        String cardcnt = Integer.parseInt(cardData.substring(8, 12), 16) + "";//卡交易次数
        // Characters 12 to 16 are skipped; the random number and mac1 are taken as raw hex from
        // characters 16 to 24 and 24 to 32.
        String cardrand = cardData.substring(16, 24);//卡随机数
        String mac1 = cardData.substring(24, 32);//mac1

        //上报并获得充值校验mac2
        String customerno = (String) SPUtils.get("customerno", "");
        final Map<String, Object> map1 = new HashMap<>();
        map1.put("befbalance", befbalance);
        map1.put("cardcnt", cardcnt);
        map1.put("cardrand", cardrand);
        map1.put("posid", cardOrderBean.acqtermid);
        map1.put("mac1", mac1);

        // The same map object is kept, so the tac added in uploadRechargeResult ends up beside
        // these fields.
        uploadComplete = map1;

        Map<String, Object> map2 = new HashMap<>();
        // The card number comes from the host activity, not from the order or the coupon.
        map2.put("acqpan", mActivity.mCardNo);
        map2.put("orderid", cardOrderBean.orderid);
        map2.put("paypantype", cardOrderBean.paypantype);
        map2.put("deviceid", "FFFFFFFFFFFF");
        map2.put("devicetype", "00");
        map2.put("posid", cardOrderBean.acqtermid);
        map2.put("convkey", "FFFFFFFFFFFF");
        map2.put("cardRechargeMethodType", "1");
        // The card values travel as a JSON string inside txnspec, not as top-level fields.
        map2.put("txnspec", HttpUtils.gson.toJson(map1));
        map2.put("acqpantype", "00");
        map2.put("customerno", customerno);
        map2.put("txnamt", cardOrderBean.txnamt);
        // Retitles the dialog opened in creatOrder; it does not open a new one.
        mDialog.setTitle("正在进行卡片校验");
        HttpUtils.oldpost("http://app.cardpay.example:52001/gateway/api2/order_recharge_request", map2, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("卡片M1校验成功", result);
                JSONObject json = StringUtils.toJsonObject(result);
                String responsecode = StringUtils.optString(json, "responsecode");
                String responsedesc = StringUtils.optString(json, "responsedesc");
                if (responsecode.equals("000000")) {
                    JSONObject txnspec = StringUtils.toJsonObject(StringUtils.optString(json, "txnspec"));
                    //获取卡mac2和 服务器校验时间；
                    String txnTime = StringUtils.optString(txnspec, "txndate") + StringUtils.optString(txnspec, "txntime");
                    String mac2 = StringUtils.optString(txnspec, "mac2");
                    // Expected balance after the top-up, e.g. balance 1000 plus txnamt 500 gives
                    // 1500.
                    int balance1 = Integer.parseInt(befbalance) + Integer.parseInt(cardOrderBean.txnamt);
                    rechargeStup3(txnTime, mac2, balance1, cardOrderBean);
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")");

                }
            }

            @Override
            public void onError(String result) {

                hideDialog();
                LogUtils.e("卡片M1校验失败", result);
                ToastUtils.showShort(result);
            }
        });
    }

    /**
     * Sends the write command with the server's time and mac2, then reads tac from the card's
     * reply.
     */
    private void rechargeStup3(final String txnTime, String mac2, int balance1, final CardOrderBean cardOrderBean) {


        // A single command made of a fixed prefix followed by txnTime and mac2, with no
        // separators.
        final String[] apdus = {"805200000B" + txnTime + mac2};
        CMISDK.INSTANCE.transiveAPDU(apdus, new CMIHandler() {
            @Override
            public void onErrorResp(final CMIResp result) {

                hideDialog();
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(result.toString());
                    }
                });
            }

            @Override
            public void onResp(final CMIResp result) {


                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {

                        try {
                            LogUtils.e("充值指令==", result.toString());

                            if (result.getResultCode() == 0) {
                                ArrayList<String> listdata = (ArrayList<String>) result.getData();
                                // tac is the first 8 characters of the reply to this single
                                // command.
                                String txnCardData = listdata.get(0);
                                String tac = txnCardData.substring(0, 8);
                                uploadRechargeResult(tac, cardOrderBean);
                            } else {
                                // A failure here is reported as an unknown result, telling the
                                // user to check the balance later rather than saying the top-up
                                // failed.
                                ToastUtils.showShort("充值结果异常，请稍后查询卡片余额");
                                hideDialog();
                            }

                        } catch (Exception e) {
                            LogUtils.e("充值指令==", "异常");
                            ToastUtils.showShort("充值结果异常，请稍后查询卡片余额");
                            hideDialog();
                        }
                    }
                });

            }
        });
    }

    /**
     * Last server step: reports the card's tac together with the saved card values, then refreshes
     * the list and notifies other screens.
     */
    private void uploadRechargeResult(String tac, CardOrderBean cardOrderBean) {

        String customerno = (String) SPUtils.get("customerno", "");
        // Modifies the map saved in rechargeStup2, so txnspec carries befbalance, cardcnt,
        // cardrand, posid, mac1 and tac.
        uploadComplete.put("tac", tac);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("acqpan", mActivity.mCardNo);
        map3.put("orderid", cardOrderBean.orderid);
        map3.put("paypantype", "01");
        map3.put("deviceid", "FFFFFFFFFFFF");
        map3.put("devicetype", "00");
        map3.put("posid", cardOrderBean.acqtermid);
        map3.put("convkey", "FFFFFFFFFFFF");
        map3.put("cardRechargeMethodType", "1");
        map3.put("txnspec", HttpUtils.gson.toJson(uploadComplete));
        map3.put("acqpantype", "00");
        map3.put("customerno", customerno);
        map3.put("txnamt", cardOrderBean.txnamt);
        mDialog.setTitle("正在上送充值结果");
        HttpUtils.oldpost("http://app.cardpay.example:52001/gateway/api2/order_recharge_complete", map3, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.e("上送充值结果成功", result);
                JSONObject json = StringUtils.toJsonObject(result);
                String responsecode = StringUtils.optString(json, "responsecode");
                String responsedesc = StringUtils.optString(json, "responsedesc");
                if (responsecode.equals("000000")) {
                    //充值成功
                    initTipsResultDialog("优惠券充值成功！", "2");
                    rv_list.refresh();
                    // Posts an "updata" event tagged "MobileCardActivity" to the default bus so a
                    // subscriber can update itself.
                    EventBus.getDefault().post(new EventbusBean("MobileCardActivity", "updata", ""));


                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")");

                }
            }

            @Override
            public void onError(String result) {

                // On a network error the user is still shown success, the list is reloaded and the
                // same update event is posted.
                hideDialog();
                LogUtils.e("充值成功,但上送充值结果失败", result);
                getDataList(false);
                EventBus.getDefault().post(new EventbusBean("MobileCardActivity", "updata", ""));
                initTipsResultDialog("优惠券充值成功！", "2");

            }
        });
    }

    /*
     * 代金券列表信息
     */
    private void getDataList(final boolean isRefresh) {
        // Fetches one page of coupons for this fragment's status; isRefresh picks which list
        // spinner to stop.
        String customerno = (String) SPUtils.get("customerno", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        // The host activity's current card number scopes the query together with the stored
        // customer number.
        map.put("cardno", mActivity.mCardNo);
        map.put("coupon_status", mCoupon_status);
        // Paging values are sent as strings, e.g. page_size "10" and page_index "2" on the first
        // load-more.
        map.put("page_size", mPageSize + "");
        map.put("page_index", mPage + "");
        // This request uses newPost against a different host, and its success code is "0000"
        // rather than the order API's "000000".
        HttpUtils.newPost("https://api.cardpay.example" + Config.api.queryMyCoupons, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取优惠券成功", result);
                try {
                    // The spinner is stopped first so it ends even if the parsing below throws;
                    // such exceptions are caught and ignored.
                    if (isRefresh) {
                        rv_list.refreshComplete();
                    } else {
                        rv_list.loadMoreComplete();
                    }
                    JSONObject json = StringUtils.toJsonObject(result);
                    if ("0000".equals(StringUtils.optString(json, "result"))) {
                        //判空
                        JSONObject data = StringUtils.toJsonObject(StringUtils.optString(json, "data"));
                        JSONArray couponlist = StringUtils.toJsonArray(StringUtils.optString(data, "couponlist"));
                        // An empty or missing couponlist means no more pages, so load-more is
                        // turned off until the next refresh turns it on.
                        if (StringUtils.isJSONArrayNotEmpty(couponlist)) {
                            List<CouponBean> beanList = HttpUtils.gson.fromJson(couponlist.toString(), new TypeToken<List<CouponBean>>() {
                            }.getType());
                            mData.addAll(beanList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ll_nodata.setVisibility(View.VISIBLE);
                            rv_list.setLoadingMoreEnabled(false);
                        }
                        // This check overrides the empty-page branch: e.g. an empty page 2 after
                        // 10 coupons still hides the no-data view.
                        if (mData.size() == 0) {
                            ll_nodata.setVisibility(View.VISIBLE);
                        } else {
                            ll_nodata.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-"0000" result only shows the server's resultdesc and leaves mData
                        // unchanged.
                        ToastUtils.showShort(StringUtils.optString(json, "resultdesc"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String result) {
                LogUtils.e("获取优惠券失败", result);
                // Errors only stop the matching spinner; mPage has already been increased for
                // load-more.
                if (isRefresh) {
                    rv_list.refreshComplete();
                } else {
                    rv_list.loadMoreComplete();
                }
            }
        });
    }

}
