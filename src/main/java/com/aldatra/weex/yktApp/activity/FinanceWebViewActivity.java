/*
 * Hosts a web page in a com.tencent.smtt WebView and lets that page open outside apps and pick
 * files from the device. onCreate reads the "webPath" and "title" extras, and InItWebView builds
 * and loads the view only when a path is given. MWebViewClient sends each navigation either to
 * another app or back into the same view. MWebChromeClient answers a page's file input by starting
 * a camera, video, gallery or file picker. The picker result returns through onActivityResult,
 * which hands the Uri to whichever of the two stored callbacks the page supplied and then clears
 * it, while onStop, onResume and onDestroy manage JavaScript and tear the view down.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.PhotoTool;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class FinanceWebViewActivity extends AppCompatActivity {
    /**
     * Set only in InItWebView, so it stays null when no "webPath" extra arrived; onStop and
     * onDestroy check for that.
     */
    WebView mWebView;
    ProgressBar mBar;
    /**
     * Request codes passed to PhotoTool and matched again in onActivityResult to choose how the
     * returned result is handled.
     */
    private static final int TAKE_PICTURE_CODE = 300;
    private static final int VIDEO_CODE = 320;
    private static final int SELECT_PHOTO_CODE = 330;
    private static final int SELECT_FILE_CODE = 340;

    /**
     * Single-Uri callback from openFileChooser; kept until a picker result arrives, then cleared
     * so the page is answered once.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Array callback from onShowFileChooser; when both callbacks are set, result handling serves
     * this one.
     */
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Target file Uri for the camera, set by takePhoto before launch and read back in the result,
     * because the camera writes the photo there rather than returning it in the Intent.
     */
    private Uri imageUri;

    /**
     * True until InItWebView has run, so onResume never touches mWebView before it exists.
     */
    private boolean isfarst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        mBar = (ProgressBar) findViewById(R.id.act_webview_progressBar);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing "webPath" extra leaves the screen with a title and a close button but no page.
        String URL =  getIntent().getStringExtra("webPath");

        String title =getIntent().getStringExtra("title");
        tv_title.setText(title);
        if (URL!=null) {
            InItWebView(URL);
        }
    }

    private void InItWebView(String URL) {
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setNeedInitialFocus(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        // Network images are held back while the page loads; onPageFinished lifts the block so
        // text appears first.
        settings.setBlockNetworkImage(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextZoom(100);
        mWebView.setWebViewClient(new MWebViewClient());
        mWebView.setWebChromeClient(new MWebChromeClient());
        mWebView.loadUrl(URL);
        isfarst = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns back on the JavaScript that onStop switched off, but only once the view has been
        // built.
        if (!isfarst){
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // Child views are removed before destroy, and the field is nulled so later lifecycle
            // calls skip it.
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
    private class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("走了这里吗333url==",url);
            // trim() lets a URL with leading spaces still match the prefix.
            if (url.trim().startsWith("tel")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("FinanceWebViewActivity", "no handler: " + url);
                }
            }else if (url.trim().startsWith("app")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("FinanceWebViewActivity", "no handler: " + url);
                }
            }else if(url.lastIndexOf("/") > url.lastIndexOf(":") && url.substring(url.lastIndexOf(":")+1,url.lastIndexOf("/")).equals("808")){

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.getSettings().setBlockNetworkImage(false);
        }

    }

    private class MWebChromeClient extends WebChromeClient {
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            LogUtils.log("测试参数url====","11111");
            uploadFile = uploadMsg;
            String[] contentTypes = acceptType.split(";");
            String type = contentTypes.length > 0 ? contentTypes[0] : "";
            if ("image/*".equals(type) && "camera".equals(capture)) {
                takePhoto();
            } else if ("video/*".equals(type)) {
                PhotoTool.recordVideo(FinanceWebViewActivity.this,VIDEO_CODE);
            } else if ("image/*".equals(type)) {
                PhotoTool.toAlbumSelectImage(FinanceWebViewActivity.this,SELECT_PHOTO_CODE);
            } else {
                PhotoTool.selectFile(FinanceWebViewActivity.this,SELECT_FILE_CODE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            LogUtils.log("测试参数url====","222222");
            uploadFiles = filePathCallback;
            // An empty accept list gives "", which falls through to the general file picker.
            String acceptType = fileChooserParams.getAcceptTypes().length > 0 ? fileChooserParams.getAcceptTypes()[0] : "";
            if ("image/*".equals(acceptType) && fileChooserParams.isCaptureEnabled()) {
                takePhoto();
            } else if ("video/*".equals(acceptType)) {
                PhotoTool.recordVideo(FinanceWebViewActivity.this,VIDEO_CODE);
            } else if ("image/*".equals(acceptType)) {
                PhotoTool.toAlbumSelectImage(FinanceWebViewActivity.this,SELECT_PHOTO_CODE);
            } else {
                PhotoTool.selectFile(FinanceWebViewActivity.this,SELECT_FILE_CODE);
            }
            return true;
        }
    }

    //拍照上传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.log("测试参数url====++",""+requestCode);
        // Camera results go through imageUri, while video, album and file results read the picked
        // Uri from the returned Intent.
        if (requestCode == TAKE_PICTURE_CODE) {
            if (uploadFile == null && uploadFiles == null) {
                return;
            }
            // On cancel the single-Uri callback receives null, otherwise the Uri that takePhoto
            // prepared.
            Uri result = resultCode != RESULT_OK ? null : imageUri;
            if (uploadFiles!= null) {
                onActivityResultAbove(requestCode, resultCode, data);
            } else if (uploadFile != null) {
                uploadFile.onReceiveValue(result);
                uploadFile = null;
            }
        }else if (requestCode == VIDEO_CODE||requestCode == SELECT_PHOTO_CODE||requestCode == SELECT_FILE_CODE){
            handleResult(data,resultCode);
        }

    }


    /**
     * 处理视频，图片，文件
     */
    private void handleResult(Intent data, int resultCode){
        // With no waiting callback there is nobody to answer, so the result is dropped.
        if (uploadFile == null && uploadFiles == null) {
            return;
        }
        // A null Intent or a non-OK result code gives a null Uri.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (uploadFiles != null) {
            // A cancel still answers the page, with an empty array here or Uri.EMPTY for the
            // single callback, and the callback is then cleared.
            if (resultCode == RESULT_OK) {
                uploadFiles.onReceiveValue(new Uri[]{result});
            } else {
                uploadFiles.onReceiveValue(new Uri[]{});
            }
            uploadFiles = null;
        } else if (uploadFile != null) {
            if (resultCode == RESULT_OK) {
                uploadFile.onReceiveValue(result);
            } else {
                uploadFile.onReceiveValue(Uri.EMPTY);
            }
            uploadFile = null;
        }
    }

    /**
     * Builds the camera result array: null on cancel, imageUri when no Intent comes back,
     * otherwise the Intent's data string over its clip data, with imageUri as the last fallback.
     */
    private void onActivityResultAbove(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE_CODE && uploadFiles != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    results = new Uri[]{imageUri};
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // Runs after the clip loop, so a non-null data string replaces any clip list
                    // with its single Uri.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                    if (results == null) {
                        results = new Uri[]{imageUri};
                    }
                }
            }
            uploadFiles.onReceiveValue(results);
            uploadFiles = null;
        }
    }


    //拍照
    private void takePhoto() {
        // The file sits in the external storage root, named from the current thread's time in
        // milliseconds.
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            imageUri = FileProvider.getUriForFile(FinanceWebViewActivity.this, getPackageName() + ".selector.provider", f);
        }
        PhotoTool.takePicture(this,imageUri,TAKE_PICTURE_CODE);
    }

}
