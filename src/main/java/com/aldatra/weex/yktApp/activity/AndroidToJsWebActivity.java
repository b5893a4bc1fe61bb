/*
 * Hosts a WebView that loads the H5 page named by R.string.h5_dev_server and links it with native
 * code in both directions. Pages call into Java through the "hcykt" bridge object, whose hcyktPay
 * opens HctPayActivity. The close button calls the page's paymentResults function and logs the
 * value it returns. The WebView is built in code inside ll_web and is torn down in onDestroy.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.aldatra.weex.yktApp.R;

public class AndroidToJsWebActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_androidtojsweb);

        // Pressing close does not finish this screen; it only runs the script call.
        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentResults();  //无参数
            }
        });


        // The WebView is created in code rather than from XML, so it can be removed from ll_web
        // and destroyed in onDestroy.
        ll_web = findViewById(R.id.ll_web);
        // 创建webView对象，并添加到布局中
        myWebView = new WebView(this);
        ll_web.addView(myWebView);

        // 清除缓存
        myWebView.clearCache(true);

        myWebView.getSettings().setJavaScriptEnabled(true);// 必须支持JS
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //允许使用DomStorage， 默认false
        //为了支持localStorage和sessionStorage，需要使用这个开启支持。需要注意的是，只有在WebView初始化的时候才能够设置这个属性。
        myWebView.getSettings().setDomStorageEnabled(true);
        // File access is enabled together with JavaScript and DOM storage, and all three are set
        // before the first load.
        myWebView.getSettings().setAllowFileAccess(true);


        //为android起一个别名  hcykt  js调用时也要写上
        myWebView.addJavascriptInterface(
                new JavaScriptinterface(AndroidToJsWebActivity.this), "hcykt");


        //加载页面（H5 开发服务器地址见 R.string.h5_dev_server）
        myWebView.loadUrl(getString(R.string.h5_dev_server));


    }


    /*
     * js调用的方法
     * */
    class JavaScriptinterface {
        Context context;

        /**
         * The stored context is never read; navigation goes through the outer activity's
         * gotoActivity.
         */
        public JavaScriptinterface(Context c) {
            context = c;
        }

        /**
         * Only methods carrying this annotation are callable from page script; the JSON argument
         * is logged and not parsed.
         */
        @JavascriptInterface
        public void hcyktPay(String json) {
            Log.e("测试返回结果", json);

            gotoActivity(com.aldatra.weex.yktApp.activity.HctPayActivity.class);
        }
    }


    //调用js的paymentResults方法
    private void paymentResults() {
        // The returned value is the script result as a JSON-encoded string, delivered to the
        // callback on the UI thread.
        myWebView.evaluateJavascript("javascript:paymentResults()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.e("哈哈哈", value);
            }
        });
    }


    private WebView myWebView;
    private LinearLayout ll_web;


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view is detached from its parent before destroy, and the field is cleared so nothing
        // later uses a destroyed WebView.
        ll_web.removeAllViews();
        //  清空 Webview 占用的资源
        myWebView.destroy();
        myWebView = null;

    }
}
