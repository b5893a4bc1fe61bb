/*
 * Hosts a web page in an AgentWeb-based screen. The page address and the header title come from
 * the launching intent's webPath and title extras. The header's three buttons step back through
 * page history, close the screen, or rebuild it. Links whose address starts with "app" are not
 * loaded: they post an EventbusBean naming WXPageActivity on the default EventBus and close the
 * screen, so other screens can react.
 */
package com.aldatra.weex.yktApp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.just.library.BaseAgentWebActivity;

import com.aldatra.weex.yktApp.bean.EventbusBean;

import org.greenrobot.eventbus.EventBus;



public class WebViewActivity extends BaseAgentWebActivity implements View.OnClickListener {
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webpath);
        mAgentWeb.getAgentWebSettings();
        findViewById(R.id.ll_right).setOnClickListener(this);
        findViewById(R.id.ll_close).setOnClickListener(this);
        findViewById(R.id.ll_black).setOnClickListener(this);
        tv_title =  findViewById(R.id.tv_title);
        // Extras must be present, since getExtras() is used without a check; a missing title extra
        // gives null, which the TextView shows as empty.
        Bundle bundle = this.getIntent().getExtras();
        String title = bundle.getString("title");
        tv_title.setText(title);
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // For this one app address the base page-finished handling is skipped; every other
                // address goes through it.
                if (url.equals("app://sampleapp/XtcEntranceActivity")) {
                    return;
                } else {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.trim().startsWith("app")) {
                    // app链接：通知并关闭界面
                    EventBus.getDefault().post(new EventbusBean("WXPageActivity", "", ""));
                    finish();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
    }


    @Override
    protected ViewGroup getAgentWebParent() {
        return findViewById(R.id.container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the agent first, which returns true when it consumed the key; only
        // otherwise does the activity's own key handling run.
        if (mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected int getIndicatorColor() {
        return Color.parseColor("#b6423b");
    }

    @Override
    protected String getUrl() {
        return getIntent().getExtras().getString("webPath");
    }

    @Override
    protected int getIndicatorHeight() {
        return 3;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_black) {
            // Goes back one page while history exists, and closes the screen only when back()
            // reports nothing to go back to. With no agent, nothing happens.
            if (mAgentWeb != null && !mAgentWeb.back()){
                finish();
            }
        } else if (id == R.id.ll_close) {
            finish();
        } else if (id == R.id.ll_right) {
            // recreate() rebuilds the activity from the same intent, so the page loads again from
            // webPath.
            recreate();
        }
    }
}
