// Stand-in for the AMap navigation component (not served): showRouteActivity opens the route page
// (RoutePageActivity) with the route asked: start and end names and coordinates, and the mode.
// No route is computed, so the callback hears nothing.
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.model.Poi;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Intent intent = new Intent(context, RoutePageActivity.class);
        put(intent, "start", params.start);
        put(intent, "end", params.end);
        // Waypoints are dropped here. The SDK plans the route through them.
        intent.putExtra("naviType", params.naviType.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void put(Intent intent, String key, Poi poi) {
        intent.putExtra(key + "Name", poi.getName());
        intent.putExtra(key + "Latitude", poi.getCoordinate().latitude);
        intent.putExtra(key + "Longitude", poi.getCoordinate().longitude);
    }
}
