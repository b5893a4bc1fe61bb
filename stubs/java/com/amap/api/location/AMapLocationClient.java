// Stand-in for the AMap location SDK (an outside service on top of the device's location): it gives
// the platform LocationManager's last known fix, or error 12 when the device has none, delivered
// on the main thread after startLocation returns.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Gives one result per call from the last known fix and ignores the interval and once-location
     * options; the AMap SDK takes a fresh fix and keeps reporting every interval unless
     * once-location is set.
     */
    public void startLocation() {
        if (listener == null) {
            return;
        }
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String[] providers = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                    ? new String[]{LocationManager.NETWORK_PROVIDER}
                    : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (last == null && manager != null) {
                    last = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        final AMapLocation result;
        if (last != null) {
            result = new AMapLocation(last);
        } else {
            result = new AMapLocation(LocationManager.GPS_PROVIDER);
            result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            result.setErrorInfo("no location");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        });
    }

    /**
     * Does nothing in this stub, since no updates follow the one posted result.
     */
    public void stopLocation() {
    }

    public void onDestroy() {
        listener = null;
    }
}
