/*
 * Launch gate that asks for privacy consent before handing off to PandoraEntry. onCreate compares
 * the saved "edition" version code with the installed versionCode and clears "isAgree" when they
 * differ, so each new build asks again. If consent is stored, it forwards at once. Otherwise
 * showPrivacy builds the dialog: two coloured, clickable spans open WebViewActivity, and the
 * dialog is sized to 80% of screen width. Exit only closes the screen, while enter writes both
 * preference keys and then forwards.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.app.CsBean;
import com.aldatra.weex.yktApp.widget.PrivacyDialog;

import io.dcloud.PandoraEntry;
import com.aldatra.weex.yktApp.activity.BaseActivity;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

//隐私声明页
public class PrivacyStatementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<CsBean> listcs=new ArrayList<CsBean>();
        listcs.add(new CsBean("Manifest.permission.CAMERA","打开用户摄像头"));
        listcs.add(new CsBean("Manifest.permission.READ_PHONE_STATE","获取设备信息"));
        listcs.add(new CsBean("Manifest.permission.WRITE_EXTERNAL_STORAGE","访问设备存储权限"));

        Log.e("测试一下===",new Gson().toJson(listcs));
        final PackageInfo packageInfo = StringUtils.getPackageInfo(SampleApplicationLike.mContext);
        // With nothing saved, 147 is the default, so on a first launch of a build whose
        // versionCode is not 147, isAgree is forced to false before the check below.
        if ((int) SPUtils.get("edition", 147) != packageInfo.versionCode) {
            //应用重新更新时，重新同意协议
            SPUtils.put("isAgree",false);
        }
        // A missing "isAgree" reads as false, so the dialog also appears on a fresh install.
        if (!(boolean) SPUtils.get("isAgree", false)) {
            showPrivacy();

        } else {
            // Calling finish after forwarding removes this gate from the back stack, so pressing
            // back from the next screen does not return here.
            gotoActivity(PandoraEntry.class);
            finish();
        }

    }

    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(PrivacyStatementActivity.this);
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView exit = dialog.findViewById(R.id.btn_exit);
        TextView enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String content = "感谢您下载畅行公交卡！请您审慎阅读并充分理解“用户协议”和“隐私政策”，我们可能会对您的部分个人信息进行收集、使用和共享，了解我们对您个人信息的处理规则，包括但不限于：\n" +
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
                "您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。\n";

        SpannableString spannableString = new SpannableString(content);
        // 212–218 and 219–225 are fixed character offsets into content. Any edit to the text
        // before them shifts which characters get coloured, resized and clickable, so all six
        // setSpan ranges must be recounted together.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 212, 218, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 219, 225, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //设置字体大小 true表示前面的字体大小单位为dip
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 212, 218, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 219, 225, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The "title" and "url" keys are the extras WebViewActivity reads to set its header and
        // load the page. Overriding updateDrawState hides the default link underline.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle=new Bundle();
                bundle.putString("title","用户协议");
                bundle.putString("url","https://api.transitcard.example/cardapp/RegisterProtocol/#/");
                gotoActivity(bundle,WebViewActivity.class);

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 212, 218, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);



        //设置点击事件
        spannableString.setSpan(new ClickableSpan() {


            @Override
            public void onClick(View widget) {
                Bundle bundle=new Bundle();
                bundle.putString("title","隐私协议");
                bundle.putString("url","https://api.transitcard.example/cardapp/PrivacyPolicy/#/");
                gotoActivity(bundle,WebViewActivity.class);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 219, 225,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);



        tips.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
        // ClickableSpan receives taps only through a movement method like this one. Without it the
        // spans would be drawn but do nothing.
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        tips.setText(spannableString);
        //获取当前屏幕
        Display d = getWindowManager().getDefaultDisplay();
        // The width is applied after show() to the dialog's own window. For example, a
        // 1080-pixel-wide display gives 864.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(layoutParams);

        // Nothing is saved on exit, so the dialog appears again on the next launch.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Both keys are written together. Saving the current versionCode is what lets the
                // check in onCreate pass until the installed version changes.
                SPUtils.put("isAgree", true);
                SPUtils.put("edition", StringUtils.getPackageInfo(SampleApplicationLike.mContext).versionCode);

                gotoActivity(PandoraEntry.class);
                finish();
            }
        });
    }
}
