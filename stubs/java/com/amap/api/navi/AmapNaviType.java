// Stand-in for the AMap navigation modes (not served).
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE
}
