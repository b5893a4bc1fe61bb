/*
 * Shows a paged list of the user's coupons for one status and lets an unused coupon be redeemed as
 * a top-up onto the card read through the host activity's NFC helper. initData reads the status
 * argument, and initList wires an XRecyclerView whose refresh and load-more callbacks call
 * getDataList, which appends server pages to the shared mData list. Redeeming runs as a chain
 * where each step starts the next only on success: card read and card-number match, confirmation
 * dialog, creatOrder over HTTP, whiteCardStup1 APDUs through CMISDK, the rechargeStup2 server
 * request, the rechargeStup3 load APDU, then uploadRechargeResult. Fields mPosid, mOrderid and
 * uploadComplete carry values between those steps, and failures along the way show a toast and
 * hide the progress dialog.
 */
package com.aldatra.weex.yktApp.fragment;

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
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.HyHttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MainHandlerUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.activity.CouponListActivity;
import com.aldatra.weex.yktApp.bean.CardInfoBean;
import com.aldatra.weex.yktApp.bean.CardOrderBean;
import com.aldatra.weex.yktApp.bean.CouponBean;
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

public class CouponListFragment extends BaseFragment {
    /**
     * Empty-state view; getDataList shows it when a page comes back empty and hides it again
     * whenever mData still holds rows.
     */
    private LinearLayout ll_nodata;
    private CommonAdapter<CouponBean> mAdapter;
    /**
     * Backing list shared with mAdapter: onRefresh clears it and every successful getDataList
     * appends to it, so the adapter shows all pages loaded since the last refresh.
     */
    private List<CouponBean> mData = new ArrayList<>();

    /**
     * txnspec map built in rechargeStup2 from the card's load-initialisation response;
     * uploadRechargeResult adds "tac" to this same map and resends it, so it stays null until
     * rechargeStup2 has run for the current redemption.
     */
    private Map<String, Object> uploadComplete;
    /**
     * Terminal id taken from the nested txnspec of the order-creation response; it becomes the
     * acqtermid appended to the card initialisation command.
     */
    private String mPosid = "";
    /**
     * Order id returned by order creation, which replaces the coupon's own order number for all
     * later requests.
     */
    private String mOrderid = "";
    /**
     * Host activity, cast in initData; it supplies mNfcUtils for reading the card and mCardNo for
     * the queries and recharge requests.
     */
    private CouponListActivity mActivity;
    /**
     * One-based page index sent as page_index, reset to 1 on refresh and incremented on load more;
     * mPageSize fixes ten items per request.
     */
    private int mPage = 1, mPageSize = 10;

    // 0 未使用, 2 已失效, 3 已使用
    private String mCoupon_status;
    /**
     * Pull-to-refresh list whose refreshComplete or loadMoreComplete must be called after each
     * request to stop its indicator.
     */
    private XRecyclerView rv_list;

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated without a parent; initList later finds ll_nodata and rv_list through getView(),
        // so it depends on this view being attached as the fragment's view.
        mRootView = inflater.inflate(R.layout.frg_couponlist, null);
        return mRootView;
    }

    @Override
    public void initData() {
        // The cast throws ClassCastException unless the fragment is hosted by CouponListActivity.
        mActivity = (CouponListActivity) getActivity();
        // The arguments must carry "coupon_status"; the value is passed unchanged as the status
        // filter in every getDataList request.
        mCoupon_status = getArguments().getString("coupon_status");
        LogUtils.log("测试走了吗", mCoupon_status + "--");
        initList();
    }

    /**
     * Binds the views, builds the adapter over mData, installs the paging listener, and then calls
     * refresh so the first load runs through the same onRefresh path as a user pull.
     */
    private void initList() {
        ll_nodata = (LinearLayout) getView().findViewById(R.id.ll_nodata);
        rv_list = (XRecyclerView) getView().findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new CommonAdapter<CouponBean>(getActivity(), R.layout.item_coupon, mData) {

            @Override
            protected void convert(ViewHolder holder, CouponBean couponBean, int position) {
                holder.setText(R.id.tv_title, couponBean.coupon_name);
                // Validity times are parsed with pattern yyyyMMddHHmmss and shown as yyyy-MM-dd,
                // joined into a single begin-to-end range.
                holder.setText(R.id.tv_time, "有效期:" + DateUtils.formatConversion(couponBean.coupon_valid_beg_time, "yyyyMMddHHmmss", "yyyy-MM-dd")
                        + "至" + DateUtils.formatConversion(couponBean.coupon_valid_end_time, "yyyyMMddHHmmss", "yyyy-MM-dd"));
                holder.setText(R.id.tv_money, StringUtils.moneyFormat(couponBean.coupon_deduct_amt));
                // Only status "0" shows the redeem button; "2" and "3" hide it and pick their own
                // icon, and any other status changes neither, so the row keeps what a recycled
                // holder last set.
                switch (couponBean.coupon_status) {
                    case "0":
                        holder.setVisible(R.id.tv_submit, true);
                        holder.setImageDrawable(R.id.iv_status, CouponListFragment.this.getResources().getDrawable(R.mipmap.ticket_effective));
                        break;
                    case "2":
                        holder.setVisible(R.id.tv_submit, false);
                        holder.setImageDrawable(R.id.iv_status, CouponListFragment.this.getResources().getDrawable(R.mipmap.ticket_outofdate));
                        break;
                    case "3":
                        holder.setVisible(R.id.tv_submit, false);
                        holder.setImageDrawable(R.id.iv_status, CouponListFragment.this.getResources().getDrawable(R.mipmap.ticket_used));
                        break;
                }
                // Redeeming first reads the card in MOBILESDK mode; the confirmation dialog
                // appears only when the coupon's card number equals the number parsed from that
                // read, otherwise a mismatch toast ends the flow.
                holder.setOnClickListener(R.id.tv_submit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.mNfcUtils.getCardInfo(BaseNfcUtils.MOBILESDK, new BaseNfcUtils.Result() {
                            @Override
                            public void onSuccess(String success) {
                                // The read result is a JSON array of strings, and its third
                                // element is the raw card record handed to analysisCardinfo to get
                                // cardNo.
                                List<String> list = new Gson().fromJson(success, new TypeToken<List<String>>() {
                                }.getType());
                                CardInfoBean cardinfo = mActivity.mNfcUtils.analysisCardinfo(list.get(2));
                                if (couponBean.coupon_cardno.equals(cardinfo.cardNo)) {
                                    initTipsDialog(couponBean);
                                } else {
                                    ToastUtils.showShort("优惠券领券卡号和当前手机号不一致，无法使用", getActivity());
                                }
                            }

                            @Override
                            public void onError(String error) {
                                ToastUtils.showShort("读卡信息失败，请稍后再试。", getActivity());
                            }
                        });
                    }
                });
            }
        };
        rv_list.setAdapter(mAdapter);
        rv_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 with an empty list and re-enables load-more, which
                // getDataList turns off after an empty page.
                mPage = 1;
                mData.clear();
                mAdapter.notifyDataSetChanged();
                rv_list.setLoadingMoreEnabled(true);
                getDataList(true);
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request, so getDataList sends the next
                // page index.
                mPage++;
                getDataList(false);
            }
        });
        rv_list.refresh();
    }

    /**
     * Shows msg in a centered dialog sized to 85% of the screen width; the close button and
     * divider are hidden, leaving a single confirm button, and either button only dismisses.
     */
    private void initTipsResultDialog(final String msg, final String pfrom) {
        double dialog_width = 0.85;
        // Width is the screen width scaled and truncated to int, e.g. 1080 px × 0.85 gives 918 px.
        int width = (int) (StringUtils.getScreenWidth(getActivity()) * dialog_width);
        //显示自定义居中的Dialog
        new BaseDialog.Builder(getFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth(width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(com.aldatra.weex.yktApp.BaseDialog.ViewHolder holder) {
                        TextView tv_msg = (TextView) holder.getView(R.id.tv_context);
                        tv_msg.setText(msg);
                        TextView view1 = (TextView) holder.getView(R.id.tv_close);
                        holder.getView(R.id.v_line).setVisibility(View.GONE);
                        view1.setVisibility(View.GONE);
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(com.aldatra.weex.yktApp.BaseDialog.ViewHolder viewHolder, View view, BaseDialog dialog) {
                        // Both registered buttons just dismiss; tv_close is hidden in bindView, so
                        // tv_ascertain is the one the user can reach.
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                dialog.dismiss();
                                break;
                            case R.id.tv_close:
                                dialog.dismiss();
                                break;
                        }

                    }
                })
                .create().show();
    }

    /**
     * Confirmation dialog that states the coupon amount; only the confirm button goes on to
     * creatOrder, while close dismisses without creating an order.
     */
    private void initTipsDialog(final CouponBean couponBean) {
        double dialog_width = 0.85;
        int width = (int) (StringUtils.getScreenWidth(getActivity()) * dialog_width);
        //显示自定义居中的Dialog
        new BaseDialog.Builder(getFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_deposit)
                .setDialogWidth(width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(com.aldatra.weex.yktApp.BaseDialog.ViewHolder holder) {
                        holder.setViewVisable(R.id.ll_text1, false);
                        // ll_text1 is hidden so only the amount line and the confirm question
                        // show.
                        holder.setText(R.id.tv_text2, "当前优惠券可作为现金使用，使用后立即为卡片充值" + StringUtils.moneyFormat(couponBean.coupon_deduct_amt) + "元");
                        holder.setText(R.id.tv_text3, "确认是否充值？");
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(com.aldatra.weex.yktApp.BaseDialog.ViewHolder viewHolder, View view, BaseDialog dialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                dialog.dismiss();
                                creatOrder(couponBean);
                                break;
                            case R.id.tv_close:
                                dialog.dismiss();
                                break;
                        }

                    }
                })
                .create().show();
    }

    /**
     * Requires a stored "userid"; without one it toasts and stops before any request. It posts the
     * coupon amount, card number and coupon order number with fixed codes, and on response code
     * "000000" it builds a CardOrderBean for the card initialisation step.
     */
    private void creatOrder(CouponBean couponBean) {
        String customerno = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getActivity());
            return;
        }
        Map<String, Object> params = new HashMap();
        params.put("customerno", customerno);
        params.put("txnamt", couponBean.coupon_deduct_amt);
        params.put("acqpan", couponBean.coupon_cardno);
        params.put("orderid", couponBean.coupon_orderno);
        params.put("acqpantype", "00");
        params.put("paypantype", "04");
        params.put("convkey", "FFFFFFFFFFFF");
        params.put("devicetype", "00");
        params.put("deviceid", "FFFFFFFFFFFF");
        // The progress dialog shown here is hidden again in both callbacks of this request.
        showDialog("请稍后");
        HttpUtils.oldpost("http://app.cardservice.example:52001/gateway/api2/order_create", params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                hideDialog();
                LogUtils.log("创建订单成功", response);
                JSONObject responseObj = StringUtils.toJsonObject(response);
                String responsecode = StringUtils.optString(responseObj, "responsecode");
                String responsedesc = StringUtils.optString(responseObj, "responsedesc");
                if (responsecode.equals("000000")) {
                    // txnspec arrives as a JSON string inside the response, so it is parsed a
                    // second time to read posid.
                    String txnspec = StringUtils.optString(responseObj, "txnspec");
                    JSONObject txnspecObj = StringUtils.toJsonObject(txnspec);
                    mPosid = StringUtils.optString(txnspecObj, "posid");
                    mOrderid = StringUtils.optString(responseObj, "orderid");
                    CardOrderBean cardOrderBean = new CardOrderBean();
                    cardOrderBean.txnamt = couponBean.coupon_deduct_amt;
                    cardOrderBean.acqtermid = mPosid;
                    cardOrderBean.orderid = mOrderid;
                    // paypantype set here travels in cardOrderBean to the recharge request in
                    // rechargeStup2.
                    cardOrderBean.paypantype = "04";
                    whiteCardStup1(cardOrderBean);
                } else {
                    // Any other code shows the server description with the code in parentheses, as
                    // "desc(code)".
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")", getActivity());
                }
            }

            @Override
            public void onError(String response) {
                hideDialog();
                LogUtils.log("创建订单失败", response);
                ToastUtils.showShort(response, getActivity());
            }
        });
    }

    /**
     * Sends three APDUs in one CMISDK batch; the last packs txnamt, parsed as a decimal int, as
     * lowercase hex left-padded with '0' to eight characters followed by the terminal id, e.g.
     * 1000 becomes "3e8" and then "000003e8". Every callback moves its UI work onto the main
     * thread through MainHandlerUtils.backMian.
     */
    private void whiteCardStup1(final CardOrderBean cardOrderBean) {
        // 选择应用、校验PIN、圈存初始化(金额8位十六进制 + 终端号)
        String[] whiteCardStup1 = new String[]{"00A40000023F01", "00200000021234",
                "805000020B01" + StringUtils.flushLeft('0', 8L, Integer.toHexString(Integer.parseInt(cardOrderBean.txnamt))) + cardOrderBean.acqtermid};
        LogUtils.log("充值初始化指令", JSON.toJSONString(whiteCardStup1));
        CMISDK.INSTANCE.transiveAPDU(whiteCardStup1, new CMIHandler() {
            @Override
            public void onErrorResp(final CMIResp cmiResp) {
                LogUtils.log("充值初始化失败==onErrorResp", cmiResp.toString());
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(cmiResp.toString(), getActivity());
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
                            LogUtils.log("充值初始化==", cmiResp.toString());
                            // A zero result code yields one response per command; the third, for
                            // the initialisation command, must carry status 9000 before the whole
                            // string is passed to rechargeStup2.
                            if (cmiResp.getResultCode() == 0) {
                                ArrayList<String> tos = (ArrayList<String>) cmiResp.getData();
                                String str = tos.get(2);
                                if (StringUtils.checkApdu(str, "9000")) {
                                    rechargeStup2(str, cardOrderBean);
                                } else {
                                    ToastUtils.showShort("充值指令初始化失败", getActivity());
                                    hideDialog();
                                }
                            } else {
                                ToastUtils.showShort("充值指令初始化失败", getActivity());
                                hideDialog();
                            }
                        } catch (Exception e) {
                            // A bad cast, a short response list or any other exception in this
                            // block ends the flow with the same failure toast.
                            LogUtils.log("充值初始化==", "异常");
                            ToastUtils.showShort("充值指令初始化失败", getActivity());
                            hideDialog();
                        }
                    }
                });
            }

            // A request callback from the SDK also ends the flow, hiding the dialog and showing
            // the request text.
            public void onReq(final CMIReq cmiReq) {
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        hideDialog();
                        ToastUtils.showShort(cmiReq.toString(), getActivity());
                        LogUtils.log("充值初始化", "失败==" + cmiReq.toString());
                    }
                });
            }
        });
    }

    /**
     * Splits the initialisation response into balance, counter, random value and MAC1, sends them
     * as txnspec with the order to the recharge request, and on code "000000" passes the server's
     * date, time and mac2 to rechargeStup3.
     */
    private void rechargeStup2(String str, final CardOrderBean cardOrderBean) {
        // 十六进制响应: 余额[0,8) 交易计数[8,12) 随机数[16,24) MAC1[24,32)
        final String befbalance = String.valueOf(Integer.parseInt(str.substring(0, 8), 16));
        // The four hex characters of the transaction counter become decimal, e.g. "0005" gives
        // "5".
        String cardcnt = String.valueOf(Integer.parseInt(str.substring(8, 12), 16));
        String cardrand = str.substring(16, 24);
        String mac1 = str.substring(24, 32);
        String customerno = (String) SPUtils.get("userid", "");

        Map<String, Object> params = new HashMap();
        params.put("befbalance", befbalance);
        params.put("cardcnt", cardcnt);
        params.put("cardrand", cardrand);
        params.put("posid", cardOrderBean.acqtermid);
        params.put("mac1", mac1);
        // The same map object is kept so uploadRechargeResult can resend these fields with the TAC
        // added.
        uploadComplete = params;
        Map<String, Object> params2 = new HashMap();
        // The recharge request uses the host activity's card number rather than the coupon's own
        // cardno field.
        params2.put("acqpan", mActivity.mCardNo);
        params2.put("orderid", cardOrderBean.orderid);
        params2.put("paypantype", cardOrderBean.paypantype);
        params2.put("deviceid", "FFFFFFFFFFFF");
        params2.put("devicetype", "00");
        params2.put("posid", cardOrderBean.acqtermid);
        params2.put("convkey", "FFFFFFFFFFFF");
        params2.put("cardRechargeMethodType", "1");
        // txnspec is sent as a JSON string nested inside the outer parameters.
        params2.put("txnspec", HttpUtils.gson.toJson(params));
        params2.put("acqpantype", "00");
        params2.put("customerno", customerno);
        params2.put("txnamt", cardOrderBean.txnamt);
        // mDialog belongs to the base fragment; only its title changes here to report the current
        // step.
        mDialog.setTitle("正在进行卡片校验");
        HttpUtils.oldpost("http://app.cardservice.example:52001/gateway/api2/order_recharge_request", params2, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("卡片M1校验成功", response);
                JSONObject responseObj = StringUtils.toJsonObject(response);
                String responsecode = StringUtils.optString(responseObj, "responsecode");
                String responsedesc = StringUtils.optString(responseObj, "responsedesc");
                if (responsecode.equals("000000")) {
                    String txnspec = StringUtils.optString(responseObj, "txnspec");
                    JSONObject txnspecObj = StringUtils.toJsonObject(txnspec);
                    // Server date and time are concatenated to form the data part of the load
                    // command sent to the card.
                    String data = StringUtils.optString(txnspecObj, "txndate") + StringUtils.optString(txnspecObj, "txntime");
                    String mac2 = StringUtils.optString(txnspecObj, "mac2");
                    // The third argument is the expected balance after loading, e.g. a balance of
                    // 1000 plus a txnamt of 500 gives 1500.
                    rechargeStup3(data, mac2, Integer.parseInt(befbalance) + Integer.parseInt(cardOrderBean.txnamt), cardOrderBean);
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")", getActivity());
                }
            }

            @Override
            public void onError(String response) {
                hideDialog();
                LogUtils.log("卡片M1校验失败", response);
                ToastUtils.showShort(response, getActivity());
            }
        });
    }

    /**
     * Sends the single load APDU built from the server date, time and mac2; on a zero result code
     * it takes the first eight characters of the card's response as the TAC and hands it to
     * uploadRechargeResult.
     */
    private void rechargeStup3(String data, final String mac2, final int moeny, final CardOrderBean cardOrderBean) {
        String[] rechargeStup3 = new String[]{"805200000B" + data + mac2};
        CMISDK.INSTANCE.transiveAPDU(rechargeStup3, new CMIHandler() {
            @Override
            public void onErrorResp(final CMIResp cmiResp) {
                hideDialog();
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(cmiResp.toString(), getActivity());
                    }
                });
            }

            @Override
            public void onResp(final CMIResp cmiResp) {
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        try {
                            LogUtils.log("充值指令==", cmiResp.toString());
                            if (cmiResp.getResultCode() == 0) {
                                ArrayList<String> tos = (ArrayList<String>) cmiResp.getData();
                                // The response list has one entry for the one command, and its
                                // first eight hex characters are the TAC.
                                String tac = tos.get(0).substring(0, 8);
                                uploadRechargeResult(tac, cardOrderBean);
                            } else {
                                hideDialog();
                                ToastUtils.showShort(cmiResp.toString(), getActivity());
                            }
                        } catch (Exception e) {
                            hideDialog();
                            ToastUtils.showShort("充值指令执行失败", getActivity());
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the TAC to uploadComplete and posts it with the order details to the recharge
     * completion request. By this point the card has already executed the load command, so both
     * outcomes show the success dialog and post the update event; only the list reload differs.
     */
    private void uploadRechargeResult(String tac, CardOrderBean cardOrderBean) {
        String customerno = (String) SPUtils.get("userid", "");
        // uploadComplete must already hold the fields from rechargeStup2, or this put throws a
        // NullPointerException.
        uploadComplete.put("tac", tac);
        Map<String, Object> params = new HashMap();
        params.put("acqpan", mActivity.mCardNo);
        params.put("orderid", cardOrderBean.orderid);
        params.put("paypantype", "01");
        params.put("deviceid", "FFFFFFFFFFFF");
        params.put("devicetype", "00");
        params.put("posid", cardOrderBean.acqtermid);
        params.put("convkey", "FFFFFFFFFFFF");
        params.put("cardRechargeMethodType", "1");
        params.put("txnspec", HttpUtils.gson.toJson(uploadComplete));
        params.put("acqpantype", "00");
        params.put("customerno", customerno);
        params.put("txnamt", cardOrderBean.txnamt);
        mDialog.setTitle("正在上送充值结果");
        HttpUtils.oldpost("http://app.cardservice.example:52001/gateway/api2/order_recharge_complete", params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                hideDialog();
                LogUtils.log("上送充值结果成功", response);
                JSONObject responseObj = StringUtils.toJsonObject(response);
                String responsecode = StringUtils.optString(responseObj, "responsecode");
                String responsedesc = StringUtils.optString(responseObj, "responsedesc");
                // On "000000" the success dialog is shown and the list is refreshed from page 1.
                if (responsecode.equals("000000")) {
                    initTipsResultDialog("优惠券充值成功！", "2");
                    rv_list.refresh();
                    // Posts target "MobileCardActivity" with action "updata" on the default
                    // EventBus, so any subscriber handling that pair can react to the changed card
                    // balance.
                    EventBus.getDefault().post(new EventBusBean("MobileCardActivity", "updata", ""));
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")", getActivity());
                }
            }

            // A failed upload is logged as a recharge that succeeded on the card; the user still
            // gets the success dialog, and the current page is requested again as a load-more.
            @Override
            public void onError(String response) {
                hideDialog();
                LogUtils.log("充值成功,但上送充值结果失败", response);
                getDataList(false);
                EventBus.getDefault().post(new EventBusBean("MobileCardActivity", "updata", ""));
                initTipsResultDialog("优惠券充值成功！", "2");
            }
        });
    }

    /**
     * Requires a stored "userid", then requests one page of coupons for the current card and
     * status; the refresh flag picks which XRecyclerView completion call ends the request, and on
     * result "0000" the page is appended to mData.
     */
    private void getDataList(final boolean refresh) {
        String customerno = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getActivity());
            return;
        }
        // page_size and page_index are sent as strings, e.g. "10" and "2" on the first load-more.
        Map params = new HashMap();
        params.put("customerno", customerno);
        params.put("cardno", mActivity.mCardNo);
        params.put("coupon_status", mCoupon_status);
        params.put("page_size", "" + mPageSize);
        params.put("page_index", "" + mPage);
        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.queryMyCoupons, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("获取优惠券成功", response);
                try {
                    // The indicator is stopped before parsing, so it ends even if parsing throws;
                    // such an exception is caught and ignored.
                    if (refresh) {
                        rv_list.refreshComplete();
                    } else {
                        rv_list.loadMoreComplete();
                    }
                    JSONObject mRereshResult = StringUtils.toJsonObject(response);
                    String result = StringUtils.optString(mRereshResult, "result");
                    if ("0000".equals(result)) {
                        String data = StringUtils.optString(mRereshResult, "data");
                        // data is itself a JSON string whose "couponlist" field is again a string
                        // holding the JSON array, so each level is parsed separately.
                        data = StringUtils.optString(StringUtils.toJsonObject(data), "couponlist");
                        JSONArray couponlist = StringUtils.toJsonArray(data);
                        if (StringUtils.isJSONArrayNotEmpty(couponlist)) {
                            List<CouponBean> couponBeans = HyHttpUtils.gson.fromJson(couponlist.toString(), new TypeToken<List<CouponBean>>() {
                            }.getType());
                            mData.addAll(couponBeans);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page disables load-more until the next refresh and shows
                            // the empty view, which the check below may hide again.
                            ll_nodata.setVisibility(View.VISIBLE);
                            rv_list.setLoadingMoreEnabled(false);
                        }
                        // Visibility is decided from the accumulated list, e.g. ten rows from page
                        // 1 and an empty page 2 leave the empty view hidden.
                        if (mData.size() == 0) {
                            ll_nodata.setVisibility(View.VISIBLE);
                        } else {
                            ll_nodata.setVisibility(View.GONE);
                        }
                    } else {
                        // A result other than "0000" shows resultdesc and leaves mData unchanged.
                        String resultdesc = StringUtils.optString(mRereshResult, "resultdesc");
                        ToastUtils.showShort(resultdesc, getActivity());
                    }
                } catch (Exception e) {
                }
            }

            // A network failure only stops the indicator; mData and the page number stay as they
            // were before the request.
            @Override
            public void onError(String response) {
                LogUtils.log("获取优惠券失败", response);
                if (refresh) {
                    rv_list.refreshComplete();
                } else {
                    rv_list.loadMoreComplete();
                }
            }
        });
    }
}
