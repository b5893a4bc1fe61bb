// Stand-in for AgentWeb's BaseAgentWebActivity (com.just.library, not served): after the content view
// is set, puts a WebView with a top progress line into getAgentWebParent() and loads getUrl().
package com.just.library;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class BaseAgentWebActivity extends AppCompatActivity {
    protected AgentWeb mAgentWeb;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        buildAgentWeb();
    }

    protected void buildAgentWeb() {
        ViewGroup parent = getAgentWebParent();
        if (parent == null) {
            return;
        }
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        final ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setProgressDrawable(new ColorDrawable(getIndicatorColor() == -1 ? 0xFF2483D9 : getIndicatorColor()));
        box.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, getIndicatorHeight())));
        // AgentWeb's default settings turn JavaScript on as the view is built, but this stub
        // leaves the plain WebView's defaults, with JavaScript off, until something calls
        // getAgentWebSettings.
        WebView webView = new WebView(this);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                bar.setProgress(newProgress);
                bar.setVisibility(newProgress >= 100 ? android.view.View.GONE : android.view.View.VISIBLE);
            }
        });
        box.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mAgentWeb = new AgentWeb(webView);
        String url = getUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    protected WebViewClient getWebViewClient() {
        return new WebViewClient();
    }

    protected ViewGroup getAgentWebParent() {
        return null;
    }

    protected int getIndicatorColor() {
        return -1;
    }

    protected int getIndicatorHeight() {
        return 2;
    }

    protected String getUrl() {
        return null;
    }

    @Override
    protected void onPause() {
        if (mAgentWeb != null) mAgentWeb.getWebView().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) mAgentWeb.getWebView().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) mAgentWeb.getWebView().destroy();
        super.onDestroy();
    }
}
