/*
 * Search screen for the lost-and-found list, rendered from the bundled Weex script lostSerch.js.
 * It follows the same steps as the detail screen: it registers with NavigatorActivityManager,
 * reads the "result" extra, posts a render that passes the extra under params, and swaps in the
 * Weex root view when it is created. The NavigatorActivityManager key it registers under is
 * "LostFooundDetailActivity", the same key the detail screen uses.
 */
package com.aldatra.weex.yktApp.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.aldatra.weex.views.JyAbsWxActivity;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.module.NavigatorActivityManager;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;

public class LostSerchActivity extends JyAbsWxActivity {

    private ViewGroup mContainer;
    WXSDKInstance mWXSDKInstance;

    private final String mJSPath = "weex/js/lostSerch.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath, this);
        Log.e("onCreate==","111");
        // This key is the same one the detail activity registers under.
        NavigatorActivityManager.addActivity("LostFooundDetailActivity", this);

        // Null when the starter adds no "result" extra; the value is passed to the script
        // unchanged.
        String result = getIntent().getStringExtra("result");

        if (mWXSDKInstance == null) {
            mWXSDKInstance = new WXSDKInstance(this);
            mWXSDKInstance.registerRenderListener(this);
            mContainer = (ViewGroup) findViewById(R.id.container);
            // The render is posted, so it runs on a later pass of the main thread, after onCreate
            // has finished.
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    Rect outRect = new Rect();
                    LostSerchActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    Map<String, Object> options = new HashMap<String, Object>();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("platform", "Android");
                    params.put("result", result);
                    options.put("params", params);
                    options.put("bundleUrl", mJSPath);
                    // The script source is read from the app assets and used as the page template,
                    // with bundleUrl set to the same path.
                    String htmlParamsJson = WXFileUtils.loadAsset(mJSPath, LostSerchActivity.this);

                    mWXSDKInstance.render("WXSample",
                            htmlParamsJson,
                            options,
                            null, WXRenderStrategy.APPEND_ASYNC

                    );

                }


            });
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The Weex root view replaces the whole current content, including the container.
        setContentView(view);
    }


}
