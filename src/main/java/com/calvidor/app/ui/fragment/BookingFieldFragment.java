/*
 * Lists training fields for booking, chosen by the same record, lesson-hour, district and subject
 * settings as the coach list, and opens a field's coach list or a map marker for it. Setters and
 * bus events call onRefresh. loadInBackground picks the request, and onLoadComplete merges the
 * page and calls onRefreshComplete. Only the refresh listener is registered here. Distance taps on
 * a row come back from TrainFieldViewHolder through onClickDistance.
 */
package com.calvidor.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.event.CityChangeEvent;
import com.calvidor.app.event.UserChangeEvent;
import com.calvidor.app.event.UserLocationChangedEvent;
import com.calvidor.app.logic.TrainFieldLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.District;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.CoachListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.base.bookingFragment.BaseBookListFragment;
import com.calvidor.app.ui.vh.TrainFieldViewHolder;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.Constants;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookingFieldFragment extends
        BaseBookListFragment<TrainFieldViewHolder, TrainField, Void, Result<ArrayList<TrainField>>> implements TrainFieldViewHolder.OnTrainFieldClickListener {

    public static final String TAG = BookingFieldFragment.class.getSimpleName();

    /**
     * Does not reload; the value takes effect at the next load.
     */
    public void setHasHour(boolean hasHour) {
        isHasHour = hasHour;
    }

    /**
     * In record mode, chooses between history fields and at most three nearby fields; outside
     * record mode it has no effect.
     */
    private boolean isHasHour = false;

    public void setDistrict(District district) {
        this.mDistrict = district;
        // Leaving record mode here means the district request replaces any record list on this
        // reload.
        isRecord = false;
        onRefresh();
    }

    private District mDistrict;
    private int mCurrentPage = 1;
    private boolean isRecord = false;

    public void setRecord(boolean record) {
        isRecord = record;
        onRefresh();
    }

    public void setSubject(int subject) {
        this.mSubject = subject;
        isRecord = false;
        onRefresh();
    }

    /**
     * Subject used by the nearby and district requests; record mode ignores it.
     */
    private int mSubject = Constants.SUBJECT_TWO;



    public static BookingFieldFragment newInstance() {
        return new BookingFieldFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events arrive for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_field, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers only the refresh listener, so isLoadMore stays false unless onLoadMore is
        // called directly, and requests stay on page 1.
        setMode(PullToRefreshMode.PULL_FROM_START);
    }

    @Override
    public TrainFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_booking_field_list_item, parent, false);
        return new TrainFieldViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TrainFieldViewHolder holder, int position) {
        final TrainField data = getItem(position);
        // Passes this fragment as the click listener so the holder can report distance taps.
        holder.bind(data, this);
    }

    @Override
    public Result<ArrayList<TrainField>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground:" + isHasHour);
        // Page 1 on refresh; mCurrentPage + 1 for a load-more.
        int page = !isLoadMore() ? 1 : mCurrentPage + 1;
        // In record mode without lesson hours, the nearby call is fixed to Constants.SUBJECT_TWO
        // whatever mSubject holds. Outside record mode, mSubject and the district choose between
        // the nearby and district calls.
        return isRecord
                ? isHasHour ? TrainFieldLogic.historyTrainField(page) : TrainFieldLogic.nearbyTrainField(AppConfig.getLatitude(), AppConfig.getLongitude(), Constants.SUBJECT_TWO, page)
                : mDistrict == null
                ? TrainFieldLogic.nearbyTrainField(AppConfig.getLatitude(), AppConfig.getLongitude(), mSubject, page)
                : TrainFieldLogic.districtTrainField(mDistrict.getNum(), User.getCurrentUser()
                .getCity(), mSubject, page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<TrainField>> data) {
        if (data != null) {
            if (data.isSuccess()) {
                // A refresh replaces the list and resets the page; a load-more advances the page
                // only when items came back.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
                // without lesson hours, the record list shows at most the first three fields
                if (!isHasHour && isRecord) {
                    // Copies at most three items: a page of 5 adds indices 0 to 2, a page of 2
                    // adds both, and an empty page adds none.
                    for (int i = 0; i < 3; i++) {
                        if (data.getData().size() > i) {
                            getData().add(data.getData().get(i));
                        }
                    }
                } else {
                    getData().addAll(data.getData());
                }
            }
        } else {
            // A failed but non-null result shows no message and leaves the list unchanged.
            Toaster.showShort(getActivity(), "返回数据为空，请检查网络是否正常");
        }
        // Reached on every path, so the indicator and placeholders settle even after a null or
        // failed result.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Hands the field to the coach list screen as its JSON form.
        final TrainField trainField = getItem(position);

        ActivityUtils.startActivity(getActivity(), CoachListActivity.class, new HashMap<String, Object>() {{
            put("extra_trainfield", trainField.toJSONString());
        }});
    }

    @Subscribe
    public void onEvent(UserChangeEvent event) {
        if (UserLogic.isLogin()) {
            // Clearing first means a failed reload leaves an empty list, which shows the error
            // view, instead of the previous user's items.
            getData().clear();
            onRefresh();
        }
    }

    @Subscribe
    public void onEvent(UserLocationChangedEvent event) {
        onRefresh();
    }

    @Override
    public void onClickDistance(String name, String longitude, String latitude, String address) {
        try {
            // Name and address are URI-encoded. A malformed intent URI throws URISyntaxException.
            // A missing map app makes startActivity throw ActivityNotFoundException. Both fall
            // back to the browser.
            Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&src=ExampleTech|ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // Baidu Map app missing: open the web marker page instead
            String url="http://api.map.baidu.com/marker?location="+latitude+","+longitude+"&title="+Uri.encode(name)+"&content="+Uri.encode(address)+"&output=html&src=ExampleTech|ExampleApp";
            Log.e("TRAIN", url);
            // ACTION_VIEW lets whichever app handles the http address open the marker page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(CityChangeEvent event) {
        // As with user changes, a city change reloads only for a logged-in user.
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }
}
