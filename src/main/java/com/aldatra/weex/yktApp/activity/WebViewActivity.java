/*
 * Displays the page named by the launching Intent's "title" and "url" extras in a WebView added to
 * a LinearLayout, with a progress bar that tracks loading. The WebView exists only when extras
 * were supplied. Once it is built, isfarst becomes false so onResume can enable JavaScript; onStop
 * disables JavaScript and onDestroy tears the view down.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.aldatra.weex.yktApp.R;

import com.aldatra.weex.yktApp.Application.SampleApplicationLike;

public class WebViewActivity  extends BaseActivity {
    ProgressBar mBar;//进度条
    WebView mWebView;//webview
    LinearLayout mLin;
    /**
     * Stays true until InItWebView runs, so onResume does not touch a null mWebView when the
     * Intent carried no extras.
     */
    private  boolean isfarst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        initBase();
        mBar=findViewById(R.id.act_webview_progressBar);
        mLin=findViewById(R.id.act_webview_lin);
        mLeftBt.setVisibility(View.VISIBLE);
        mLeftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
            // Without extras, no title is set and no WebView is created, which is why the later
            // lifecycle methods check first.
            if(getIntent().getExtras()!=null){
                Bundle mBundle=getIntent().getExtras();
                mTitle.setText(mBundle.getString("title"));
                InItWebView(mBundle.getString("url"));
            }
    }

    //初始化webview
    private void InItWebView(String url){
        // Built in code with the application context and added to mLin, rather than inflated from
        // the layout.
        mWebView= new WebView(SampleApplicationLike.mContext);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);//设定支持viewport
        webSettings.setLoadWithOverviewMode(true);
        mLin.addView(mWebView);
        mWebView.loadUrl(url);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again with that progress, so
                // a new load reshows it.
                if (newProgress == 100) {
                    mBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    mBar.setProgress(newProgress);//设置进度值
                }
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(title.equals("网页无法打开")){

                }
            }
        });
        isfarst=false;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so JavaScript is enabled here after loadUrl has already
        // been called.
        if(!isfarst){
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // 未传入参数时不会创建webview
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is released and the field cleared after destroy, so no later callback can reach
        // it.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView=null;
        }
    }
}
