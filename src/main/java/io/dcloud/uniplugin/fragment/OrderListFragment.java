/*
 * Shows one tab of card orders. The first initData call wires up a RecyclerView and fetches
 * orders, and later calls do nothing. The order type comes from the fragment argument "type" and
 * the customer number from stored preferences, and both go into the POST body. A reply with
 * responsecode 000000 replaces the contents of mData, which the adapter shares, and toggles the
 * empty-state view. Rows whose acqpantype is 00 show a supplementary-entry button that opens
 * RechargeWriteCardActivity with that order's details.
 */
package io.dcloud.uniplugin.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.dcloud.uniplugin.activity.RechargeWriteCardActivity;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.bean.CardOrderBean;
import com.aldatra.weex.yktApp.fragment.BaseFragment;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 订单列表页面TAB
 */
public class OrderListFragment extends BaseFragment {

    /**
     * Backing list shared with mAdapter. It is cleared and refilled in place, never replaced, so
     * the adapter keeps reading the same instance.
     */
    private List<CardOrderBean> mData = new ArrayList<>();

    private CommonAdapter<CardOrderBean> mAdapter;
    private String mType = "";
    /**
     * Guards initData so list setup and the first fetch run once per fragment instance.
     */
    private boolean isIndex = true;

    @Override
    protected View initView(LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.frg_orderlist, null);
        return mRootView;
    }

    @Override
    public void initData() {
        if (isIndex) {
            isIndex = false;
            //初始化列表
            initListView();
            //获取订单列表数据
            getOrderList(true);
        }
    }

    LinearLayout ll_nodata;
    RecyclerView rv_list;

    private void initListView() {
        // Relies on getView() already returning the inflated root, so this must run after the view
        // exists, otherwise findViewById is called on null.
        ll_nodata = getView().findViewById(R.id.ll_nodata);
        rv_list = getView().findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each row binds one CardOrderBean. Most text fields are set only when the value is
        // non-empty, while the title always gets a value and the time is always set.
        mAdapter = new CommonAdapter<CardOrderBean>(getContext(), R.layout.item_cardorder, mData) {
            @Override
            protected void convert(ViewHolder holder, final CardOrderBean cardOrderBean, int position) {

                // The ll_bl button row is shown only when acqpantype equals 00. acqpantype must be
                // non-null, because equals is called on it.
                LogUtils.e("参数==", new Gson().toJson(cardOrderBean) + "--");
                //设置补录显示隐藏
                if (cardOrderBean.acqpantype.equals("00")) {
                    //补录
                    holder.setVisible(R.id.ll_bl, true);
                } else {
                    holder.setVisible(R.id.ll_bl, false);
                }

                if (!StringUtils.isEmpty(cardOrderBean.acqpantypedesc)) {
                    holder.setText(R.id.tv_title, cardOrderBean.acqpantypedesc);
                } else {
                    // Falls back to a fixed title when the type description is empty.
                    holder.setText(R.id.tv_title, "充值");
                }

                if (!StringUtils.isEmpty(cardOrderBean.acqpan)) {
                    holder.setText(R.id.tv_text1, cardOrderBean.acqpan);
                }


                if (!StringUtils.isEmpty(cardOrderBean.txnamt)) {
                    holder.setText(R.id.tv_text2, StringUtils.moneyFormat(cardOrderBean.txnamt));
                }

                if (!StringUtils.isEmpty(cardOrderBean.orderid)) {
                    holder.setText(R.id.tv_text3, cardOrderBean.orderid);
                }


                if (!StringUtils.isEmpty(cardOrderBean.paypantypedesc)) {
                    holder.setText(R.id.tv_text4, cardOrderBean.paypantypedesc);
                }

                if (!StringUtils.isEmpty(cardOrderBean.devicetypedesc)) {
                    holder.setText(R.id.tv_text5, cardOrderBean.devicetypedesc);
                }

                // Date and time strings are joined before parsing. For example, an 8-digit date
                // and a 6-digit time make 14 digits, which are read as yyyyMMddHHmmss and shown as
                // yyyy-MM-dd HH:mm:ss.
                holder.setText(R.id.tv_text6, DateUtils.formatConversion(cardOrderBean.orderdate + cardOrderBean.ordertime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
                //点击补录
                holder.setOnClickListener(R.id.ll_bl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes the order to the write-card screen as one JSON string under key
                        // data, holding cardno, posid, txnamt and orderid. cardOrderBean is final,
                        // so each listener keeps its own row.
                        Bundle bundle = new Bundle();
                        Map<String, String> maps = new HashMap<>();
                        maps.put("cardno", cardOrderBean.acqpan);
                        maps.put("posid", cardOrderBean.acqtermid);
                        maps.put("txnamt", cardOrderBean.txnamt);
                        maps.put("orderid", cardOrderBean.orderid);
                        bundle.putString("data", new Gson().toJson(maps));
                        gotoActivity(bundle, RechargeWriteCardActivity.class);
                    }
                });
            }
        };
        rv_list.setAdapter(mAdapter);
    }

    /**
     * 获取指定类型订单列表
     */
    private void getOrderList(boolean isShow) {
        // The type argument is re-read on every call. getArguments() must be set, or this
        // dereference fails.
        mType = getArguments().getString("type");

        // An empty customer number stops the request before any dialog is shown, so there is
        // nothing to hide afterwards.
        String customerNo = (String) SPUtils.get("customerno", "");
        if (StringUtils.isEmpty(customerNo)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录");
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("customerno", customerNo);
        body.put("querytype", mType);

        // Both callbacks hide the dialog under the same isShow check, so showing and hiding stay
        // paired.
        if (isShow) {
            showDialog("请稍后");
        }

        HttpUtils.oldpost("http://app.card-service.example:52001/gateway/api2/order_dtl_query", body, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {

                if (isShow) {
                    hideDialog();
                }

                LogUtils.e("获取订单列表", data);
                JSONObject response = StringUtils.toJsonObject(data);
                String responsecode = StringUtils.optString(response, "responsecode");
                String responsedesc = StringUtils.optString(response, "responsedesc");
                // Only 000000 counts as success. Any other code is toasted as description followed
                // by the code in parentheses, for example "desc(123)".
                if (responsecode.equals("000000")) {

                    // Clearing and notifying before parsing means a success with no orders still
                    // empties the visible list.
                    mData.clear();
                    mAdapter.notifyDataSetChanged();

                    // orderlist is read as a string field and parsed again into an array. Gson
                    // then maps each element to a CardOrderBean.
                    JSONArray orderlist = StringUtils.toJsonArray(StringUtils.optString(response, "orderlist"));
                    if (StringUtils.isJSONArrayNotEmpty(orderlist)) {
                        List<CardOrderBean> list = HttpUtils.gson.fromJson(orderlist.toString(), new TypeToken<List<CardOrderBean>>() {
                        }.getType());
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }


                    // The empty-state view follows the final list size, so it appears when the
                    // server returned no orders.
                    if (mData.size() == 0) {
                        ll_nodata.setVisibility(View.VISIBLE);
                    } else {
                        ll_nodata.setVisibility(View.GONE);
                    }

                } else {
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")");
                }

            }

            @Override
            public void onError(String error) {
                if (isShow) {
                    hideDialog();
                }
                // On failure the current list is left unchanged, and only the error text is shown.
                ToastUtils.showShort(error);
            }
        });
    }


}
