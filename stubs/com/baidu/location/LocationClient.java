// Stand-in for the Baidu location SDK (no registry serves it): a device; the fix is Android's own.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private BDLocationListener mListener;
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListener = listener;
    }

    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Delivers one fix on the main thread: Android's last known network location with its city from
     * Android's geocoder, or nothing when there is none.
     */
    public void start() {
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted || mListener == null) {
                    return;
                }
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (fix != null) {
                    mListener.onReceiveLocation(
                            new BDLocation(BDLocation.TypeNetWorkLocation, fix.getLatitude(), fix.getLongitude(), address(fix)));
                }
            }
        });
    }

    /**
     * The geocoder's locality of the fix, such as "武汉市", or null when it gives no address.
     */
    private Address address(Location fix) {
        try {
            List<android.location.Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address address = new Address();
            address.city = found.get(0).getLocality();
            return address;
        } catch (IOException e) {
            return null;
        }
    }

    public void stop() {
        mStarted = false;
    }
}
