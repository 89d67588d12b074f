/*
 * Shows a paged list of orders fetched through OrderLogic.getSignUpOrderList, with pull-to-refresh
 * at both ends. A refresh requests page 1 and replaces the rows, while a load-more requests the
 * page after the last one merged and appends it. mCurrentPage is shared by loadInBackground, which
 * reads it to choose the page, and onLoadComplete, which is the only place that moves it. Tapping
 * a row opens ProductOrderDetailActivity with that order serialized to JSON.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;

import com.alibaba.fastjson.JSON;
import com.calvidor.app.R;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.Result;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.SignUpOrderViewHolder;
import com.calvidor.app.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SignUpOrderListActivity extends ListActivity<SignUpOrderViewHolder, Order, Void, Result<ArrayList<Order>>> {

    public static final String TAG = SignUpOrderListActivity.class.getSimpleName();

    /**
     * Number of the last page merged into the list, starting at 1; it changes only after a
     * successful response, so a failed load-more retries the same page.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_order_list);
        setMode(PullToRefreshMode.BOTH);
        // Starts the first load right away so the list fills without a pull.
        onRefresh();
    }


    @Override
    public SignUpOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_product_order_list_item, parent, false);
        return new SignUpOrderViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SignUpOrderViewHolder holder, int position) {
        Order data = getData().get(position);
        holder.bind(data);
    }

    @Override
    public Result<ArrayList<Order>> loadInBackground() throws Exception {
        // A refresh always asks for page 1; a load-more asks for the next page, e.g. with pages 1
        // and 2 shown mCurrentPage is 2 and page 3 is requested.
        int load_page = !isLoadMore() ? 1 : mCurrentPage + 1;
        return OrderLogic.getSignUpOrderList(load_page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Order>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        if (data != null) {
            Log.e(TAG, JSON.toJSONString(data));
            if (data.isSuccess()) {
                // Old rows are cleared only once a successful refresh arrives, so a failed refresh
                // leaves the previous list in place.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
                getData().addAll(data.getData());
            } else {
                Toaster.showShort(SignUpOrderListActivity.this, data.getMsg());
            }
        }
        // Runs on null and failed results too, so the pull indicator always stops.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        ActivityUtils.startActivity(SignUpOrderListActivity.this, ProductOrderDetailActivity.class, new HashMap<String, Object>() {{
            // The detail screen receives the tapped order as JSON under "extra_order".
            put("extra_order", getData().get(position).toJSONString());
        }});
    }
}
