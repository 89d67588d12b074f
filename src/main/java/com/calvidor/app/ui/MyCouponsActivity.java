/*
 * Lists the user's coupons in a pull-to-refresh list and can also serve as a coupon picker. The
 * "mode" intent extra chooses between the two. In MODE_PICK only the "available" coupons are
 * loaded, and tapping one returns it as JSON to the caller and closes the screen. In MODE_DEFAULT
 * all coupons are loaded and taps do nothing. Each successful load replaces the whole list, with
 * no paging.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.calvidor.app.R;
import com.calvidor.app.logic.CouponLogic;
import com.calvidor.app.model.Coupon;
import com.calvidor.app.model.Result;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.CouponViewHolder;

import java.util.ArrayList;

/**
 * 我的优惠券
 * 
 */

public class MyCouponsActivity extends
		ListActivity<CouponViewHolder, Coupon, Void, Result<ArrayList<Coupon>>> {

	public static final String TAG = MyCouponsActivity.class.getSimpleName();

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_PICK = 1;

	private int mode = MODE_DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupons);

		setMode(PullToRefreshMode.PULL_FROM_START);

		// Read before onRefresh so the first load already uses the right mode.
		mode = getIntent().getIntExtra("mode", MODE_DEFAULT);

		onRefresh();
	}

	@Override
	public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View convertView = inflater.inflate(
				R.layout.activity_my_coupons_list_item, parent, false);
		return new CouponViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(CouponViewHolder holder, int position) {
		final Coupon data = getItem(position);
		holder.bind(data);
	}

	@Override
	public Result<ArrayList<Coupon>> loadInBackground() throws Exception {
		// The pick mode passes "available" to filter the list; the default mode calls the overload
		// with no argument.
		return mode == MODE_PICK ? CouponLogic
				.getMyCouponList("available") : CouponLogic
				.getMyCouponList();
	}

	@Override
	public void onLoadComplete(Result<ArrayList<Coupon>> data) {
		// Logs the whole result as JSON on every load.
		Log.e(TAG, JSON.toJSONString(data));
		if (data != null) {
			if (data.isSuccess()) {
				// A successful result replaces the list; a failed one leaves the previous items in
				// place.
				getData().clear();
				getData().addAll(data.getData());
			}
			// The empty message is set after any non-null result, failed ones included, whenever
			// the list is empty.
			if (isEmpty()) {
				setEmptyText("没有可用的代金券~");
			}
		}
		// Runs even for a null result, so the refresh indicator always stops.
		super.onRefreshComplete();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Coupon coupon = getItem(position);
		if (mode == MODE_PICK) {
			Intent data = new Intent();
			// The coupon is passed back as a JSON string under extra_coupon, with RESULT_OK.
			data.putExtra("extra_coupon", coupon.toJSONString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
