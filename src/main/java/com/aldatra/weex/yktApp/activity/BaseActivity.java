/*
 * Common base for the app's native screens. It offers an optional title-bar binder, activity
 * launch helpers, a single shared progress dialog and a destroyed flag. Subclasses call initBase
 * only when their layout has the standard title-bar ids. Screens show the progress dialog with
 * showDialog and close it with hideDialog.
 */
package com.aldatra.weex.yktApp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.aldatra.weex.yktApp.R;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {

    protected ProgressDialog mDialog;
    protected RelativeLayout mQj = null;
    protected TextView mTitle = null;
    protected LinearLayout mLeftBt = null;
    protected LinearLayout mRightBt = null;
    protected TextView mRightTv = null;
    protected ImageView mRightImg = null;
    protected ImageView mLetImg = null;
    /**
     * The map is created empty per activity for subclasses to fill; nothing here reads it.
     */
    protected HashMap<String, Object> request = new HashMap<>();
    /**
     * Set in onDestroy so async callbacks in subclasses can check whether the screen is gone.
     */
    protected boolean isDestroy = false;//页面销毁标识符



    /**
     * Must follow setContentView with a layout containing ll_left, since the click listener is set
     * on the result of that lookup without a null check.
     */
    protected void initBase() {
        mTitle = findViewById(R.id.tv_title);
        mLeftBt = findViewById(R.id.ll_left);
        mRightBt = findViewById(R.id.ll_right);
        mRightTv = findViewById(R.id.tv_right);
        mRightImg = findViewById(R.id.iv_rightimg);
        mLetImg = findViewById(R.id.iv_left);
        mQj = findViewById(R.id.rl_qj);


        mLeftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The status bar is set to white with dark icons so the icons stay readable on the light
        // bar.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();


    }


    public void gotoActivity(Class aClass) {
        Intent intent4Activity = new Intent(this, aClass);
        startActivity(intent4Activity);
    }

    /**
     * The bundle's entries are copied into the intent as extras.
     */
    public void gotoActivity(Bundle b, Class aClass) {
        Intent intent4Activity = new Intent(this, aClass);
        intent4Activity.putExtras(b);
        startActivity(intent4Activity);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    protected void hideDialog() {
        // Any exception thrown while dismissing is caught and ignored, and a null dialog is
        // skipped.
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    protected void showDialog(String message) {
        // Each call stores a new dialog in mDialog, so hideDialog only closes the most recent one.
        // The empty title gives a message-only dialog that back can cancel.
        mDialog = ProgressDialog.show(this, "", message);
        mDialog.setCancelable(true);
        mDialog.show();
    }
}
