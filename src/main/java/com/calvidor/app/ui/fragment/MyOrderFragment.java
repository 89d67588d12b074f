/*
 * Lists the user's orders of one type, mType, page by page through OrderLogic, with both pull-down
 * refresh and load-more enabled. The type comes from the newInstance arguments and is read back in
 * onCreate. The fragment registers with EventBus in onCreate and unregisters in onDestroy, which
 * keeps both onEvent subscribers active for that span. An HourChangedEvent scrolls to the top and
 * shows refreshing; an EvaluateFinishedEvent reloads. As CancelOrderCallback, it dismisses the
 * progress dialog in every outcome and reloads after a successful cancel.
 */
package com.calvidor.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;

import com.alibaba.fastjson.JSON;
import com.calvidor.app.R;
import com.calvidor.app.event.EvaluateFinishedEvent;
import com.calvidor.app.event.HourChangedEvent;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.Order;
import com.calvidor.app.ui.MyOrderActivity;
import com.calvidor.app.ui.OrderDetailActivity;
import com.calvidor.app.ui.base.ListFragment;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.OrderViewHolder;
import com.calvidor.app.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyOrderFragment extends ListFragment<OrderViewHolder, Order, Void,
        com.calvidor.app.model.Result<ArrayList<Order>>> implements OrderLogic.CancelOrderCallback {
    public static final String TAG = MyOrderFragment.class.getSimpleName();

    /**
     * Last page merged into getData. It resets to 1 on refresh and advances only when a load-more
     * page returns rows.
     */
    private int mCurrentPage = 1;
    /**
     * This is sent with every page request, and it chooses which empty-view text appears.
     */
    private int mType;
    private int signUpOrderCount;
    private com.calvidor.app.model.Result<ArrayList<Order>> signUpOrderResult;

    /**
     * Together with MyOrderActivity.ORDER_CANCEL, these are the mType values that onLoadComplete
     * gives an empty view.
     */
    public static final int STUDY_ORDER = 0;//学车中
    public static final int COMPLETED_ORDER = 1;//已完成

    /**
     * type is kept in a field and in the arguments, which a recreated fragment reads back.
     * onLoadComplete handles STUDY_ORDER, COMPLETED_ORDER and MyOrderActivity.ORDER_CANCEL.
     */
    public static MyOrderFragment newInstance(int type) {
        MyOrderFragment fragment = new MyOrderFragment();
        fragment.mType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }
        // This is paired with the unregister in onDestroy, so events keep arriving for the
        // fragment's whole created lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BOTH allows pull from the end too, which is how isLoadMore becomes true and the next
        // page is requested.
        setMode(PullToRefreshMode.BOTH);
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG,">>>onCreateView");
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_my_order_list_item, parent, false);
        return new OrderViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order item = getData().get(position);
        holder.bind(item);
    }

    @Override
    public com.calvidor.app.model.Result<ArrayList<Order>> loadInBackground() throws Exception {
        // A refresh asks for page 1. After pages 1 and 2 have loaded, a load-more asks for page 3.
        int page = !isLoadMore() ? 1 : mCurrentPage + 1;
        return OrderLogic.getMyOrders(page, mType);
    }

    @Override
    public void onLoadComplete(com.calvidor.app.model.Result<ArrayList<Order>> data) {
        if (data != null) {
            // The whole result is logged as JSON before it is checked.
            Log.e(TAG,JSON.toJSONString(data));
            if (data.isSuccess()) {
                // 下拉刷新包含第一次加载数据
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else {
                    // An empty load-more page leaves mCurrentPage unchanged, so the next load-more
                    // asks for the same page again instead of skipping past it.
                    if (data.getData().size() > 0) {
                        mCurrentPage++;
                    }
                }
                getData().addAll(data.getData());
                // Tests only the page just returned, so an empty load-more page also sets the
                // empty view. COMPLETED_ORDER passes -1 in place of an
                // image, and any other type sets nothing.
                if (data.getData().isEmpty()) {
                    switch (mType) {
                        case STUDY_ORDER:
                            setEmptyView("暂无未完成的订单!", R.mipmap.ic_photo_done);
                            break;
                        case COMPLETED_ORDER:
                            setEmptyView("暂无已完成的订单，要加油哦", -1);
                            break;
                        case MyOrderActivity.ORDER_CANCEL:
                            setEmptyView("暂无已取消的订单!", R.mipmap.ic_photo_done);
                            break;
                    }
                }
            } else {
                Toaster.showShort(getActivity(), data.getMsg());
            }
        }
        // The base class's refresh-complete is called on every path, including null and failed
        // results.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Order order = getItem(position);
        // The detail screen gets both the order id and the order's full JSON.
        ActivityUtils.startActivity(getActivity(), OrderDetailActivity.class, new HashMap<String, Object>() {
            {
                put("extra_order_id", order.getId());
                put("extra_order", order.toJSONString());
            }
        });
    }

    @Override
    public void onCancelOrderSuccess(int order_id) {
        dismissProgressDialog();
        // Every order with a matching id gets status 0, and then onRefresh reloads page one from
        // the server.
        for (Order order : getData()) {
            if (order.getId() == order_id) {
                order.setStatus(0);
            }
        }
        onRefresh();
    }

    @Override
    public void onCancelOrderFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(getActivity(), errorMessage);
    }

    @Override
    public void onCancelOrderError(Exception e) {
        dismissProgressDialog();
        HandleErrorsLogic.def(getActivity(), e);
    }

    @Subscribe
    public void onEvent(HourChangedEvent event) {
        // Waits 300 ms, then scrolls the list to the first row and puts the view into the
        // refreshing state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getListView().smoothScrollToPosition(0);
                setRefreshing(true);
            }
        }, 300);
    }

    @Subscribe
    public void onEvent(EvaluateFinishedEvent event) {
        // A finished evaluation reloads the list from page one.
        onRefresh();
    }
}
