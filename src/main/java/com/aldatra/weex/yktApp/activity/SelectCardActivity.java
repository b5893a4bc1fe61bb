/*
 * Turns a device-type extra into a launch of MobileTrafficCardActivity, passing a "mobile" extra
 * that names the card variant, then closes itself so it never stays on the back stack. For phones
 * the variant comes from the device brand, with several brands folded into the Huawei variant. Any
 * case that cannot be served shows a short toast and closes without launching anything.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Build;
import android.os.Bundle;

import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import io.dcloud.uniplugin.activity.MobileTrafficCardActivity;

public class SelectCardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The route's metaData extra (AppNavigatorModule.openNativePage) selects the route: "mobile"
        // maps the phone brand, the three watch values go straight to MobileTrafficCardActivity,
        // and a missing or other value ends this screen as an unsupported phone does.
        String deviceType = getIntent().getStringExtra("metaData");
        if ("mobile".equals(deviceType)){
            // 手机卡
            MobilePhoneCard();
        }else if ("OppoWatch".equals(deviceType)){
            // oppo
            Bundle bundle = new Bundle();
            // Watch values are passed on unchanged, except HuaweiWatch, which is sent as HwMotion.
            bundle.putString("mobile","OppoWatch");
            gotoActivity(bundle, MobileTrafficCardActivity.class);
            finish();
        }else if ("HuaweiWatch".equals(deviceType)){
            // 华为
            Bundle bundle = new Bundle();
            bundle.putString("mobile","HwMotion");
            gotoActivity(bundle, MobileTrafficCardActivity.class);
            finish();
        }else if ("HuaweiChildrenWatch".equals(deviceType)){
            // 华为儿童手表
            Bundle bundle = new Bundle();
            bundle.putString("mobile","HuaweiChildrenWatch");
            gotoActivity(bundle, MobileTrafficCardActivity.class);
            finish();
        }else {
            ToastUtils.showShort("当前手机不支持该功能");
            finish();
        }

    }

    /**
     * Matches Build.BRAND exactly and case-sensitively. HUAWEI, Hinova, HONOR and TDTech all send
     * HUAWEI, while OPPO and vivo send their own name. A brand reported as "honor" or "Vivo"
     * therefore falls to the default branch. Each branch sets one extra, launches and finishes.
     */
    private void MobilePhoneCard() {
        Bundle bundle = new Bundle();
        String model = android.os.Build.BRAND;  //手机品牌
        LogUtils.e("手机型号==", model);
        // An empty brand gets its own toast here rather than the default branch's message.
        if (!StringUtils.isEmpty(model)) {
            switch (model) {
                case "HUAWEI":
                    bundle.clear();
                    bundle.putString("mobile","HUAWEI");
                    gotoActivity(bundle, MobileTrafficCardActivity.class);
                    finish();
                    break;
                case "Hinova":  //按华为处理
                    bundle.clear();
                    bundle.putString("mobile","HUAWEI");
                    gotoActivity(bundle, MobileTrafficCardActivity.class);
                    finish();
                    break;
                case "HONOR":   //按华为处理
                    bundle.clear();
                    bundle.putString("mobile","HUAWEI");
                    gotoActivity(bundle, MobileTrafficCardActivity.class);
                    finish();
                    break;
                case "OPPO":
                    bundle.clear();
                    bundle.putString("mobile","OPPO");
                    gotoActivity(bundle, MobileTrafficCardActivity.class);
                    finish();
                    break;
                case "vivo":
                    bundle.clear();
                    bundle.putString("mobile","vivo");
                    gotoActivity(bundle, MobileTrafficCardActivity.class);
                    finish();
                    break;
                case "TDTech":  //按华为处理
                    bundle.clear();
                    bundle.putString("mobile","HUAWEI");
                    gotoActivity(bundle, MobileTrafficCardActivity.class);
                    finish();
                    break;
                default:
                    ToastUtils.showShort("当前手机不支持该功能");
                    finish();
                    break;
            }
        } else {
            ToastUtils.showShort("无法获取到当前手机型号,设备暂不支持");
            finish();
        }


    }

}
