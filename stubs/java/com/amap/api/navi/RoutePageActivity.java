// Stand-in for the AMap route-planning page (not served): shows the route it was asked for.
package com.amap.api.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class RoutePageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView route = new TextView(this);
        route.setPadding(32, 32, 32, 32);
        // Missing extras show as null names and 0 coordinates; no route is computed or drawn in
        // this stub.
        route.setText(intent.getStringExtra("naviType") + ": "
                + intent.getStringExtra("startName") + " (" + intent.getDoubleExtra("startLatitude", 0) + ", "
                + intent.getDoubleExtra("startLongitude", 0) + ") → "
                + intent.getStringExtra("endName") + " (" + intent.getDoubleExtra("endLatitude", 0) + ", "
                + intent.getDoubleExtra("endLongitude", 0) + ")");
        setContentView(route);
    }
}
