/*
 * Shows the detail page of one lost-and-found item by rendering the bundled Weex script
 * lostFoundDetail.js. The "result" intent extra, which the list screen fills with the item
 * serialized as JSON, is passed to the script inside options under params. Rendering is posted to
 * the container view so it runs on a later pass of the main thread, after onCreate returns. When
 * Weex creates its root view, onViewCreated makes that view the whole content of the activity.
 */
package com.aldatra.weex.yktApp.activity;

import android.graphics.Rect;
import android.os.Bundle;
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

public class LostFooundDetailActivity extends JyAbsWxActivity{

    private ViewGroup mContainer;
    WXSDKInstance mWXSDKInstance;

    private final String mJSPath = "weex/js/lostFoundDetail.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath,this);
        // Registers this activity with NavigatorActivityManager under the key
        // "LostFooundDetailActivity".
        NavigatorActivityManager.addActivity("LostFooundDetailActivity", this);

        String result = getIntent().getStringExtra("result");

        // The field starts as null, so this block runs once for each activity object.
        if (mWXSDKInstance == null) {
            mWXSDKInstance = new WXSDKInstance(this);
            mWXSDKInstance.registerRenderListener(this);
            mContainer = (ViewGroup) findViewById(R.id.container);
            // Posting defers the render until the main thread has finished the current onCreate
            // work.
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    Rect outRect = new Rect();
                    LostFooundDetailActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    Map<String, Object> options = new HashMap<String, Object>();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("platform", "Android");
                    // The raw JSON string is passed through unchanged; it is null when the intent
                    // carries no "result" extra.
                    params.put("result",result);
                    options.put("params", params);
                    options.put("bundleUrl", mJSPath);
                    // The script text is read from the app assets and given to render as the page
                    // source, while bundleUrl keeps the same path.
                    String htmlParamsJson = WXFileUtils.loadAsset(mJSPath, LostFooundDetailActivity.this);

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
        // Replaces the current content view, including the container, with the root view built by
        // Weex.
        setContentView(view);
    }


}
