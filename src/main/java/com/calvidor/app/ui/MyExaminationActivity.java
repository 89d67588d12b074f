/*
 * Shows a pull-to-refresh list of examinations. onCreate sets the layout and mode, then calls
 * onRefresh. loadInBackground builds a Result, and onLoadComplete merges it into the list from
 * getData(), which onBindViewHolder reads by position.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.model.Examination;
import com.calvidor.app.model.Result;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.MyExamViewHolder;

import java.util.ArrayList;

public class MyExaminationActivity extends
		ListActivity<MyExamViewHolder, Examination, Void, Result<ArrayList<Examination>>> {

	public static final String TAG = MyExaminationActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_examination);
		setMode(PullToRefreshMode.PULL_FROM_START);
		// Starts the first load at once, without waiting for a pull gesture.
		onRefresh();
	}

	@Override
	public MyExamViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false so the list attaches the row itself, while the parent still
		// supplies its layout params.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.activity_my_examination_list_item, viewGroup, false);
		return new MyExamViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyExamViewHolder viewHolder, int position) {
		viewHolder.bind(getData().get(position));
	}

	@Override
	public Result<ArrayList<Examination>> loadInBackground() throws Exception {
		Result<ArrayList<Examination>> examResult = new Result<ArrayList<Examination>>();
		ArrayList<Examination> exams = new ArrayList<Examination>();
		// Each call returns ten default-constructed examinations with status "success".
		for (int i = 0 ; i < 10; i++) {
			exams.add(new Examination());
		}
		examResult.setData(exams);
		examResult.setStatus("success");
		return examResult;
	}

	@Override
	public void onLoadComplete(Result<ArrayList<Examination>> data) {
		// A null result or a failed result shows a toast and leaves the current items unchanged.
		if (data != null) {
			if (data.isSuccess()) {
				// A refresh clears first, so ten items replace the old ones; a load-more appends,
				// so 10 becomes 20.
				if (!isLoadMore()) {
					getData().clear();
				}
				getData().addAll(data.getData());
			} else {
				Toaster.showShort(this, data.getMsg());
			}
		} else {
			Toaster.showShort(this, "加载数据异常，请重试");
		}

		// Reached on every branch, so the refresh is marked finished even after a failure.
		super.onRefreshComplete();
	}

}
