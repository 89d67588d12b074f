// Stand-in for the AMap location SDK (no registry serves it): a device; the fix is Android's own.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
