/*
 * Runs a card annual review over NFC. It reads the expected customer, application and card numbers
 * from the shared DataModule JSON, waits up to 120 seconds for a card, then checks the tapped
 * card's number against the expected one. On a match it sends the card data to the server, runs
 * the APDU commands the server returns on the card, and keeps posting the responses back until the
 * server's next step is END. It then queries the application result and opens the result screen
 * with it. The readType field moves from 0 to 1 to 2 as this exchange advances and decides what a
 * later tag intent does.
 */
package com.aldatra.weex.yktApp.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jieyi.nfc.Iso7816;
import com.aldatra.helper.card.impl.NFCCardHelper;
import com.aldatra.weex.card.CardInfo;
import com.aldatra.weex.card.CardUtil;
import com.aldatra.weex.uitil.ByteUtils;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.HyHttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.ApduBean;
import com.aldatra.weex.yktApp.module.DataModule;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardExamineActivity extends BaseActivity {
  /**
   * Built in initNFC and handed to enableForegroundDispatch in onResume: NDEF intents of any MIME
   * type, or tags that expose NfcA.
   */
  private IntentFilter[] intentFiltersArray;
  private String[][] techListsArray;
  private PendingIntent mPendingIntent;
  private NfcAdapter nfcAdapter;
  private CardUtil cardUtil;
  private CardInfo cardInfo;
  /**
   * Session, next step and APDU list from the latest server reply; each successful reply
   * overwrites all three before the next round.
   */
  private String mApdusession = "";
  private String mApdunextstep = "";
  private String mApdulist = "";
  /**
   * Read stage: "0" does the full read and number check on a tag, "1" only re-reads card info, "2"
   * ignores the tag. cardApply sets "1", apduApply sets "2", and a retry resets it to "0".
   */
  private String readType = "0";
  /**
   * Upper-case hex of the card's historical bytes, cut to its last 16 characters, sent as cardats
   * with every server request.
   */
  private String mAts = "";
  private Handler mHandle = new Handler();
  Map<String, Object> map = new HashMap<>();
  Map<String, Object> showMsg = new HashMap<>();
  String mCustomerno;
  String mApplyno;
  String mCardno;
  String mCardbal;
  TextView nfc_tip2;
  ProgressDialog downLoadingDialog;
  /**
   * Seconds left to present a card; mCounter lowers it once per second and the retry path resets
   * it to 120.
   */
  int count = 120;
  /**
   * Self-reposting one-second countdown on mHandle that rewrites the waiting dialog's message and
   * closes the screen when the count reaches zero.
   */
  private Runnable mCounter = new Runnable() {

    public void run() {
      count--;
      if (count > 0) {
        if (downLoadingDialog != null) {
          downLoadingDialog.setMessage("请靠卡，" + count + "秒后退出");
          // It reposts only while the dialog exists. Dismissing the dialog nulls the field, so the
          // next tick stops the chain without finishing.
          mHandle.postDelayed(mCounter, 1000);
        }
      } else {
        dismissDownloadingDialog();
        ToastUtils.showShort("未寻到卡片", getApplicationContext());
        // Reached after 119 ticks (120 down to 1) with no card, since resolveIntent removes these
        // callbacks once a tag arrives.
        finish();
      }
    }
  };

  TimerTask timerTask = new TimerTask() {

    @Override
    public void run() {

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          count--;
          if (count > 0) {
            if (downLoadingDialog != null) {
              downLoadingDialog.setMessage("请靠卡，" + count + "秒后退出");
            }
          } else {
            dismissDownloadingDialog();
          }
        }
      });
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_cardexamine);
    LogUtils.log("传递的参数", DataModule.data);
    JSONObject cardJson = StringUtils.toJsonObject(DataModule.data);
    mCustomerno = StringUtils.optString(cardJson, "customerno");
    mApplyno = StringUtils.optString(cardJson, "applyno");
    mCardno = StringUtils.optString(cardJson, "cardno");
    initView();
    initNFC();
    initNfcParse();
    // The waiting dialog must exist before the first tick, or mCounter would stop at once without
    // reposting.
    showDownloadingDialog();
    mHandle.postDelayed(mCounter, 1000);
    // Covers a launch by a tag intent; a plain launch has some other action, which resolveIntent
    // ignores.
    resolveIntent(getIntent());
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (nfcAdapter != null) {
      // Foreground dispatch sends tags to this activity while it is in front, and they arrive
      // through onNewIntent.
      nfcAdapter.enableForegroundDispatch(this, mPendingIntent, intentFiltersArray, techListsArray);
    }

    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    // Dropping pending ticks keeps the countdown from touching the dialog or calling finish after
    // the activity is destroyed.
    mHandle.removeCallbacksAndMessages(null);
    mHandle = null;
    super.onDestroy();
  }

  private void initNfcParse() {
    try {
      nfcAdapter = NfcAdapter.getDefaultAdapter(this);
      // A device without NFC ends the screen. A disabled adapter only opens the system NFC
      // settings, and the screen stays open waiting.
      if (nfcAdapter == null) {
        Toast.makeText(this, "您的手机不支持NFC功能", Toast.LENGTH_SHORT).show();
        finish();
      } else if (!nfcAdapter.isEnabled()) {
        Toast.makeText(this, "请打开NFC功能", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
      }
    } catch (Exception e) {
      Toast.makeText(this, "您的手机不支持NFC功能", Toast.LENGTH_SHORT).show();
      finish();
    }
  }


  @Override
  protected void onNewIntent(Intent mintent) {
    super.onNewIntent(mintent);
    resolveIntent(mintent);
  }

  private void initView() {
    findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    nfc_tip2 = findViewById(R.id.nfc_tip2);
    nfc_tip2.setText("请把卡号为：" + mCardno + " 的卡片靠在手机NFC处");
  }

  private void initNFC() {
    nfcAdapter = NfcAdapter.getDefaultAdapter(this);

    // SINGLE_TOP makes a dispatched tag reach this running instance through onNewIntent instead of
    // starting a new copy.
    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, CardExamineActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
    try {
      ndef.addDataType("*/*");
    } catch (IntentFilter.MalformedMimeTypeException e) {
      throw new RuntimeException("fail", e);
    }
    intentFiltersArray = new IntentFilter[]{ndef};
    techListsArray = new String[][]{new String[]{NfcA.class.getName()}};
  }

  private void resolveIntent(Intent intent) {
    String action = intent.getAction();
    // Only NFC discovery actions carry a tag; any other intent passes through untouched.
    if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
      final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
      if (tag != null) {
        // The wait ends as soon as a tag is seen, before any card I/O, so a slow read cannot be
        // cut short by the timeout.
        dismissDownloadingDialog();
        mHandle.removeCallbacksAndMessages(null);
        try {
          IsoDep isoDep = IsoDep.get(tag);
          if (isoDep == null) {
            initDialog("卡片读取失败，请至线下网点办理年审", "2");
            return;
          }
         // The connection opened here is shared through the static SampleApplicationLike.isoDep,
         // and all later CardUtil reads and APDUs use it.
         Iso7816.Tag isoTag= new Iso7816.Tag(isoDep);
         isoTag.connect();

          SampleApplicationLike.isoDep = isoDep;
          cardUtil = new CardUtil(new NFCCardHelper(SampleApplicationLike.isoDep));
          switch (readType) {
            case "0": // 读卡
              if (cardUtil.readCardInfo()) {
                cardInfo = cardUtil.getCardInfo();
                mCardbal = cardInfo.getCardBal();
                LogUtils.log("读出卡号==", cardInfo.getCardNo() + "传来卡号==" + mCardno);
                // For example, 10 historical bytes give 20 hex characters, and the last 16 are
                // kept. Fewer than 8 bytes is treated as a read failure.
                mAts = ByteUtils.bytesToHexString(isoDep.getHistoricalBytes()).toUpperCase();
                LogUtils.log("ats====", mAts);
                if (mAts.length() >= 16) {
                  mAts = mAts.substring(mAts.length() - 16, mAts.length());
                  // A 16-character expected number must equal the card number exactly. An
                  // 8-character one must match its last 8 digits, e.g. "12345678" matches
                  // "0000000012345678". Any other length falls through with no dialog.
                  if (mCardno.length() == 16) {
                    if (cardInfo.getCardNo().equals(mCardno)) {
                      showDialog("年审中请勿移动卡");
                      cardApply(cardInfo.getCardNo());
                    } else {
                      initDialog("卡号不一致，请稍后再试", "2");
                    }
                  } else if (mCardno.length() == 8) {
                    if (mCardno.endsWith(cardInfo.getCardNo().substring(cardInfo.getCardNo().length() - 8, cardInfo.getCardNo().length()))) {
                      showDialog("年审中请勿移动卡");
                      cardApply(cardInfo.getCardNo());
                    } else {
                      initDialog("卡号不一致，请稍后再试", "2");
                    }
                  }
                } else {
                  initDialog("卡片读取失败，请至线下网点办理年审", "2");
                }
              } else {
                initDialog("卡片年审失败，请联系客服人员或稍后再试", "2");
              }
              break;
            case "1": // 读指令
              // In stage "1" a new tag only refreshes card info, while cardApply's own flow drives
              // the APDU exchange.
              cardUtil.readCardInfo();
              break;
            case "2":
              break;
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /* 提示
   * type 1：重新靠卡重试
   * type 2：确认后退出
   * */
  private void initDialog(String context, String type) {
    double mWidth;
    mWidth = StringUtils.getScreenWidth(this) * 0.75;
    // The dialog is 75% of the screen width. In type "2" the cancel button and divider are hidden,
    // so the confirm button is the only way out.
    new BaseDialog.Builder(getSupportFragmentManager()).setHasTitle(false).setGravity(Gravity.CENTER)
            .setResId(R.layout.dialog_choice).setDialogWidth((int) mWidth).setDimAmount(0.5f)
            .setOnBindViewListener(new OnBindViewListener() {
              @Override
              public void bindView(ViewHolder viewHolder) {
                if (type.equals("2")) {
                  viewHolder.setText(R.id.tv_ascertain, "知道了");
                  viewHolder.setText(R.id.tv_context, context);
                  viewHolder.setViewVisable(R.id.tv_close, false);
                  viewHolder.setViewVisable(R.id.v_line, false);
                } else {
                  viewHolder.setText(R.id.tv_close, "取消");
                  viewHolder.setText(R.id.tv_context, context);
                  viewHolder.setText(R.id.tv_ascertain, "确定");
                }

              }
            }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
            .setOnViewClickListener(new OnViewClickListener() {
              @Override
              public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                switch (view.getId()) {
                  case R.id.tv_close:
                    dialog.dismiss();
                    finish();
                    break;
                  case R.id.tv_ascertain:
                    switch (type) {
                      case "1": // 重试
                        // A retry restarts the 120-second countdown with a new waiting dialog. The
                        // card flow then restarts from the next tag intent, as a fresh read.
                        count = 120;
                        readType = "0";
                        showDownloadingDialog();
                        mHandle.postDelayed(mCounter, 1000);
                        break;
                      case "2":
                        dialog.dismiss();
                        finish();
                        break;
                    }
                    // Every confirm press ends with dismiss, including type "2", which has already
                    // dismissed and finished above.
                    dialog.dismiss();
                    break;
                }
              }
            })
            .create().show();
  }

  private void cardApply(String cardNo) {
    Map<String, Object> maps = new HashMap<>();
    maps.put("customerno", mCustomerno);
    maps.put("cardno", cardNo);
    // The first request passes the application number as apdusession. Later rounds send the
    // session id the server returned.
    maps.put("cardmodel", "1");
    maps.put("cardbal", mCardbal);
    maps.put("cardats", mAts);
    maps.put("apdusession", mApplyno);
    maps.put("transtype", "82");
    Map<String, Object> transdata = new HashMap<>();
    maps.put("transdata", transdata);
    HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.cardApply, maps, new HttpUtils.Result() {
      @Override
      public void onSuccess(String msg) {
        LogUtils.log("卡片业务操作申请", msg);
        try {
          JSONObject resultJson = StringUtils.toJsonObject(msg);
          JSONObject data = StringUtils.toJsonObject(resultJson.optString("data"));
          String result = StringUtils.optString(resultJson, "result");
          // "0000" is the only success code; any other result appears in brackets in the failure
          // dialog.
          if ("0000".equals(result)) {
            mApdusession = StringUtils.optString(data, "apdusession");
            mApdunextstep = StringUtils.optString(data, "apdunextstep");
            mApdulist = StringUtils.optString(data, "apdulist");
            readType = "1";
            // The card info is read again just before the commands run, and a failed read stops
            // the flow with a failure dialog.
            if (cardUtil.readCardInfo()) {
              List<ApduBean> apduList = new ArrayList<>();
              JSONArray array = StringUtils.toJsonArray(mApdulist);
              for (int i = 0; i < array.length(); i++) {
                JSONObject resultVal = StringUtils.getJSONobject(array, i);
                String checkVal = resultVal.optString("checkval");
                String ifh = cardUtil.readApdu(resultVal.optString("apdu"), checkVal);
                LogUtils.log("读指令", "apdu==" + resultVal.optString("apdu") + "--结果==" + ifh);
                // Each response in this first round must end with its checkval. The first mismatch
                // aborts the loop and shows the raw response, so later commands are not sent.
                if (ifh.endsWith(checkVal)) {
                  apduList.add(new ApduBean(resultVal.optString("index"), ifh));
                } else {
                  initDialog("卡片年审失败，请联系客服人员或稍后再试" + "APDU(" + ifh + ")", "2");
                  hideDialog();
                  return;
                }
              }
              // Responses go back in server order, each tagged with its index, together with the
              // step the server asked for.
              apduApply(mApdusession, mApdunextstep, apduList, cardNo);
            } else {
              hideDialog();
              readType = "0";
              hideDialog();
              initDialog("读卡失败，请联系客服人员或稍后再试", "2");
            }
          } else {
            hideDialog();
            initDialog("卡片年审失败，请联系客服人员或稍后再试(" + result + ")", "2");
          }
        } catch (Exception e) {
          // Resetting to stage "0" makes the next tag start a fresh full read.
          readType = "0";
          e.printStackTrace();
          hideDialog();
          initDialog("卡片年审失败，请联系客服人员或稍后再试(trycatch)", "2");
        }
      }

      @Override
      public void onError(String error) {
        hideDialog();
        LogUtils.log("卡片业务操作申请失败", error);
        initDialog("卡片年审失败，请联系客服人员或稍后再试(httperror)", "2");
      }
    });
  }

  private void apduApply(String apdusession, String apducurstep, List<ApduBean> apdulist, String cardNo) {
    Map<String, Object> maps = new HashMap<>();
    maps.put("customerno", mCustomerno);
    maps.put("cardno", cardNo);
    maps.put("cardmodel", "1");
    maps.put("cardbal", mCardbal);
    maps.put("cardats", mAts);
    maps.put("transtype", "82");
    maps.put("apdusession", apdusession);
    maps.put("apducurstep", apducurstep);
    maps.put("apdulist", apdulist);
    HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.apduApply, maps, new HttpUtils.Result() {
      @Override
      public void onSuccess(String msg) {
        LogUtils.log("卡操作返回", msg);
        try {
          JSONObject msgJson = StringUtils.toJsonObject(msg);
          String result = StringUtils.optString(msgJson, "result");
          if ("0000".equals(result)) {
            JSONObject dateJson = StringUtils.toJsonObject(msgJson.optString("data"));
            mApdusession = StringUtils.optString(dateJson, "apdusession");
            mApdunextstep = StringUtils.optString(dateJson, "apdunextstep");
            mApdulist = StringUtils.optString(dateJson, "apdulist");
            readType = "2";
            List<ApduBean> apduList = new ArrayList<>();
            JSONArray array = StringUtils.toJsonArray(mApdulist);
            // "END" ends the APDU exchange; any other step starts another round of commands.
            if ("END".equals(mApdunextstep)) {
              getOrderStatus(cardNo);
            } else {
              for (int i = 0; i < array.length(); i++) {
                JSONObject resultVal = StringUtils.getJSONobject(array, i);
                // Unlike the first round, these responses are not checked against checkval here;
                // the server receives them as they are.
                String ifh = cardUtil.readApdu(resultVal.optString("apdu"), resultVal.optString("checkval"));
                LogUtils.log("读指令", "apdu==" + resultVal.optString("apdu") + "--结果==" + ifh);
                apduList.add(new ApduBean(resultVal.optString("index"), ifh));
              }
              // Each round calls this method again with the new session and step, so the loop ends
              // only on END, a non-"0000" result, an exception or an HTTP error.
              apduApply(mApdusession, mApdunextstep, apduList, cardNo);
            }

          } else {
            hideDialog();
            initDialog("卡片年审失败，请联系客服人员或稍后再试(" + result + ")", "2");
          }
        } catch (Exception e) {

          hideDialog();
          initDialog("卡片年审失败，请联系客服人员或稍后再试(trycatch)", "2");
        }
      }

      @Override
      public void onError(String error) {
        LogUtils.log("卡操作返回失败", error);
        hideDialog();
        initDialog("卡片年审失败，请联系客服人员或稍后再试(httperror)", "2");
      }
    });
  }

  private void getOrderStatus(String cardNo) {
    Map<String, Object> maps = new HashMap<>();
    maps.put("customerno", mCustomerno);
    maps.put("cardno", cardNo);
    // The result is looked up by the application number from the start data, not by the APDU
    // session.
    maps.put("applyno", mApplyno);
    HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.getCardApply, maps, new HttpUtils.Result() {
      @Override
      public void onSuccess(String msg) {
        hideDialog();
        JSONObject msgJson = StringUtils.toJsonObject(msg);
        String result = StringUtils.optString(msgJson, "result");
        if ("0000".equals(result)) {
          String data = StringUtils.optString(msgJson, "data");
          // A success with empty data shows only a toast and leaves the screen open with no
          // dialog.
          if (StringUtils.isEmpty(data)) {
            ToastUtils.showShort("年审结果未知请稍后再试", getApplication());
          } else {
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            gotoActivity(bundle, CardexamineResultActivity.class);
            finish();
          }
        } else {
          // Type "1" offers to tap again: confirm restarts the countdown in stage "0", cancel
          // closes the screen.
          initDialog("卡片年审失败，是否再次靠卡", "1");
        }
      }

      @Override
      public void onError(String error) {
        hideDialog();
        initDialog("卡片年审失败，是否再次靠卡", "1");
      }
    });
  }

  private void showDownloadingDialog() {
    // The dialog is created lazily. Dismissing it nulls the field, so each wait after a retry gets
    // a new dialog showing the reset count.
    if (downLoadingDialog == null) {
      downLoadingDialog = new ProgressDialog(this, R.style.updateDialog);
      downLoadingDialog.setMessage("请靠卡，" + count + "秒后退出");
      downLoadingDialog.setCanceledOnTouchOutside(false);
      downLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
          // Closing the dialog any other way, such as with the back key, also clears the field,
          // which makes mCounter stop reposting.
          dismissDownloadingDialog();
        }
      });
    }
    downLoadingDialog.show();
  }

  private void dismissDownloadingDialog() {
    if (downLoadingDialog != null) {
      downLoadingDialog.dismiss();
      // Clearing the reference lets showDownloadingDialog build a new dialog. It also makes a
      // second call, such as the one from the dismiss listener, do nothing.
      downLoadingDialog = null;
    }
  }
}
