// Stand-in for the AMap 3D map view (not served): no tiles; it holds the map's markers, one pin
// each (tapping a pin shows that marker's info window), and the info window, whose tap goes to
// the map's OnInfoWindowClickListener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private final LinearLayout pins;
    private final TextView infoWindow;
    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        pins = new LinearLayout(context);
        pins.setOrientation(LinearLayout.VERTICAL);
        addView(pins, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        infoWindow = new TextView(context);
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setTextColor(Color.BLACK);
        infoWindow.setPadding(24, 24, 24, 24);
        infoWindow.setVisibility(GONE);
        addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls do nothing in this stub, while the AMap MapView needs them forwarded
     * from its activity to create, pause and free the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    void addPin(final Marker marker) {
        TextView pin = new TextView(getContext());
        pin.setText("● " + marker.getTitle());
        pin.setTextColor(Color.rgb(0xC6, 0x28, 0x28));
        pin.setPadding(16, 16, 16, 16);
        pin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        pins.addView(pin);
    }

    void showInfoWindow(final Marker marker) {
        // Joins title and snippet with no separator, so a null snippet shows as the text null; the
        // default AMap info window puts the snippet on its own line under the title.
        infoWindow.setText(marker.getTitle() + marker.getSnippet());
        infoWindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.infoWindowClicked(marker);
            }
        });
        infoWindow.setVisibility(VISIBLE);
    }
}
