/*
 * Shows service points, passed in as a JSON array under the "metaData" extra, as markers on an
 * AMap map, and opens driving route planning to a point when its info window is tapped. onCreate
 * parses the list and tags each marker with its list index. The info-window listener uses that
 * index to set currentItem, shows a progress dialog and starts a one-shot location request. The
 * location callback dismisses the dialog and, when the fix has error code 0, opens the route page
 * from the current position to currentItem. The activity forwards its lifecycle calls to the map
 * view.
 */
package com.aldatra.weex.yktApp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.model.NetPointModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NearNetPointActivity extends AppCompatActivity implements View.OnClickListener {
    MapView mMapView = null;
    AMap aMap;
    ProgressDialog progressDialog;
    /**
     * If parsing throws, this initial empty list is kept and onCreate adds no markers.
     */
    private List<NetPointModel> netPointModelList = new ArrayList<>();//网点列表
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The dialog is dismissed before the error check, so a failed fix also clears it. A
            // null or failed result then returns without opening navigation.
            dismissProgressDialog();
            if (amapLocation == null || amapLocation.getErrorCode() != 0) {
                return;
            }
            Poi st = new Poi("我的位置", new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), "");
            // Coordinates arrive as strings and are parsed here; a non-numeric value throws
            // NumberFormatException inside the callback.
            double lon = Double.parseDouble(currentItem.getLongitude());
            double lat = Double.parseDouble(currentItem.getLatitude());
            LogUtils.log("测试位置", "lat==" + lon + "--lon==" + lat);
            Poi en = new Poi(currentItem.getNetname(), new LatLng(lon, lat), "");

            // No waypoints are passed (null), and the callback given here ignores every navigation
            // event.
            AmapNaviPage.getInstance().showRouteActivity(NearNetPointActivity.this, new AmapNaviParams(st, null, en, AmapNaviType.DRIVER), naviInfoCallback);

        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Set by the info-window listener from the index stored on the marker, and read by the
     * location callback.
     */
    NetPointModel currentItem;
    AMap.OnInfoWindowClickListener windowClicklistener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            showProgressDialog();
            //初始化定位
            mLocationClient = new AMapLocationClient(getApplicationContext());
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //只是获取一次定位信息
            mLocationOption.setOnceLocation(true);
            // With once-location on, these settings ask for the newest fix and keep the cache out
            // of the result.
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setLocationCacheEnable(false);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
            // The marker object is the Integer index set in onCreate, so this maps the tapped
            // marker back to its list entry.
            currentItem = netPointModelList.get((int) marker.getObject());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_point);
        findViewById(R.id.back_lay).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, and the point list arrives as a JSON string under
        // "metaData".
        String metaData = extras.getString("metaData");
        try {
            netPointModelList = JSON.parseArray(metaData,
                    NetPointModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView needs onCreate with the saved state before getMap is used; its other
        // lifecycle calls are forwarded in the overrides below.
        mMapView.onCreate(savedInstanceState);
        // 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        // 初始化地图控制器对象
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // LOCATION_TYPE_LOCATE locates once and moves the view to the user's position.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        for (int i = 0; i < netPointModelList.size(); i++) {
            NetPointModel netPointModel = netPointModelList.get(i);
            MarkerOptions markerOptions = getMarkerOptions(netPointModel);
            // Index i is stored on the marker so the click listener can find the item in
            // netPointModelList. This relies on the list not being replaced after this loop.
            aMap.addMarker(markerOptions).setObject(i);
        }
        aMap.setOnInfoWindowClickListener(windowClicklistener);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The location client exists only after an info window has been tapped, hence the null
        // check.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationOption = null;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private MarkerOptions getMarkerOptions(NetPointModel on) {
        double lon = Double.parseDouble(on.getLongitude());
        double lat = Double.parseDouble(on.getLatitude());
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(lon, lat))
                .title(on.getNetname())
                .snippet(getSnippet(on))
                .setFlat(true);
        return options;
    }

    /**
     * Builds the info-window text from address, services and hours. In the hours string, "$$"
     * becomes a line break and "@@" becomes nine tabs; for example "8:00$$9:00" gives "8:00", a
     * newline, then "9:00".
     */
    private String getSnippet(NetPointModel on) {
        return "\n" +
                "网点地址: " + on.getNetaddr() +
                "\n" +
                "受理业务: " + on.getHandlebiz() +
                "\n" +
                "受理时间: " +
                on.getWorktime()
                        .replaceAll("\\$\\$", "\n")
                        .replaceAll("@@", "\t\t\t\t\t\t\t\t\t") +
                "\n\n(点击可导航)\n";
    }

    private void showProgressDialog() {
        // Created lazily and reused while shown. dismissProgressDialog sets it to null, so the
        // next tap builds a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.updateDialog);
            progressDialog.setMessage("正在获取当前位置");
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Every callback is empty, so the route page runs without the activity reacting to its events.
     */
    INaviInfoCallback naviInfoCallback = new INaviInfoCallback() {
        @Override
        public void onInitNaviFailure() {
        }

        @Override
        public void onGetNavigationText(String s) {
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        }

        @Override
        public void onArriveDestination(boolean b) {

        }

        @Override
        public void onStartNavi(int i) {
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {

        }

        @Override
        public void onCalculateRouteFailure(int i) {

        }

        @Override
        public void onReCalculateRoute(int i) {

        }

        @Override
        public void onExitPage(int i) {

        }

        @Override
        public void onStopSpeaking() {
        }
    };
}
