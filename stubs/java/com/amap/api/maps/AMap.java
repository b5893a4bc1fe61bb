// Stand-in for the AMap 3D map controller (not served): keeps the markers, the camera zoom and the
// location settings; markers and their info windows show on the MapView.
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private float zoom = 10;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        view.addPin(marker);
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /**
     * Only records the flag; this stub draws no map, so no user position appears.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only keeps the zoom level, and no view changes.
     */
    public void moveCamera(CameraUpdate update) {
        zoom = update.zoom;
    }

    public void showInfoWindow(Marker marker) {
        view.showInfoWindow(marker);
    }

    void infoWindowClicked(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
