/*
 * Gates app start-up in order: privacy consent, then runtime permissions, then an emulator check,
 * and finally SplashActivity. Consent is stored under "isAgree" through SPUtils. Once it is true,
 * later launches hide ll_qj and go straight to next(). next() asks for phone-state, storage and
 * camera permissions on API 23 and above, and skips that step on older versions. jumpToAd either
 * starts the splash screen or, if an emulator is detected, first asks the user to confirm. Any
 * denied permission opens this app's system settings page and closes the gate. onResume and
 * onPause report the session to Umeng analytics.
 */
package com.aldatra.weex.yktApp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.SimulatorUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.widget.PrivacyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends BaseActivity {
    /**
     * This view is hidden when consent is already stored. Its child ll_ty acts as a second agree
     * button.
     */
    LinearLayout ll_qj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_permission);
        ll_qj = findViewById(R.id.ll_qj);

        Map map = new HashMap();
        map.put("user", "xtc");
        map.put("type", "apply");
        map.put("othopenid", "OTHER_OPEN_ID_PLACEHOLDER");
        LogUtils.log("测试数据==", HttpUtils.gson.toJson(map));
        // Reads the three launch extras only to log them. Any exception is swallowed, so a
        // malformed intent cannot stop start-up.
        try {
            LogUtils.log("测试参数", getIntent().getStringExtra("user") + "|||" +
                    getIntent().getStringExtra("type") + "|||" +
                    getIntent().getStringExtra("othopenid"));
        } catch (Exception e) {

        }

        // SPUtils.get returns an Object, which is cast to boolean. The default of false makes a
        // first launch show the privacy dialog.
        if ((boolean) SPUtils.get("isAgree", false)) {
            ll_qj.setVisibility(View.GONE);
            next();
        } else {
            showPrivacy();
        }

        // Records consent and continues, exactly like the dialog's agree button. Both paths reach
        // next() with "isAgree" already saved.
        findViewById(R.id.ll_ty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.put("isAgree", true);
                next();
            }
        });

    }

    private void showPrivacy() {
        // The dialog is shown before its text and width are set. The span text and the layout
        // attributes are applied to the visible dialog.
        PrivacyDialog dialog = new PrivacyDialog(this);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        SpannableString spStr = new SpannableString(
                "感谢您下载洪城一卡通！请您审慎阅读并充分理解“用户协议”和“隐私政策”，我们可能会对您的部分个人信息进行收集、使用和共享，了解我们对您个人信息的处理规则，包括但不限于：\n" +
                        "\n" +
                        "我们如何收集和使用您的个人信息\n" +
                        "我们如何使用Cookie和同类技术\n" +
                        "我们如何共享、转让、公开您的个人信息\n" +
                        "我们如何保护您的个人信息\n" +
                        "您的权利\n" +
                        "我们如何处理儿童的个人信息\n" +
                        "我们可能向您提供与您更加相关的广告\n" +
                        "本隐私权政策如何更新\n" +
                        "如何联系我们\n" +
                        "\n" +
                        "您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。\n" +
                        "");
        //用户协议
        spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue))
                , 212, 218, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //隐私协议
        spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue))
                , 219, 225, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Each span range is a fixed character offset into the string above, six characters long.
        // Any text inserted before these offsets shifts the colour, size and click ranges off the
        // two titles. The true argument makes the size 16dp rather than 16px.
        spStr.setSpan(new AbsoluteSizeSpan(16, true), 212, 218, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spStr.setSpan(new AbsoluteSizeSpan(16, true), 219, 225, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The two clickable ranges open the user agreement page and the privacy policy page.
        // updateDrawState removes the default link underline, so only the blue colour marks them.
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                gotoActivity(UserAgreementActivity.class);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        }, 212, 218, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                gotoActivity(PrivacyActivity.class);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        }, 219, 225, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //重要--启用超连接事件
        tv_privacy_tips.setHighlightColor(0);//设置为透明
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, and neither
        // link would respond.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        //显示超级链接
        tv_privacy_tips.setText(spStr);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The dialog width is 80% of the display width. For example, 1080 px gives (int)(1080 *
        // 0.8) = 864 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        //对话框宽度设置为屏幕宽度的0.8倍
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);

        //按钮点击事件
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stores nothing, so the privacy dialog appears again on the next
                // launch.
                dialog.dismiss();
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私协议的对话框
                dialog.dismiss();
                // Consent is saved before next(), so it persists even if the permission step later
                // finishes the activity.
                SPUtils.put("isAgree", true);
                next();
            }
        });
    }

    private void next() {
        // Below API 23, permissions are granted at install time, so the runtime request is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            jumpToAd();
        }
    }

    private void jumpToAd() {
        // When the emulator check is true, the user must confirm before the app continues.
        // Otherwise the splash screen opens directly.
        if (SimulatorUtils.isFeatures()) {
            initTipsDialog("检测到当前运行设备为模拟器，可能会对账号安全产生影响，是否继续运行程序？");
        } else {
            goPage();
        }
    }


    /**
     * finish() removes this gate from the back stack, so Back from the splash screen does not
     * return here.
     */
    private void goPage() {
        startActivity(new Intent(PermissionActivity.this, SplashActivity.class));
        finish();
    }

    private void initTipsDialog(String msg) {
        // The confirmation dialog is 85% of the screen width, slightly wider than the privacy
        // dialog.
        double dialogWidth = StringUtils.getScreenWidth(this) * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)//设置对齐的位置
                .setResId(R.layout.dialog_choice)//设置的布局文件
                .setDialogWidth((int) dialogWidth)//设置布局的宽度
                .setDimAmount(0.5f)//设置遮罩区域的透明度
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        //设置布局文件中的控件ID及相关操作
                        TextView tv_chancel = viewHolder.getView(R.id.tv_context);
                        tv_chancel.setText(msg);
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        //所有id的点击事件的集合,根据 view 的id 来进行判断点击事件
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                //确认，继续运行
                                baseDialog.dismiss();
                                goPage();
                                break;
                            case R.id.tv_close:
                                //取消，关闭页面
                                baseDialog.dismiss();
                                finish();
                                break;
                        }
                    }
                })
                .create()//创建 dialog
                .show();//显示 dialog
    }

    /**
     * Collects only the permissions not yet granted, so a user who already granted all three goes
     * straight to jumpToAd.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();

        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.CAMERA);
        }

        // 权限都已经有了，直接进入下一步
        if (lackedPermission.size() == 0) {
            jumpToAd();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The request is asynchronous. The answer arrives in onRequestPermissionsResult under
            // request code 1024, which that method checks.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns false at the first denial. An empty results array returns true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A wrong request code or any single denial sends the user to this app's system settings
        // page and closes the gate, so start-up restarts from the beginning.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            jumpToAd();
        } else {
            Toast.makeText(PermissionActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * 友盟日志
     */
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs the onResume and onPause calls as a pair, so both lifecycle
        // methods report.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
