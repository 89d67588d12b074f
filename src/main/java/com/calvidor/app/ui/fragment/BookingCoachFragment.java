/*
 * Lists coach teachers in pages, picking the data source from its record, lesson-hour, district
 * and subject settings and feeding the results into the base fragment's refresh and load-more
 * flow. Each setter and several bus events call onRefresh, which restarts the loader.
 * loadInBackground then picks the request, and onLoadComplete merges the page into the data and
 * calls onRefreshComplete. mCurrentPage counts the pages already merged, so a load-more asks for
 * the next one.
 */
package com.calvidor.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.Constants;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.event.CityChangeEvent;
import com.calvidor.app.event.UserChangeEvent;
import com.calvidor.app.event.UserLocationChangedEvent;
import com.calvidor.app.logic.CoachLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.District;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.TeacherDetailActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.base.bookingFragment.BaseBookListFragment;
import com.calvidor.app.ui.vh.TeacherViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookingCoachFragment extends BaseBookListFragment<TeacherViewHolder, Teacher, Void, Result<ArrayList<Teacher>>> {

    public static final String TAG = BookingCoachFragment.class.getSimpleName();
    /**
     * Null means coaches near the stored coordinates; set means coaches in that district of the
     * current user's city.
     */
    private District mDistrict;
    private int mCurrentPage = 1;
    /**
     * True selects the record lists and overrides district and subject; setSubject and setDistrict
     * clear it.
     */
    private boolean isRecord = false;

    private int mSubject = Constants.SUBJECT_TWO;

    /**
     * Does not reload; the value is used at the next load and only matters in record mode.
     */
    public void setHasHour(boolean hasHour) {
        isHasHour = hasHour;
    }

    private boolean isHasHour = false;

    public static BookingCoachFragment newInstance() {
        return new BookingCoachFragment();
    }

    public void setRecord(boolean record) {
        isRecord = record;
        // Each of these setters reloads at once as a refresh, so the next request starts at page
        // 1.
        onRefresh();
    }

    public void setSubject(int subject) {
        this.mSubject = subject;
        isRecord = false;
        onRefresh();
    }

    public void setDistrict(District district) {
        this.mDistrict = district;
        isRecord = false;
        onRefresh();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriptions span the fragment's
        // whole lifetime.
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
        return inflater.inflate(R.layout.fragment_booking_coach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on both pull-to-refresh and load-more after the base class disabled them.
        setMode(PullToRefreshMode.BOTH);
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_booking_coach_list_item, parent, false);
        return new TeacherViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        holder.bind(getData().get(position), false);
    }

    @Override
    public Result<ArrayList<Teacher>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>>LATITUDE:" + AppConfig.getLatitude() + ";;>>>LONGITUTE:" + AppConfig.getLongitude());
        // A refresh always asks for page 1; a load-more asks for the page after the last merged
        // one, for example page 3 when mCurrentPage is 2.
        int page = !isLoadMore() ? 1 : mCurrentPage + 1;
        // Record mode picks history teachers when lesson hours exist and the other list otherwise.
        // Outside record mode a set district selects the district call; otherwise the nearby call
        // uses the stored coordinates. mSubject applies to both non-record calls.
        return isRecord
                ? isHasHour?CoachLogic.getHistoryTeacher(page):CoachLogic.getGreatTeachers(page)
                : mDistrict == null
                ? CoachLogic.nearbyCoach(AppConfig.getLatitude(),
                AppConfig.getLongitude(), mSubject, page)
                : CoachLogic.districtCoach(mDistrict.getNum(), User.getCurrentUser()
                .getCity(), mSubject, page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Teacher>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        if (data != null) {
            if (data.isSuccess()) {
                // A refresh replaces the list and resets the page. A load-more advances the page
                // only when it returned items, so after an empty page the same page is requested
                // next time.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
                getData().addAll(data.getData());
                // The empty-page toast appears only for subject three and only on a successful
                // result.
                if (data.getData().isEmpty() && mSubject == Constants.SUBJECT_THREE) {
                    Toaster.showShort(getActivity(), "该地区暂时没有科目三的教练哦~");
                }
            }
        } else {
            Toaster.showShort(getActivity(), "返回数据为空，请检查网络是否正常");
        }
        // Reached on every path, including a null or failed result, so the indicator and footer
        // are settled each time.
        onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Teacher data = getData().get(position);
        if (data != null) {
            Log.e(TAG, data.toJSONString());
            // Passes the teacher id and its JSON form as extras to the detail screen.
            ActivityUtils.startActivity(getActivity(), TeacherDetailActivity.class, new HashMap<String, Object>() {{
                put("extra_teacher_id", data.getId());
                put("extra_teacher", data.toJSONString());
            }});
        }
    }

    @Subscribe
    public void onEvent(UserChangeEvent event) {
        // User and city changes reload only for a logged-in user; a location change reloads
        // regardless.
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }

    @Subscribe
    public void onEvent(UserLocationChangedEvent event) {
        onRefresh();
    }

    @Subscribe
    public void onEvent(CityChangeEvent event) {
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }
}
