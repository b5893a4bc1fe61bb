// Stand-in for the AMap marker options (not served).
package com.amap.api.maps.model;

public class MarkerOptions {
    /**
     * Position and flat are only stored; pins are listed in the order they were added, not placed
     * on a map.
     */
    LatLng position;
    String title;
    String snippet;
    boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
