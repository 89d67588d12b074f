// Stand-in for the AMap location SDK (no registry serves it): a device; the fix is Android's own.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

    private final Context mContext;
    private AMapLocationListener mListener;

    private LocationManagerProxy(Context context) {
        mContext = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Delivers Android's last known network location once, on the main thread, or nothing when
     * there is none.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (fix != null && mListener != null) {
                    mListener.onLocationChanged(new AMapLocation(fix));
                }
            }
        });
    }

    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void destory() {
        mListener = null;
    }
}
