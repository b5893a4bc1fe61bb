/*
 * Shows a web page whose title and address come from the title and url extras, building the
 * WebView in code and adding it to a layout container. A progress bar tracks loading and hides at
 * 100. JavaScript is switched on in onResume and off in onStop, so scripts run only while the
 * screen is in the foreground. onDestroy tears the WebView down.
 */
package io.dcloud.uniplugin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import io.dcloud.uniplugin.base.BaseActivity;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;

import uni.dcloud.io.uniplugin_module.R;

public class Web2ViewActivity extends BaseActivity {
    ProgressBar mBar;
    LinearLayout mLin;
    WebView mWebView;
    /**
     * Stays true until InItWebView finishes, so onResume touches mWebView only once it exists.
     */
    private boolean isfarst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview2);
        initBase();
        mLin = (LinearLayout) findViewById(R.id.act_webview_lin);
        mBar = (ProgressBar) findViewById(R.id.act_webview_progressBar);
        mLeftBt.setVisibility(View.VISIBLE);
        mLeftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // With no extras mWebView is never created, so onStop and onDestroy skip it.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            mTitle.setText(bundle.getString("title"));
            InItWebView(bundle.getString("url"));
        }
    }
    /**
     * 加载webview
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void InItWebView(String shareUrl) {
        //初始化
        mWebView = new WebView(SampleApplicationLike.mContext);
        // The view is built on the application context held by SampleApplicationLike, not on this
        // activity.
        WebSettings settings = mWebView.getSettings();
        //把宽高铺满屏幕
        settings.setUseWideViewPort(true);
        // With a wide viewport, overview mode zooms the page out so its full width fits the
        // screen.
        settings.setLoadWithOverviewMode(true);
        //把webview加载到布局里
        mLin.addView(mWebView);
        //加载网址
        mWebView.loadUrl(shareUrl);
        //不使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //注册接口
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 shows the bar again, so a new load after a finished one
                // brings it back.
                if (newProgress == 100) {
                    mBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    mBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (title.equals("网页无法打开")) { //网页打不开时暂不处理
                }
            }
        });
        isfarst = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again on each return after onStop, re-enabling
        // the JavaScript that onStop switched off.
        if (!isfarst) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(false);//切换的时候停止加载执行js代码
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            // destroy() releases the WebView; clearing the field afterwards makes the null checks
            // skip it from then on.
            mWebView.destroy();
            mWebView = null;
        }
    }
}
