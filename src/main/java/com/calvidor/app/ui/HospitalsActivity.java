/*
 * Lists hospitals, sorted by distance from the device once a location fix is known. onCreate
 * starts a load and also starts AMap location updates. loadInBackground fetches the list and
 * converts all hospital coordinates in one AMapConvert batch. onLoadComplete works out distances
 * and sorts only if the latitude and longitude fields hold a fix. onLocationChanged stores the
 * fix, reloads, and stops updates. The location manager exists only between activate and
 * deactivate, and those calls follow onResume, onPause and the arrival of a fix.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.LatLng;
import com.calvidor.app.R;
import com.calvidor.app.api.AMapConvert;
import com.calvidor.app.logic.HospitalLogic;
import com.calvidor.app.model.AMapConvertResult;
import com.calvidor.app.model.Hospital;
import com.calvidor.app.model.LngLat;
import com.calvidor.app.model.Result;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.HospitalViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HospitalsActivity extends ListActivity<HospitalViewHolder, Hospital, Void, Result<ArrayList<Hospital>>>
        implements LocationSource, AMapLocationListener {

    private LocationManagerProxy mAMapLocationManager;

    /**
     * The device position; 0.0 on either axis means no fix yet, so a real coordinate of exactly
     * zero also counts as missing.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitals);
        setMode(PullToRefreshMode.PULL_FROM_START);
        onRefresh();

        // The listener argument is never used, so null is passed.
        activate(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Location updates stopped in onPause start again until a usable fix has arrived.
        if (latitude == 0.0 || longitude == 0.0) {
            activate(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        deactivate();
    }

    @Override
    public HospitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_hospitals_list_item, parent, false);
        return new HospitalViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(HospitalViewHolder holder, int position) {
        final Hospital data = getItem(position);
        holder.bind(data);
    }

    @Override
    public Result<ArrayList<Hospital>> loadInBackground() throws Exception {

        //1. 纠正经纬度
        Result<ArrayList<Hospital>> result = HospitalLogic.getHospitalList();
        // A null, failed or empty result is returned unchanged, and onLoadComplete handles it.
        if (result != null && result.getData() != null && result.getData().size() > 0) {
            ArrayList<Hospital> hospitals = result.getData();

            // These local arrays shadow the fields with the same names; inside this method
            // longitude and latitude mean hospital coordinates, not the device position.
            double[] longitude = new double[hospitals.size()];
            double[] latitude = new double[hospitals.size()];

            for (int i = 0; i < hospitals.size(); i++) {
                longitude[i] = hospitals.get(i).getLongitude();
                latitude[i] = hospitals.get(i).getLatitude();
            }

            // The conversion runs as one batch request, and its points are matched back to
            // hospitals by index.
            AMapConvertResult aMapConvertResult = AMapConvert.convert(longitude, latitude);
            // If the conversion fails, the hospitals keep the coordinates the server sent.
            if (aMapConvertResult != null && aMapConvertResult.getStatus().equals("1") && aMapConvertResult.getLngLats().size() != 0) {
                for (int i = 0; i < hospitals.size(); i++) {
                    LngLat lngLat = aMapConvertResult.getLngLats().get(i);
                    result.getData().get(i).setLongitude(lngLat.getLongitude());
                    result.getData().get(i).setLatitude(lngLat.getLatitude());
                }
            }
        }

        return result;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Hospital>> data) {
        if (data != null && data.isSuccess()) {
            // The mode is PULL_FROM_START, so every successful load replaces the whole list.
            getData().clear();

            ArrayList<Hospital> hospitals = data.getData();
            // Without a fix, hospitals are added in server order and their distance is left unset.
            if (latitude != 0.0 && longitude != 0.0) {//2. 排序
                LatLng currentLatLng = new LatLng(latitude, longitude);
                for (int i = 0; i < hospitals.size(); i++) {
                    LatLng hospitalLatLng = new LatLng(hospitals.get(i).getLatitude(), hospitals.get(i).getLongitude());
                    // The distance in meters is rounded to one decimal place of kilometres.
                    // Example: 12345 m becomes 123.45, rint gives 123, and dividing by 10 gives
                    // 12.3 km. Math.rint rounds halves to even, so 12350 m gives 12.4 km and 12250
                    // m gives 12.2 km.
                    double distance_km = Math.rint(AMapUtils.calculateLineDistance(currentLatLng, hospitalLatLng) / 100f) / 10d;
                    hospitals.get(i).setDistance((float) distance_km);
                }
                // Ascending order, so the nearest hospital comes first.
                Collections.sort(hospitals, new Comparator<Hospital>() {
                    @Override
                    public int compare(Hospital lhs, Hospital rhs) {
                        return Float.compare(lhs.getDistance(), rhs.getDistance());
                    }
                });
                notifyDataSetChanged();
                // A sorted list has been produced, so location updates are no longer needed.
                deactivate();
            }

            getData().addAll(hospitals);
        }
        // Set after every load, whatever its outcome.
        super.setEmptyText("找不到医院列表~");
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Hospital data = getItem(position);

        // A geo URI with 0,0 and a q parameter asks a map app to search for the hospital's name
        // instead of pointing at fixed coordinates.
        Uri uri = Uri.parse("geo:0,0?q=" + data.getName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        Log.d("TAG", "activate");
        // A non-null manager means updates are already running, so repeated calls such as the one
        // from onResume do nothing.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // Network-based updates at most every 2000 ms or every 10 m, with GPS switched off in
            // the next call.
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 2000, 10, this);
            mAMapLocationManager.setGpsEnable(false);
        }
    }

    @Override
    public void deactivate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        // Reset so that the next activate creates a fresh manager.
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            // The first usable fix triggers a reload, so the list gets distances and sorting. The
            // fix is then kept, so onResume will not restart updates.
            if (latitude != 0.0 && longitude != 0.0) {
                onRefresh();
                deactivate();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
