// Stand-in for the Weex SDK. It runs no JS: render() keeps the bundle it is handed and gives the
// listener a plain view that names the page, so the Java side of a Weex page works.
package com.taobao.weex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger ids = new AtomicInteger();
    private final Context mContext;
    private final String mInstanceId = String.valueOf(ids.incrementAndGet());
    private RenderContainer mRenderContainer;
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private String mTemplate;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The JS bundle that the page handed to the renderer. */
    public String getTemplate() {
        return mTemplate;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * The Weex SDK runs the bundle in its JS engine and builds the views it describes. This stub
     * only stores the template and hands the listener a TextView showing the bundle URL, or the
     * page name when options has no bundleUrl.
     */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        mTemplate = template;
        Object url = options == null ? null : options.get("bundleUrl");
        mBundleUrl = url == null ? pageName : String.valueOf(url);
        if (mRenderListener == null) {
            return;
        }
        if (template == null || template.isEmpty()) {
            mRenderListener.onException(this, "wx_render_err", "template is empty: " + mBundleUrl);
            return;
        }
        TextView page = new TextView(mContext);
        page.setText(mBundleUrl);
        View root = page;
        if (mRenderContainer != null) {
            mRenderContainer.addView(page);
            root = mRenderContainer;
        }
        mRenderListener.onViewCreated(this, root);
        mRenderListener.onRenderSuccess(this, 0, 0);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        mRenderListener = null;
    }
}
