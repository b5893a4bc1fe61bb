/*
 * Renders the bundled Weex script weex/js/androidToWeex.js and passes it a params map built from
 * the launching intent. The "push" extra selects the page inside the script; "resultsDisplay" and
 * "mineNewsCardOrder" also forward a result string. The activity registers itself with
 * NavigatorActivityManager under a fixed key when created. Rendering is deferred with a post on
 * the container view.
 */
package com.aldatra.weex.yktApp.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;

import com.aldatra.weex.views.JyAbsWxActivity;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.module.NavigatorActivityManager;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;

public class AndroidToWeexActivity extends JyAbsWxActivity {

    private ViewGroup mContainer;
    WXSDKInstance mWXSDKInstance;
    private final String mJSPath = "weex/js/androidToWeex.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath, this);

        // Registered by name so other code using NavigatorActivityManager can find this instance.
        NavigatorActivityManager.addActivity("AndroidToWeexActivity", this);

        // For example, AlipayVerifyActivity sends "cardExamineStores", which adds no extra params.
        String push = getIntent().getStringExtra("push");

        LogUtils.log("走了吗", "1111111===" + push);

        // The field starts out null for each new activity, so a render is set up on every
        // onCreate.
        if (mWXSDKInstance == null) {
            mWXSDKInstance = new WXSDKInstance(this);
            mWXSDKInstance.registerRenderListener(this);
            mContainer = (ViewGroup) findViewById(R.id.container);

            // The post runs after the container is attached and laid out, and only then is the
            // render started.
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    Rect outRect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    HashMap<String, Object> options = new HashMap<>();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("platform", "Android");
                    params.put("push", push);

                    // A null push is mapped to "" because switching on a null String throws a
                    // NullPointerException.
                    switch (push == null ? "" : push) {
                        case "mineNewsCardOrder":
                        case "resultsDisplay":
                            // The two cases share a body and read different intent extras into the
                            // same "result" key.
                            if (push.equals("resultsDisplay")) {
                                params.put("result", getIntent().getStringExtra("msg"));
                            } else {
                                params.put("result", getIntent().getStringExtra("msgkey"));
                            }
                            break;
                        case "cardExamineStores":
                            break;
                    }


                    // The script sees the intent data under "params", with "platform" fixed to
                    // "Android".
                    options.put("params", params);
                    options.put("bundleUrl", mJSPath);

                    LogUtils.log("走了吗", "222222===" + push);

                    // The script source is read from assets and rendered asynchronously; the page
                    // name and bundleUrl both travel in options.
                    mWXSDKInstance.render("WXSample",
                            WXFileUtils.loadAsset(mJSPath, AndroidToWeexActivity.this),
                            options, null, WXRenderStrategy.APPEND_ASYNC);
                }

            });
        }
    }
}
