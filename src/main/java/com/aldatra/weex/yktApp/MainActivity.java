/*
 * Hosts a two-tab shell. A home and a profile WxFragment are built once in onCreate and the home
 * one is added to frame_container; tab clicks then hide the current fragment and add or show the
 * other, so both keep their state. onCreate also registers for EventBus events and a
 * "checkUpdateVersion" broadcast, and both feed tongji, which dispatches on the bean type to
 * analytics, finishing, a delayed version check, the NFC settings screen or a tips dialog.
 * Location starts only after MainActivityPermissionsDispatcher confirms permissions, and a single
 * fix is written into DataModule's latitude and longitude strings. The EventBus and receiver
 * registrations made in onCreate are undone in onDestroy.
 */
package com.aldatra.weex.yktApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.update.UpdateHelper;
import com.aldatra.weex.yktApp.activity.BaseActivity;
import com.aldatra.weex.yktApp.model.EventBusBean;
import com.aldatra.weex.yktApp.module.DataModule;
import com.aldatra.weex.yktApp.module.NavigatorActivityManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always count as the first of a pair.
     */
    private long mLastBackClickTime = 0;
    /**
     * Weex bundle paths handed to WxFragment.newInstance for the home and profile tabs.
     */
    public static final String HOME = "weex/js/index.js";
    public static final String PROFILE = "weex/js/profile.js";


    private LinearLayout mHome;
    private LinearLayout mScan;
    private LinearLayout mProfile;
    private ImageView mHomeImage;
    private ImageView mProfileImage;
    private TextView mHomeLabel;
    private TextView mProfileLabel;
    private WxFragment mHomeFragment;
    private WxFragment mProfileFragment;
    /**
     * Fragment currently visible in frame_container. switchTab compares against it and hides it
     * before showing another, so it must always be the visible tab's fragment.
     */
    private Fragment mCurrentFragment;
    private FragmentTransaction mTransaction;
    private FragmentManager mManager;
    /**
     * True when this launch came from an NFC discovery intent. It is passed to both fragments when
     * they are created and is not updated afterwards.
     */
    boolean isNFCOpen;
    private FrameLayout mFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before setup so events posted during it reach tongji; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        IntentFilter checkUpdateFilter = new IntentFilter("checkUpdateVersion");
        // From API 33 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits "checkUpdateVersion" to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(checkUpdateReceiver, checkUpdateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(checkUpdateReceiver, checkUpdateFilter);
        }

        // Stores this instance in NavigatorActivityManager under the key "MainActivity".
        NavigatorActivityManager.addActivity("MainActivity", this);
        // Must come before initUI and initFragment, which look up views in this layout and add a
        // fragment to its frame_container.
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();

        // Any of the three NFC discovery actions counts as an NFC launch; a normal launcher intent
        // leaves this false.
        isNFCOpen = NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction());
        initUI();
        // Runs after isNFCOpen is set, because both fragments receive that flag when they are
        // created.
        initFragment();
        // Starts location at once only if all four permissions are already held; otherwise the
        // user's answer arrives in onRequestPermissionsResult.
        MainActivityPermissionsDispatcher.needsPermissionWithCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can start location once every permission is
        // granted.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * 定位
     */
    public AMapLocationClient mlocationClient;
    /**
     * Set by dinwei, so both stay null until the permissions have been granted.
     */
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Creates a new client on each call and asks for a single high-accuracy fix. The result
     * arrives in onLocationChanged because this activity is registered as the listener.
     */
    private void dinwei() {
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔
        mLocationOption.setInterval(60000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null callback argument is ignored without logging.
        if (null != amapLocation) {
            LogUtils.log("定位走了吗", amapLocation.toStr());
            // Error code 0 means success. Any other code is only logged, and DataModule keeps its
            // previous coordinates.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息

                // Stored as strings by concatenation, e.g. a latitude of 30.5 becomes "30.5".
                DataModule.mLatitude = amapLocation.getLatitude() + "";
                DataModule.mLongitude = amapLocation.getLongitude() + "";
                LogUtils.log("测试定位ZZ", "amapLocation.getLatitude()=" + amapLocation.getLatitude() + "amapLocation.getLongitude()" + amapLocation.getLongitude());
            } else {
                //定位失败,获取错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }


    /** JS 的 checkVersion 发出的广播：与 "updata" 事件走同一版本检查 */
    private final BroadcastReceiver checkUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses the "updata" branch of tongji, so this broadcast and the EventBus event
            // trigger the same delayed check.
            tongji(new EventBusBean("MainActivity", "updata", ""));
        }
    };

    /**
     * Always delivered on the main thread. Beans addressed to any class other than "MainActivity"
     * are ignored, as are types not listed below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tongji(EventBusBean bean) {
        if (bean.classname.equals("MainActivity")) {
            switch (bean.type) {
                case "tongji": //友盟统计点击
                    // bean.data is passed through as the analytics event id.
                    MobclickAgent.onEvent(MainActivity.this, bean.data);
                    break;
                case "finish": //finish
                    finish();
                    break;
                case "updata": //更新
                    // The Handler is created on the main thread, where tongji runs, and the
                    // version check starts 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String updateUrl = "http://updates.example:52001/gateway/weex/".concat("version.txt");
                            UpdateHelper.checkVersion(MainActivity.this, updateUrl, false);
                        }
                    }, 1000);

                    break;
                case "gotonfc": //nfc跳转
                    startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                    break;
                case "Toast":
                    // Type "1" shows only the message and the confirm button.
                    initTipsDialog(bean.data, "1");
                    break;
            }
        }
    }

    /**
     * Builds a centred, untitled dialog from dialog_choice at 85% of screen width. For example, a
     * 1080 px screen gives (int)(1080 × 0.85) = 918 px.
     */
    private void initTipsDialog(String msg, String type) {
        double dialogWidth = StringUtils.getScreenWidth(this);
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager());
        BaseDialog dialog = builder.setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) (dialogWidth * 0.85))
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView contentView = (TextView) viewHolder.getView(R.id.tv_context);
                        View viewLine = viewHolder.getView(R.id.v_line);
                        TextView closeView = (TextView) viewHolder.getView(R.id.tv_close);
                        contentView.setText(msg);
                        // "1" hides the separator and close button and "2" shows them; any other
                        // type leaves the layout's own visibility.
                        switch (type) {
                            case "1":
                                viewLine.setVisibility(View.GONE);
                                closeView.setVisibility(View.GONE);
                                break;
                            case "2":
                                viewLine.setVisibility(View.VISIBLE);
                                closeView.setVisibility(View.VISIBLE);
                                break;
                        }

                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        int id = view.getId();
                        switch (id) {
                            case R.id.tv_ascertain:
                                dialog.dismiss();
                                switch (type) {
                                    case "2":
                                        break;
                                }
                                break;
                            case R.id.tv_close:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }


    /**
     * Both fragments are created up front, but only home is added now; profile is added on its
     * first tab switch.
     */
    private void initFragment() {
        mHomeFragment = WxFragment.newInstance(HOME, isNFCOpen);
        mProfileFragment = WxFragment.newInstance(PROFILE, isNFCOpen);
        setDefaultFragment(mHomeFragment);
    }

    /**
     * Assumes frame_container is still empty. mCurrentFragment must be set here because switchTab
     * hides it.
     */
    private void setDefaultFragment(Fragment newFragment) {
        mManager = getSupportFragmentManager();
        mTransaction = mManager.beginTransaction();
        mTransaction.add(R.id.frame_container, newFragment).commit();
        mCurrentFragment = newFragment;
    }

    private boolean switchTab(Fragment fragment) {
        // Returns false when the fragment is already showing, so onClick skips a redundant
        // status-bar change.
        if (!(mCurrentFragment == fragment)) {
            mManager = getSupportFragmentManager();
            mTransaction = mManager.beginTransaction();
            // The first visit adds the fragment and later visits only show it, so hidden tabs keep
            // their views and state rather than being recreated.
            if (!fragment.isAdded()) {
                mTransaction.hide(mCurrentFragment).add(R.id.frame_container, fragment).commit();
            } else {
                mTransaction.hide(mCurrentFragment).show(fragment).commit();
            }
            mCurrentFragment = fragment;
            return true;
        } else
            return false;
    }


    private void initUI() {
        mFrame = (FrameLayout) findViewById(R.id.frame_container);
        mHome = (LinearLayout) findViewById(R.id.home);
        mProfile = (LinearLayout) findViewById(R.id.profile);
        mScan = (LinearLayout) findViewById(R.id.scan);

        mHomeImage = (ImageView) findViewById(R.id.home_image);
        mProfileImage = (ImageView) findViewById(R.id.profile_image);

        mHomeLabel = (TextView) findViewById(R.id.home_label);
        mProfileLabel = (TextView) findViewById(R.id.profile_label);

        mHome.setOnClickListener(this);
        mScan.setOnClickListener(this);
        mProfile.setOnClickListener(this);
        // Highlights home to match the fragment initFragment adds; the status bar is not adjusted
        // at this point.
        setCurrentIndex(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                if (switchTab(mHomeFragment)) {
                    resetStatusBar(0);
                }
                break;
            // Scan opens a separate activity and changes neither the tab highlight nor
            // mCurrentFragment.
            case R.id.scan:
                Intent intent = new Intent(MainActivity.this, ScanWxActivity.class);
                startActivity(intent);
                break;
            case R.id.profile:
                if (switchTab(mProfileFragment)) {
                    resetStatusBar(1);
                }
                break;
        }
    }

    /**
     * Index 0 highlights home and 1 highlights profile; any other value shows both tabs as normal.
     */
    public void setCurrentIndex(int index) {
        mHomeImage.setImageResource(index == 0 ? R.drawable.ico_home_selected : R.drawable.ico_home_normal);
        mHomeLabel.setTextColor(getResources().getColor(index == 0 ? R.color.tab_selected_textColor : R.color.tab_normal_textColor));
        mProfileImage.setImageResource(index == 1 ? R.drawable.ico_profile_selected : R.drawable.ico_profile_normal);
        mProfileLabel.setTextColor(getResources().getColor(index == 1 ? R.color.tab_selected_textColor : R.color.tab_normal_textColor));
    }

    /**
     * Profile (1) lays content out under a transparent status bar with no top padding. Home (0)
     * pads the frame by the status bar height and uses the dark primary colour. Below API 21 only
     * the tab highlight changes.
     */
    private void resetStatusBar(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (index == 1) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                mFrame.setPadding(0, 0, 0, 0);
            } else {
                // The fullscreen layout flags set for profile are not cleared on this branch, so
                // this padding is what keeps home content below the status bar.
                int statusBarHeight = getStatusBarHeight(this);
                mFrame.setPadding(0, statusBarHeight, 0, 0);
            }
            int color = index == 1 ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryDark);
            getWindow().setStatusBarColor(color);
        }
        setCurrentIndex(index);
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. If the resource is absent
        // the id is 0 and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at 10000 ms shows the toast; a second at 11500
        // ms (gap 1500) finishes, but one at 12500 ms (gap 2500) shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - mLastBackClickTime > 2000) {
            Toast.makeText(this, "再按一次退出一卡通", Toast.LENGTH_SHORT).show();
            mLastBackClickTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics session tracking, which onPause ends.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, which are unconditional, so each unregister
        // call matches one registration.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(checkUpdateReceiver);
    }


    /**
     * Called only by MainActivityPermissionsDispatcher, once all requested permissions are held.
     */
    protected void needsPermission() {
        dinwei();
    }

}
