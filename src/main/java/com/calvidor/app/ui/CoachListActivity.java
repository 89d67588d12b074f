/*
 * Shows a paged list of teachers for one training field, which arrives as JSON in
 * "extra_trainfield". ListActivity drives the loading: loadInBackground picks the page to fetch,
 * and onLoadComplete merges the result into the adapter data. mCurrentPage records the last page
 * whose items are in the list. A refresh replaces the list and resets the counter to 1, while a
 * load-more appends and advances it. Tapping a row opens TeacherDetailActivity with that teacher
 * as JSON.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvidor.app.util.ActivityUtils;

import com.calvidor.app.R;
import com.calvidor.app.logic.CoachLogic;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.TeacherViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 教练列表
 */
public class CoachListActivity extends ListActivity<TeacherViewHolder, Teacher, Void, Result<ArrayList<Teacher>>> {
    private TrainField trainField;

    /**
     * Page numbers start at 1, and this counter only changes inside onLoadComplete after a
     * successful result.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teachers);
        // Parsed once here, and loadInBackground reads its id on every load, so the extra must
        // decode to a non-null field.
        trainField = TrainField.parseObject(getIntent().getStringExtra("extra_trainfield"));
        setMode(PullToRefreshMode.BOTH);
        // The first page is fetched straight away through the refresh path rather than waiting for
        // a pull.
        onRefresh();
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_booking_coach_list_item, parent, false);
        return new TeacherViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        Teacher data = getItem(position);
        holder.bind(data, true);
    }

    @Override
    public Result<ArrayList<Teacher>> loadInBackground() throws Exception {
        int page;
        // Example: once pages 1 and 2 are loaded, mCurrentPage is 2, so a load-more asks for page
        // 3 and a pull-to-refresh asks for page 1.
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }
        return CoachLogic.getTeacherListByTrainFieldId(trainField.getId(), page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Teacher>> data) {
        // A null or unsuccessful result leaves both the list and the page counter untouched.
        if (data != null && data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else if (data.getData().size() > 0) {
                mCurrentPage++;
            }
            getData().addAll(data.getData());
        }
        // This runs on every outcome, so the refresh or load-more indicator always stops.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        final Teacher data = getItem(position);
        ActivityUtils.startActivity(this, TeacherDetailActivity.class, new HashMap<String, Object>() {
            {
                put("extra_teacher", data.toJSONString());
            }
        });
    }
}
