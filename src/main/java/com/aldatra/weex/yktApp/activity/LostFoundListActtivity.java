/*
 * Shows a paged lost-and-found list in an XRecyclerView, backed by mData through a CommonAdapter.
 * A pull-to-refresh clears the list and reloads page 1, and load-more requests the next page. Both
 * paths go through initRequest, which posts the user number, the paging values and any search
 * filters to the getLosts endpoint. Filters arrive as a JSON string in a "refresh" EventBus event
 * addressed to this class. A successful response appends items, turns off load-more when a page is
 * empty or short, and shows the no-data view while the list is empty. Tapping an item opens the
 * detail screen with that item as JSON.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.HyHttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.PicassoUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.LostFoundBean;
import com.aldatra.weex.yktApp.model.EventBusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 失物招领列表
 */

public class LostFoundListActtivity extends BaseActivity{

    XRecyclerView rv_list;
    LinearLayout ll_nodata;
    /**
     * The adapter shares this list, so onRefresh clears it and onSuccess appends to it;
     * notifyDataSetChanged must follow each change.
     */
    List<LostFoundBean> mData = new ArrayList<>();
    private CommonAdapter<LostFoundBean> mAdapter;
    /**
     * Read from SPUtils once in initView and sent as customerno on every request.
     */
    private String mUserid;
    /**
     * One-based page index; onLoadMore increments it before the request is made.
     */
    private int mPage = 1;
    /**
     * Sent as page_size; the short-page check in onSuccess compares the item count with the
     * literal 10.
     */
    private int mPageSize = 10;

    /**
     * The search filters apply to the next refresh and the pages loaded after it. Both success and error reset isSerch, so
     * a later pull-to-refresh shows the unfiltered list again.
     */
    private boolean isSerch = false;
    /**
     * Filters as a JSON string with the optional keys lostaddress, lostname, time1 and time2,
     * taken from event data.
     */
    private String serchData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts until onDestroy, so search events can arrive while the search
        // screen is on top.
        EventBus.getDefault().register(this);
        setContentView(R.layout.act_lostfoundlist);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusBean event){
        LogUtils.log("传递消息","LostFoundListActtivity");
        // Only events whose classname is "LostFoundListActtivity" and whose type is "refresh" are
        // handled; they store the filters and start a refresh, which reaches initRequest(true)
        // through onRefresh.
        if(event.classname.equals("LostFoundListActtivity")){
            switch (event.type){
                case "refresh":
                    isSerch = true;
                    serchData = event.data;
                    rv_list.refresh();
                    break;
            }
        }
    }

    private void initView(){
        rv_list = (XRecyclerView)findViewById(R.id.rv_list);
        ll_nodata = (LinearLayout)findViewById(R.id.ll_nodata);

        rv_list.setLayoutManager(new LinearLayoutManager(this));


        //监听返回和搜索事件
        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ll_serch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(LostSerchActivity.class);
            }
        });

        //数据适配
        mAdapter = new CommonAdapter<LostFoundBean>(this, R.layout.item_lostfound, mData) {
            @Override
            protected void convert(ViewHolder holder, final LostFoundBean bean, int position) {

                // Only the status "00" shows the ic_wrl icon, and any other value shows ic_yrl.
                if(bean.loststatus.equals("00")){//未认领
                    holder.setImageDrawable(R.id.tv_type, LostFoundListActtivity.this.getResources().getDrawable(R.mipmap.ic_wrl));
                }else{
                    holder.setImageDrawable(R.id.tv_type, LostFoundListActtivity.this.getResources().getDrawable(R.mipmap.ic_yrl));
                }
                holder.setText(R.id.tv_title,bean.lostname);
                holder.setText(R.id.tv_time,"捡拾时间："+ DateUtils.formatConversion(bean.lostpicktime,"yyyyMMddHHmmss","yyyy年MM月dd日"));
                holder.setText(R.id.tv_address,"捡拾地点："+bean.lostpickplace);
                holder.setText(R.id.tv_lostdesc,bean.lostdesc);

                ImageView iv_img1 = holder.getView(R.id.iv_img1);
                ImageView iv_img2 = holder.getView(R.id.iv_img2);
                ImageView iv_img3 = holder.getView(R.id.iv_img3);
                // Rows are recycled, so the three image slots are cleared first so that no slot
                // shows a picture from an earlier item.
                iv_img1.setImageDrawable(null);
                iv_img2.setImageDrawable(null);
                iv_img3.setImageDrawable(null);
                // Items with fewer than three images throw IndexOutOfBounds, and the swallowed
                // exception just leaves the remaining slots unloaded and empty.
                try{
                    PicassoUtils.with(bean.losturllist.get(0).losturl,iv_img1);
                    PicassoUtils.with(bean.losturllist.get(1).losturl,iv_img2);
                    PicassoUtils.with(bean.losturllist.get(2).losturl,iv_img3);
                }catch (Exception e){
                }

                holder.setOnClickListener(R.id.ll_qj, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LostFoundListActtivity.this,LostFooundDetailActivity.class);
                        // The bean is serialized with the shared Gson instance and sent as the
                        // "result" extra, which the detail screen passes to its Weex page.
                        startActivity(intent.putExtra("result",HyHttpUtils.gson.toJson(bean)));
                    }
                });

            }
        };

        rv_list.setAdapter(mAdapter);
        mUserid = (String) SPUtils.get("userid","");
        rv_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 with an empty list and enables load-more again,
                // because an earlier short or empty page may have turned it off.
                mPage = 1;
                mData.clear();
                mAdapter.notifyDataSetChanged();
                rv_list.setLoadingMoreEnabled(true);
                initRequest(true);
            }

            @Override
            public void onLoadMore() {
                mPage++;
                initRequest(false);
            }
        });
        // Starts the first load by running onRefresh.
        rv_list.refresh();
    }

    private void initRequest(final boolean isRefresh){
        Map<String, String> params = new HashMap<>();
        // A refresh that is not triggered by a search clears the filters, while load-more keeps
        // them. For example, after a search by lostname, page 1 and page 2 both send lostname, and
        // the next manual pull sends no filter.
        if(isRefresh && !isSerch){
            serchData = "";
        }

        params.put("customerno", mUserid);
        params.put("page_size", String.valueOf(mPageSize));
        params.put("page_index", String.valueOf(mPage));

        // optString returns an empty string for a missing key, so absent filters are left out;
        // lostaddress is sent as lostpickplace, time1 as lostpickbegtime and time2 as
        // lostpickendtime.
        if(isSerch || !StringUtils.isEmpty(serchData)){
            JSONObject jsonObject = StringUtils.toJsonObject(serchData);
            String lostaddress = jsonObject.optString("lostaddress");
            if(!StringUtils.isEmpty(lostaddress)){
                params.put("lostpickplace",lostaddress);
            }

            String lostname = jsonObject.optString("lostname");
            if(!StringUtils.isEmpty(lostname)){
                params.put("lostname",lostname);
            }

            String time1 = jsonObject.optString("time1");
            if(!StringUtils.isEmpty(time1)){
                params.put("lostpickbegtime",time1);
            }

            String time2 = jsonObject.optString("time2");
            if(!StringUtils.isEmpty(time2)){
                params.put("lostpickendtime",time2);
            }

        }

        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.getLosts, params, new HttpUtils.Result(){

            @Override
            public void onSuccess(String result) {
                // The search flag lasts for one response only, so later requests depend only on
                // whether serchData is still set.
                isSerch = false;
                // Stops whichever indicator started this request, the refresh indicator or the
                // load-more indicator.
                if(isRefresh){
                    rv_list.refreshComplete();
                }else{
                    rv_list.loadMoreComplete();
                }

                JSONObject jsonObject = StringUtils.toJsonObject(result);
                // Only the result code "0000" changes the list; any other code leaves the items
                // and the no-data view as they are.
                if(jsonObject.optString("result").equals("0000")){
                    JSONObject dataObject = StringUtils.toJsonObject(jsonObject.optString("data"));
                    JSONArray jsonArray = StringUtils.toJsonArray(dataObject.optString("lostlist"));
                    boolean isNotEmpty = StringUtils.isJSONArrayNotEmpty(jsonArray);
                    // An empty lostlist means there are no more pages, so load-more is turned off.
                    if(!isNotEmpty){
                        rv_list.setLoadingMoreEnabled(false);
                    }else{
                        List<LostFoundBean> list = HyHttpUtils.gson.fromJson(jsonArray.toString(),new TypeToken<List<LostFoundBean>>() {}.getType());
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();

                        // A short page is treated as the last page. With 23 items, the pages hold
                        // 10, 10 and 3, so load-more turns off after page 3.
                        if(list.size()<10){
                            rv_list.setLoadingMoreEnabled(false);
                        }
                    }
                    // The no-data view depends on all loaded items, not only on this page.
                    if(mData.size() == 0){
                        ll_nodata.setVisibility(View.VISIBLE);
                    }else{
                        ll_nodata.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                // On failure the filter flag is still cleared and the indicator stopped, but the
                // list and mPage are left unchanged.
                isSerch = false;
                ToastUtils.showShort("网络异常请稍后再试", LostFoundListActtivity.this.getApplicationContext());
                if(isRefresh){
                    rv_list.refreshComplete();
                }else{
                    rv_list.loadMoreComplete();
                }
            }
        });

    }
}
