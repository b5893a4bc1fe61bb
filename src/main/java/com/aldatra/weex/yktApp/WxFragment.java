/*
 * Renders one local Weex JS bundle inside a fragment. newInstance stores the bundle path and an
 * NFC flag in the arguments. onCreateView reads them back, creates a WXSDKInstance, loads the
 * asset text and starts an asynchronous render. It returns an empty FrameLayout, which
 * onViewCreated fills with the rendered root view later. Resume, pause and destroy are forwarded
 * to the instance, so the page gets the fragment's lifecycle events.
 */
package com.aldatra.weex.yktApp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页各标签的 Weex 页面，渲染方式同 JyAbsWxActivity
 */
public class WxFragment extends Fragment implements IWXRenderListener {
    /**
     * Argument keys. NFC_OPEN is also the key under which the flag reaches the page's params.
     */
    private static final String JS_PATH = "jsPath";
    private static final String NFC_OPEN = "isNFCOpen";
    /**
     * Set in each onCreateView and null before it, which is why the lifecycle methods check for
     * null.
     */
    private WXSDKInstance mWXSDKInstance;
    private FrameLayout mContainer;

    /**
     * The arguments Bundle survives fragment recreation, so onCreateView reads the path and flag
     * from it, not from fields.
     */
    public static WxFragment newInstance(String jsPath, boolean isNFCOpen) {
        WxFragment fragment = new WxFragment();
        Bundle args = new Bundle();
        args.putString(JS_PATH, jsPath);
        args.putBoolean(NFC_OPEN, isNFCOpen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty holder, returned at once because the render finishes later; onViewCreated adds the
        // Weex view to it.
        mContainer = new FrameLayout(inflater.getContext());
        String jsPath = getArguments().getString(JS_PATH);
        mWXSDKInstance = new WXSDKInstance(getActivity());
        mWXSDKInstance.setRenderContainer(new RenderContainer(getActivity()));
        mWXSDKInstance.registerRenderListener(this);
        Map<String, Object> options = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "Android");
        // The page receives {platform: "Android", isNFCOpen: true or false} as its params option.
        params.put(NFC_OPEN, getArguments().getBoolean(NFC_OPEN));
        options.put("params", params);
        options.put("bundleUrl", jsPath);
        // jsPath is an asset path: loadAsset reads the bundle text from the APK assets, and
        // bundleUrl hands the same path to the page. getActivity() must not be null here, which
        // holds while the fragment is attached.
        mWXSDKInstance.render("WXSample", WXFileUtils.loadAsset(jsPath, getActivity()), options, null, WXRenderStrategy.APPEND_ASYNC);
        return mContainer;
    }

    /** 该页的 Weex 实例 */
    public WXSDKInstance getWXSDKInstance() {
        return mWXSDKInstance;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Adding a view that already has a parent would throw IllegalStateException, so such a
        // view is skipped.
        if (view.getParent() == null) {
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        System.out.println("errCode:" + errCode + " msg:" + msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) mWXSDKInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) mWXSDKInstance.onActivityPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes destruction on to the instance once the fragment itself is destroyed.
        if (mWXSDKInstance != null) mWXSDKInstance.onActivityDestroy();
    }
}
