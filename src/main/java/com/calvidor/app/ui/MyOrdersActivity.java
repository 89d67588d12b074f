/*
 * Shows the user's orders as a paged list with pull-to-refresh at both ends. Paging follows the
 * same scheme as the other lists, driven by isLoadMore and mCurrentPage. Each row receives this
 * activity as its listener, so its buttons come back here to pay, cancel or comment. A cancel
 * first asks for confirmation, then calls OrderLogic.cancelOrder with this activity as the
 * callback. The matching order is marked locally when the call succeeds. An OrderListChangedEvent,
 * received while registered between onCreate and onDestroy, scrolls the list to the top and starts
 * a refresh.
 */
package com.calvidor.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.event.OrderListChangedEvent;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.Result;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.OrderViewHolder;
import com.calvidor.app.util.ActivityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrdersActivity extends ListActivity<OrderViewHolder, Order, Void, Result<ArrayList<Order>>>
        implements OrderViewHolder.OnClickListener, OrderLogic.CancelOrderCallback {

    /**
     * Last page that loaded. Example: with pages 1 to 3 shown, a load-more requests page 4. A pull
     * from the top requests page 1 and resets this value to 1.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_orders);
        setMode(PullToRefreshMode.BOTH);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_my_orders_list_item, parent, false);
        return new OrderViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order data = getItem(position);
        // Passing this activity makes the row's pay, cancel and comment buttons call the onClick
        // methods below.
        holder.bind(data, this);
    }

    @Override
    public Result<ArrayList<Order>> loadInBackground() throws Exception {
        int page = 1;
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }
        return OrderLogic.getMyOrders(page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Order>> data) {
        // On failure the server message is shown, and the current list stays as it is.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else {
                if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
            }
            getData().addAll(data.getData());
        } else {
            Toaster.showShort(this, data.getMsg());
        }
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Order order = getItem(position);
        // Order detail, payment and commenting all receive the same two extras: the id and the
        // order as JSON.
        ActivityUtils.startActivity(this, OrderDetailActivity.class, new HashMap<String, Object>() {{
            put("extra_order_id", order.getId());
            put("extra_order", order.toJSONString());
        }});
    }

    @Override
    public void onClickPayNow(final Order order) {
        ActivityUtils.startActivity(this, PayActivity.class, new HashMap<String, Object>() {{
            put("extra_order_id", order.getId());
            put("extra_order", order.toJSONString());
        }});
    }

    @Override
    public void onClickCancelOrder(final Order data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消订单");
        builder.setMessage("确定要取消该订单吗？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog shown here is dismissed by every one of the three cancel
                // callbacks below.
                showProgressDialog("正在取消订单...");
                OrderLogic.cancelOrder(data.getId(), MyOrdersActivity.this);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClickCommentOrder(final Order data) {
        ActivityUtils.startActivity(this, CommentTeacherActivity.class, new HashMap<String, Object>(){{
            put("extra_order_id", data.getId());
            put("extra_order", data.toJSONString());
        }});
    }

    /**
     * This EventBus version finds handlers by the method name onEvent, so no annotation is needed.
     * The scroll and the refresh state run 300 ms later through a Handler on the current thread's
     * looper.
     */
    public void onEvent(OrderListChangedEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getListView().smoothScrollToPosition(0);
                setRefreshing(true);
            }
        }, 300L);
    }

    @Override
    public void onCancelOrderSuccess(int order_id) {
        dismissProgressDialog();
        // Every order with a matching id is updated in memory; no reload is made.
        for (Order order : getData()) {
            if (order.getId() == order_id) {
                // 0 marks the order as cancelled
                order.setStatus(0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onCancelOrderFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onCancelOrderError(Exception error) {
        dismissProgressDialog();
        // Exceptions go to the shared error handler, while server-reported failures above are only
        // shown as a toast.
        HandleErrorsLogic.def(this, error);
    }
}
