/*
 * Shows a payment screen whose two bottom sheets are built with BaseDialog.Builder from the
 * support fragment manager. Tapping ll_paytype opens a payment-method sheet, and the choice is
 * written into tv_paytype, the only state the activity keeps. Tapping ll_bt opens a keypad sheet
 * from dialog_psw. Both sheets take the width from StringUtils.getScreenWidth, sit at the bottom
 * and dim the screen behind them by half, and ll_close finishes the activity.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.StringUtils;

public class HctPayActivity extends BaseActivity {
    /**
     * Label for the chosen payment method; only the payment-method sheet's click handler changes
     * it.
     */
    private TextView tv_paytype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hctpay);
        tv_paytype = (TextView) findViewById(R.id.tv_paytype);

        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMoneyDialog();
            }
        });
        findViewById(R.id.ll_paytype).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initDialog();
            }
        });
    }

    private void initDialog() {
        // Cast to int and used as the dialog width, so the sheet spans the width the helper
        // reports.
        double screenWidth = StringUtils.getScreenWidth(this);

       // The sheet is tagged "nfcopen", and the views listed in addOnClickListener are routed to
       // onViewClick below.
       new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.BOTTOM)
                .setTag("nfcopen")
                .setResId(R.layout.dialog_paytype)
                .setDialogWidth((int) screenWidth)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        // Before the sheet shows, the one-card row and its divider are made
                        // visible and the first row's text is set.
                        viewHolder.setViewVisable(R.id.tv_ykt,true);
                        viewHolder.setViewVisable(R.id.v_line,true);

                        viewHolder.setText(R.id.tv_wx,"微信支付");
                    }
                }).addOnClickListener(R.id.tv_wx,R.id.tv_zfb,R.id.tv_close,R.id.tv_ykt)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        // Each payment option dismisses the sheet and then writes its own label
                        // into tv_paytype; tv_close only dismisses.
                        switch (view.getId()) {
                            case R.id.tv_close:

                                dialog.dismiss();
                                break;
                            case R.id.tv_wx:
                                dialog.dismiss();
                                tv_paytype.setText("微信支付")
                                ;
                                break;
                            case R.id.tv_ykt:
                                dialog.dismiss();
                                tv_paytype.setText("一卡通支付");
                                break;

                            case R.id.tv_zfb:
                                dialog.dismiss();
                                tv_paytype.setText("支付宝支付");
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();


    }

    private void initMoneyDialog() {
        double screenWidth = StringUtils.getScreenWidth(this);
        // The keypad sheet has no tag, and its bind step leaves the inflated layout unchanged.
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.BOTTOM)

                .setResId(R.layout.dialog_psw)
                .setDialogWidth((int) screenWidth)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {

                    }
                }).addOnClickListener(R.id.iv_close,R.id.btn_number_0,R.id.btn_number_1,R.id.btn_number_2,
                R.id.btn_number_3,R.id.btn_number_4,R.id.btn_number_5,R.id.btn_number_6,
                R.id.btn_number_7,R.id.btn_number_8,R.id.btn_number_9,R.id.ll_remove,R.id.bt_next
        ,R.id.btn_number_dian)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        // Only iv_close acts here; the digit, decimal point, delete and next views
                        // are registered but fall to the default case, which does nothing.
                        switch (view.getId()) {
                            case R.id.iv_close:

                                dialog.dismiss();
                                break;

                            default:
                                break;
                        }


                    }
                }).create().show();



    }
}
