/*
 * Hosts a Weex page whose JS bundle is read from an asset file. Subclasses call the three-argument
 * onCreate with the asset path and an activity; it inflates a layout with a container and renders
 * the bundle into a new WXSDKInstance. The activity acts as the render listener, so the root view
 * the SDK creates is added to the container. Lifecycle events are forwarded to the instance, and
 * each resume after the first re-renders the page unless its path is on the excluded list.
 */
package com.aldatra.weex.views;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.aldatra.weex.module.R;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于继承的基类
 */
public abstract class JyAbsWxActivity extends AppCompatActivity implements IWXRenderListener {

    WXSDKInstance mWXSDKInstance;
    private ViewGroup mContainer;
    private String mJsPath;
    Activity subActivity;


    /**
     * Use this instead of the standard onCreate, since it sets mJsPath and subActivity, which
     * render and refreshFilter read; subActivity must not be null because the posted render step
     * uses its window and assets.
     */
    protected void onCreate(Bundle savedInstanceState,String jsPath,Activity activity) {
        super.onCreate(savedInstanceState);
        this.subActivity = activity;
        this.mJsPath = jsPath;
        setContentView(R.layout.activity_nfc);
        mContainer = (ViewGroup) findViewById(R.id.container);
        render();
    }

    private void render() {
        // On a re-render, the previous instance is destroyed and its views removed before a new
        // instance replaces it.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
            mContainer.removeAllViews();
        }
        mWXSDKInstance = new WXSDKInstance(this);
        RenderContainer renderContainer = new RenderContainer(this);
        mWXSDKInstance.setRenderContainer(renderContainer);
        mWXSDKInstance.registerRenderListener(this);
        // Posting to the container defers the render until after the current UI message, when the
        // container is attached.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = subActivity;

                Rect outRect1 = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);

                Map<String, Object> options = new HashMap<>();
                Map<String, Object> params = new HashMap<>();
                params.put("platform", "Android");
                options.put("params", params);
                // bundleUrl is the asset path itself, and the script text is read from
                // subActivity's assets by WXFileUtils.loadAsset.
                options.put("bundleUrl", mJsPath);

                // APPEND_ASYNC rendering reports back through this activity's onViewCreated and
                // onException.
                mWXSDKInstance.render("WXSample", WXFileUtils.loadAsset(mJsPath, subActivity), options, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });
    }

    @Override
    public void onViewCreated(WXSDKInstance wxsdkInstance, View view) {
        // Adds the root view only when it has no parent, so a repeated callback with the same view
        // does not make addView throw.
        if (view.getParent() == null) {
            mContainer.addView(view);
        }
        mContainer.requestLayout();
        mContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance wxsdkInstance, String errCode, String msg) {
        // Render errors are only printed.
        System.out.println("errCode:"+errCode);
        System.out.println("msg:"+msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
        Log.e("测试一下路径", "--AAA--");

      // On the first resume after onCreate isCreate is still true, so onCreate's render is not
      // repeated; every later resume builds a new instance unless the path is filtered.
      if (refreshFilter()){
          render();
      }
        isCreate = false;
    }

    /**
     * True from construction until the end of the first onResume.
     */
    boolean isCreate = true;

    //可添加对不需要刷新的页面进行过滤的方法
    private boolean refreshFilter() {
        // Pages whose path ends in any of these four names are never re-rendered on resume.
        if (isCreate ||mJsPath.endsWith("cardRecharge.js")||mJsPath.endsWith("weex/js/xtcAddCard.js")||
                mJsPath.endsWith("weex/js/xtcRecharge.js")
                ||mJsPath.endsWith("xtcOpencardResult.js")){
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a subclass that never called the three-argument onCreate, in which
        // case no instance exists.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }



}
