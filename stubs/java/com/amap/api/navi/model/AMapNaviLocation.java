// Stand-in for a location fix during AMap navigation (not served).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
