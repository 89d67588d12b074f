/*
 * Shows a pull-to-refresh list of training fields and reloads it once the device location is
 * known. AMap location updates start when the view is created and again on resume if no fix has
 * arrived. The first fix with nonzero coordinates is stored in longitude and latitude, triggers a
 * refresh and stops the updates. loadInBackground converts those coordinates through AMapConvert
 * and queries by position, or falls back to the plain list while they are zero. Login events clear
 * and reload the list, logout events only clear it, and tapping a row opens CoachListActivity with
 * the row passed as JSON.
 */
package com.calvidor.app.ui;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.LocationSource;
import com.calvidor.app.R;
import com.calvidor.app.api.AMapConvert;
import com.calvidor.app.event.UserLoginEvent;
import com.calvidor.app.event.UserLogoutEvent;
import com.calvidor.app.logic.TrainFieldLogic;
import com.calvidor.app.model.AMapConvertResult;
import com.calvidor.app.model.LngLat;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.ui.base.ListFragment;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.TrainFieldViewHolder;
import com.calvidor.app.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 场邦列表
 */
public class TrainFieldsFragment extends ListFragment<TrainFieldViewHolder, TrainField, Void, Result<ArrayList<TrainField>>>
        implements LocationSource, AMapLocationListener {

    /**
     * 当前页码
     */
    private int mCurrentPage = 1;
    /**
     * Non-null only while location updates are requested: activate creates it only when it is
     * null, so repeated calls never register twice, and deactivate destroys it and resets it to
     * null.
     */
    private LocationManagerProxy mAMapLocationManager;

    public static TrainFieldsFragment newInstance() {
        return new TrainFieldsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @Subscribe login and logout handlers receive events; it is paired
        // with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_train_fields, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.PULL_FROM_START);
        // The first load runs before any fix, so with both coordinates at zero it takes the
        // plain-list branch of loadInBackground; the first usable fix then triggers a second,
        // position-based load.
        onRefresh();
        activate(null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates stopped in onPause start again until a usable fix has arrived.
        if (latitude == 0 || longitude == 0) {
            activate(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop whenever the fragment is not visible; onResume restarts them only if no
        // usable fix was stored.
        deactivate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public TrainFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_train_fields_list_item, parent, false);
        return new TrainFieldViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TrainFieldViewHolder holder, int position) {
        TrainField data = getItem(position);
        holder.bind(data, null);
    }

    /**
     * A value of 0.0 means no fix yet; loadInBackground, onResume and onLocationChanged all treat
     * a zero in either coordinate as missing.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    @Override
    public Result<ArrayList<TrainField>> loadInBackground() throws Exception {
        if (isLoadMore()) {
            int page = mCurrentPage + 1;
        }
        Result<ArrayList<TrainField>> result;
        if (longitude != 0 && latitude != 0) {
            // Starts from the raw fix, so the query still uses it when conversion returns null, a
            // status other than "1", an empty point list, or throws NullPointerException.
            double lng = longitude, lat = latitude;
            try {
                AMapConvertResult aMapConvertResult = AMapConvert.convert(longitude, latitude);
                if (aMapConvertResult != null && aMapConvertResult.getStatus().equals("1")
                        && aMapConvertResult.getLngLats().size() != 0) {
                    // Only the first converted point is used.
                    LngLat lngLat = aMapConvertResult.getLngLats().get(0);
                    lng = lngLat.getLongitude();
                    lat = lngLat.getLatitude();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            result = TrainFieldLogic.trainFieldList("position", lng, lat, 0);
        } else {
            result = TrainFieldLogic.trainFieldList();
        }
        return result;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<TrainField>> data) {
        // On failure the list is left as it was.
        if (data.isSuccess()) {
            // A refresh replaces the list and resets the page to 1; a load-more appends and moves
            // the page forward only when rows came back, e.g. page 1 with 5 rows becomes 2, with 0
            // rows stays 1.
            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else if (data.getData().size() > 0) {
                mCurrentPage++;
            }

            getData().addAll(data.getData());
        }
        // Runs whether or not the load succeeded, so the refresh indicator always ends.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final TrainField trainField = getItem(position);

        // The item goes through an anonymous HashMap whose initializer captures the final
        // trainField.
        ActivityUtils.startActivity(getActivity(), CoachListActivity.class, new HashMap<String, Object>() {{
            put("extra_trainfield", trainField.toJSONString());
        }});
    }

    @Subscribe
    public void onEvent(final UserLoginEvent event) {
        // Clearing and notifying first removes the old rows from the screen before the reload
        // finishes.
        getData().clear();
        notifyDataSetChanged();
        onRefresh();
    }

    @Subscribe
    public void onEvent(final UserLogoutEvent event) {
        getData().clear();
        notifyDataSetChanged();
    }

    // 实现高德地图Location
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.d("TAG", "activate");
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 2000, 10, this);
            mAMapLocationManager.setGpsEnable(false);
        }
    }

    @Override
    public void deactivate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            // Releasing the manager here and nulling it below lets the next activate build a fresh
            // one.
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    /**
     * Only the AMapLocation overload does any work; this plain Location callback is empty.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            latitude = aLocation.getLatitude();
            longitude = aLocation.getLongitude();
            // A fix with a zero coordinate is ignored and updates keep running; the first nonzero
            // fix reloads the list and stops updates, so each activation leads to at most one
            // location-driven reload.
            if (latitude != 0 && longitude != 0) {
                onRefresh();
                deactivate();
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

}
