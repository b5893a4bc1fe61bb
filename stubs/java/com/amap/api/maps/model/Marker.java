// Stand-in for an AMap marker (not served): its options (position, title, snippet), the caller's object;
// showInfoWindow shows title and snippet on the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final MarkerOptions options;
    private final AMap map;
    private Object object;

    public Marker(MarkerOptions options, AMap map) {
        this.options = options;
        this.map = map;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
