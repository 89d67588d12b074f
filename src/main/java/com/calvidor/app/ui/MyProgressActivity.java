/*
 * Shows a pull-to-refresh list of progress items. onCreate sets the layout and mode, then calls
 * onRefresh. loadInBackground returns a Result, and onLoadComplete either replaces or extends the
 * list from getData(), which each row binds to by position.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.model.Progress;
import com.calvidor.app.model.Result;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.MyProgressViewHolder;

import java.util.ArrayList;

public class MyProgressActivity extends
		ListActivity<MyProgressViewHolder, Progress, Void, Result<ArrayList<Progress>>> {

	public static final String TAG = MyProgressActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_progress);
		setMode(PullToRefreshMode.PULL_FROM_START);
		// Triggers the first load straight away, without waiting for the user to pull.
		onRefresh();
	}

	@Override
	public MyProgressViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The parent is passed only for layout params; attachToRoot is false, so the list adds the
		// row itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.activity_my_progress_list_item, viewGroup, false);
		return new MyProgressViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyProgressViewHolder viewHolder, int position) {
		viewHolder.bind(getData().get(position));
	}

	@Override
	public Result<ArrayList<Progress>> loadInBackground() throws Exception {
		Result<ArrayList<Progress>> progressResult = new Result<ArrayList<Progress>>();
		ArrayList<Progress> progresses = new ArrayList<Progress>();
		// Every call yields ten new default Progress objects and sets the status to "success".
		for (int i = 0 ; i < 10; i++) {
			progresses.add(new Progress());
		}
		progressResult.setData(progresses);
		progressResult.setStatus("success");
		return progressResult;
	}

	@Override
	public void onLoadComplete(Result<ArrayList<Progress>> data) {
		// When the result is null or not successful, the user gets a toast and the current items
		// stay as they are.
		if (data != null) {
			if (data.isSuccess()) {
				// On refresh the old items are dropped before adding, giving ten; on load-more the
				// new items are appended, giving 20 after one load-more.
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

		// Called whatever the outcome, so a failed load still ends the refresh.
		super.onRefreshComplete();
	}

}
