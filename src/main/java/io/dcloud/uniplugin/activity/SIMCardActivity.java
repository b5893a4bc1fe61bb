/*
 * Drives a transit-card screen that reads a SIM-based card over NFC and gates card actions on a
 * successful read. onCreate registers for EventBus and builds BaseNfcUtils; initView wires the
 * views and calls initSdk. When setup succeeds, initSdk calls getCardInfo, which fills the
 * balance, card number and validity and checks whether the card is enabled. Results are stored in
 * mCardNo, mBalance and isReadCard, which the coupon requests and onClick read. The first
 * successful read also queries coupons and may open a claim dialog. onDestroy unregisters from
 * EventBus and closes the SDK.
 */
package io.dcloud.uniplugin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.dcloud.uniplugin.base.BaseActivity;
import io.dcloud.uniplugin.base.BaseDialog.BaseDialog;
import io.dcloud.uniplugin.base.BaseDialog.OnBindViewListener;
import io.dcloud.uniplugin.base.BaseDialog.OnViewClickListener;
import io.dcloud.uniplugin.base.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.bean.CardInfoBean;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import io.dcloud.uniplugin.config.Config;
import io.dcloud.uniplugin.nfc.BaseNfcUtils;
import io.dcloud.uniplugin.utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import io.dcloud.uniplugin.utils.LogUtils;
import io.dcloud.uniplugin.utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import io.dcloud.uniplugin.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

public class SIMCardActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout fl_ad;
    private LinearLayout ll_lodin,ll_card,ll_cardinfo;
    private TextView tv_cardno ,tv_cardtime,tv_balance;
    private LinearLayout ll_error;
    private TextView tv_tips1,tv_tips2;
    private BaseNfcUtils mNfcUtils;
    /**
     * Set only by getCardInfo. It stays "" until a read succeeds and is sent as the card number in
     * the coupon and card requests.
     */
    private String mCardNo = "";
    /**
     * Balance text from the last read, forwarded to the recharge screen and the card application
     * request.
     */
    private String mBalance = "";
    /**
     * Gates recharge, supplementary recharge, transaction records and coupons in onClick.
     * getCardInfo sets it to true, and showError or a failed enable check sets it back to false.
     */
    private boolean isReadCard = false;
    /**
     * Starts true and is cleared on the first successful read, so getCoupon runs at most once per
     * activity instance, even when an "updata" event triggers another read.
     */
    private  boolean isShowDialog = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simcard);
        // Registration pairs with the unregister in onDestroy. tongji only receives events while
        // the activity is registered.
        EventBus.getDefault().register(this);
        mNfcUtils = new BaseNfcUtils(SIMCardActivity.this);
        initView();
    }
    //界面刷新方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tongji (EventbusBean msg) {
        // Other screens can post an event with classname "SIMCardActivity" and action "updata" to
        // make this one read the card again. Any other action is ignored.
        if (msg.classname.equals("SIMCardActivity")){
            switch (msg.action){
                case "updata":
                    getCardInfo();
                    break;
            }
        }
    }
    private void initView() {
        initBase();
        mTitle.setText("移动交通卡");
        tv_cardno = findViewById(R.id.tv_cardno);
        tv_cardtime = findViewById(R.id.tv_cardtime);
        tv_balance = findViewById(R.id.tv_balance);
        fl_ad = findViewById(R.id.fl_ad);
        ll_error = findViewById(R.id.ll_error);
        ll_card = findViewById(R.id.ll_card);
        ll_lodin = findViewById(R.id.ll_lodin);
        ll_cardinfo = findViewById(R.id.ll_cardinfo);
        tv_tips1 = findViewById(R.id.tv_tips1);
        tv_tips2 = findViewById(R.id.tv_tips2);
        findViewById(R.id.ll_orderlist).setOnClickListener(this);
        findViewById(R.id.ll_recharge).setOnClickListener(this);
        findViewById(R.id.ll_bl).setOnClickListener(this);
        findViewById(R.id.tv_kf).setOnClickListener(this);
        findViewById(R.id.tv_support).setOnClickListener(this);
        findViewById(R.id.tv_instructions).setOnClickListener(this);
        findViewById(R.id.ll_coupon).setOnClickListener(this);
        // While the SDK starts, the loading view shows and the card info block stays hidden. Both
        // initSdk outcomes and getCardInfo flip these two views.
        ll_lodin.setVisibility(View.VISIBLE);
        ll_cardinfo.setVisibility(View.GONE);
        initSdk();
        fl_ad = findViewById(R.id.fl_ad);
    }

    private void initDialog(JSONObject object){
        double width = 0.85;
        //弹出网页
        width = StringUtils.getScreenWidth(this) * width;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_hongbao)
                .setDialogWidth((int) width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_text2 = viewHolder.getView(R.id.tv_text2);
                        TextView tv_text3 = viewHolder.getView(R.id.tv_text3);
                        // The coupon object is the first couponlist entry chosen in getCoupon. Its
                        // coupon_deduct_amt goes through moneyFormat, and coupon_quota is shown as
                        // is.
                        tv_text2.setText("价值" +StringUtils.moneyFormat(StringUtils.optString(object, "coupon_deduct_amt"))+"元的充值礼包");
                        tv_text3.setText("（总共"+StringUtils.optString(object, "coupon_quota")+"份，先到先得，不定期放送）");
                    }
                })
                //设置点击
                .addOnClickListener(R.id.iv_lq,R.id.iv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder holder, View view, BaseDialog dialogFragment) {
                        int id = view.getId();
                        if (id == R.id.iv_lq) {
                            //领取
                            dialogFragment.dismiss();
                            // The dialog is dismissed before the claim request starts. The coupon
                            // object captured by the listeners supplies coupon_id to collect.
                            collect(object);
                        } else if (id == R.id.iv_close) {
                            //关闭
                            dialogFragment.dismiss();
                        }
                    }
                }).create().show();
    }

    //领取优惠卷
    private void collect(JSONObject object){
        // A customer number must already be stored in SPUtils under "customerno". When it is
        // empty, the user gets a toast and no request is sent.
        String customerno = (String) SPUtils.get("customerno","");
        if(StringUtils.isEmpty(customerno)){
            ToastUtils.showShort("获取登录状态异常,请重新登录");
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("customerno",customerno);
        map.put("activity_id","10001");
        // mCardNo comes from the last successful getCardInfo. It is only "" if this runs before a
        // read.
        map.put("cardno",mCardNo);
        map.put("coupon_id", StringUtils.optString(object,"coupon_id"));
        showDialog("请稍后");
        HttpUtils.newPost("https://api.card-service.example" + Config.api.collect, map, new HttpUtils.Result(){
            @Override
            public void onSuccess(String content) {
                LogUtils.e("获取优惠券成功",content);
                hideDialog();
                JSONObject resultjsonobject = StringUtils.toJsonObject(content);
                //获取显示信息
                String resultCode = StringUtils.optString(resultjsonobject, "result");
                // Only the result code "0000" counts as success. Any other code shows resultdesc
                // with the code in parentheses.
                if("0000".equals(resultCode)){
                    //获取成功
                    ToastUtils.showShort("优惠券领取成功，请到优惠券页面使用");
                }else{
                    //获取失败
                    String msg = StringUtils.optString(resultjsonobject, "resultdesc")+"("+resultCode+")";
                    ToastUtils.showShort(msg);
                    hideDialog();
                }
            }
            @Override
            public void onError(String content) {
                //获取失败
                hideDialog();
                LogUtils.e("获取优惠券失败",content);
            }
        });
    }

    //卡号获取优惠卷
    private void getCoupon(){
        String customerno = (String) SPUtils.get("customerno","");
        if(StringUtils.isEmpty(customerno)){
            ToastUtils.showShort("获取登录状态异常,请重新登录");
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("customerno",customerno);
        map.put("activity_id","10001");
        // The card number is sent as activity_conditions, so the coupons returned are looked up by
        // card.
        map.put("activity_conditions",mCardNo);
        HttpUtils.newPost("https://api.card-service.example" + Config.api.queryCoupons, map, new HttpUtils.Result(){
            @Override
            public void onSuccess(String content) {
                LogUtils.e("获取优惠券成功",content);
                hideDialog();
                JSONObject resultjsonobject = StringUtils.toJsonObject(content);
                //获取显示信息
                String resultCode = StringUtils.optString(resultjsonobject, "result");
                String msg = "";
                if("0000".equals(resultCode)){
                    //获取成功
                    String data = StringUtils.optString(resultjsonobject, "data");
                    JSONObject object = StringUtils.toJsonObject(data);
                    //判断是否存在
                    JSONArray couponlist = StringUtils.toJsonArray(StringUtils.optString(object, "couponlist"));
                    // Only the first entry of couponlist is offered in the dialog. An empty or
                    // missing list shows nothing.
                    if (StringUtils.isJSONArrayNotEmpty(couponlist)){
                        //弹窗
                        JSONObject jSONobject = StringUtils.getJSONobject(couponlist,0);
                        initDialog(jSONobject);
                    }
                }else{
                    //获取失败
                    msg = StringUtils.optString(resultjsonobject, "resultdesc");
                    hideDialog();
                }
            }
            @Override
            public void onError(String content) {
                //获取失败
                hideDialog();
                LogUtils.e("获取优惠券失败",content);
            }
        });
    }
    //初始化SDK
    private void initSdk() {
        mNfcUtils.initSDK(BaseNfcUtils.MOBILESDK, new BaseNfcUtils.Result() {
            @Override
            public void onSuccess(String successString) {
                // isDestroy comes from BaseActivity. Checking it stops a late SDK callback from
                // touching views after the activity has been destroyed.
                if (isDestroy) {
                    return;
                }
                //连接后获取信息
                getCardInfo();
            }
            @Override
            public void onError(String errorString) {
                if (isDestroy) {
                    return;
                }
                //界面显示
                ll_lodin.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.VISIBLE);
                showError();
            }
        });
    }

    /**
     * Shows the error panel and hides the card panel. The callers set the tip texts beforehand
     * when they need specific wording.
     */
    private void showError(){
        isReadCard = false;
        ll_error.setVisibility(View.VISIBLE);
        ll_card.setVisibility(View.GONE);
    }

    //获取连接后的信息
    private void getCardInfo() {
        mNfcUtils.getCardInfo(BaseNfcUtils.MOBILESDK,new BaseNfcUtils.Result() {
            @Override
            public void onSuccess(String successString) {
                if (isDestroy) {
                    return;
                }
                //界面显示
                ll_lodin.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.VISIBLE);
                ll_error.setVisibility(View.GONE);
                ll_card.setVisibility(View.VISIBLE);
                //已读到卡
                isReadCard = true;
                //将字符串解析为字符串列表
                Type type = new TypeToken<List<String>>(){}.getType();
                // successString is parsed as a JSON array of strings. Index 1 is handed to
                // getBalance and index 2 to analysisCardinfo, so the list needs at least three
                // entries.
                List<String> datalist = new Gson().fromJson(successString,type);
                //解析转化为javabean
                CardInfoBean cardInfoBean = mNfcUtils.analysisCardinfo(datalist.get(2));
                //获取余额
                mBalance = mNfcUtils.getBalance(datalist.get(1));
                //界面赋值
                tv_balance.setText(StringUtils.moneyFormat(mBalance));
                mCardNo = cardInfoBean.cardNo;
                tv_cardno.setText(mCardNo);
                // substring(4, 8) requires the card number to have at least eight characters; a
                // shorter one throws here.
                LogUtils.e("卡类型==", mCardNo.substring(4,8));
                tv_cardtime.setText("卡有效期至："+ DateUtils.formatConversion(cardInfoBean.cardValidity,"yyyyMMdd","yyyy-MM-dd"));
                //判断是否启用
                if (cardInfoBean.isEnable.equals("00")){
                    //未启用
                    isReadCard = false;
                    tv_tips1.setText("卡片未启用");
                    tv_tips2.setText("请联系发卡商家对卡片进行启用的检测");
                    showError();
                }
                //判断启用时间
                if (Long.parseLong(DateUtils.getTime()) < Long.parseLong(DateUtils.TimeStamp(cardInfoBean.enableTime, "yyyyMMdd"))){
                    isReadCard = false;
                    tv_tips1.setText("卡片未启用");
                    tv_tips2.setText("请联系发卡商家对卡片进行启用的检测");
                    showError();
                }
                //判断是否查询优惠卷显示优惠卷
                if(isShowDialog){
                    isShowDialog = false;
                    getCoupon();
                }
            }
            @Override
            public void onError(String errorString) {
                if (isDestroy) {
                    return;
                }
                //界面显示
                ll_lodin.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.VISIBLE);
                showError();
            }
        });
    }

    //异常看下是否需要更细卡状态
    private void updataCardType(){
        String customerno = (String) SPUtils.get("customerno","");
        if(StringUtils.isEmpty(customerno)){
            ToastUtils.showShort("获取登录状态异常,请重新登录");
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("customerno",customerno);
        map.put("cardno",mCardNo);//卡号
        // The card model, ATS and transaction type values are fixed strings, and transdata is sent
        // as an empty map. Only customerno, cardno and cardbal vary, with the last two taken from
        // the last read.
        map.put("cardmodel","1");
        map.put("cardbal",mBalance);//操作时卡内余额。
        map.put("cardats","50388010");// 	卡片ATS
        map.put("transtype","15");
        map.put("transdata",new HashMap<>());
        HttpUtils.newPost("https://api.card-service.example"+"/card/info/cardApply/V1", map, new HttpUtils.Result(){
            @Override
            public void onSuccess(String content) {
                LogUtils.e("卡片业务操作申请",content);
            }
            @Override
            public void onError(String content) {
                //获取失败
                hideDialog();
                LogUtils.e("卡片业务操作申请失败",content);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_recharge) {
            // Recharge needs a successful read because it forwards mCardNo and mBalance. The other
            // gated actions follow the same pattern, passing mCardNo where they need it.
            if(!isReadCard){
                ToastUtils.showShort("功能暂不支持");
            }else{
                //手机充值
                Bundle bundle = new Bundle();
                bundle.putString("cardno",mCardNo);
                bundle.putString("balance",mBalance);
                gotoActivity(bundle,SIMCardRechargeActivity.class);
            }
        } else if (id == R.id.ll_bl) {
            if(!isReadCard){
                ToastUtils.showShort("功能暂不支持");
            }else{
                Bundle bundle = new Bundle();
                bundle.putString("cardno",mCardNo);
                //补录充值
                gotoActivity(bundle, RechargeAgainActivity.class);
            }
        } else if (id == R.id.ll_orderlist) {
            if(!isReadCard){
                ToastUtils.showShort("功能暂不支持");
            }else{
                //交易记录
                gotoActivity(SIMCardOrderActivity.class);
            }
        } else if (id == R.id.tv_kf) {
            //电话客服
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + "12345");
            intent.setData(data);
            startActivity(intent);
        } else if (id == R.id.tv_support) {
            //支持机型
            Bundle bundle1 = new Bundle();
            // CsActivity receives the page to load and its title through the "webPath" and "title"
            // extras. The instructions branch below uses the same two keys.
            bundle1.putString("webPath","http://ipass.cmccsim.com/simipass/h5/#/h5/nfc/phone");
            bundle1.putString("title","支持机型");
            gotoActivity(bundle1, CsActivity.class);
        } else if (id == R.id.tv_instructions) {
            //使用说明
            Bundle bundle2 = new Bundle();
            bundle2.putString("webPath","https://yzhk.cmccsim.com/simpub/jxydjtk/#/");
            bundle2.putString("title","使用说明");
            gotoActivity(bundle2, CsActivity.class);
        } else if (id == R.id.ll_coupon) {
            if(!isReadCard){
                ToastUtils.showShort("功能暂不支持");
            }else{
                //优惠卷
                Bundle bundle = new Bundle();
                bundle.putString("cardno",mCardNo);
                gotoActivity(bundle,CouponListActivity.class);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("退出","onDestroy");
        //销毁EventBus
        EventBus.getDefault().unregister(this);
        //关闭sdk
        mNfcUtils.closeSDK(BaseNfcUtils.MOBILESDK);
        // mNfcUtils is nulled after closeSDK, so no method here may use it after onDestroy.
        mNfcUtils = null;
    }
}
