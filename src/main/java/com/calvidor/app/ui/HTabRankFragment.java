/*
 * Rank tab built on ListFragment. A refresh runs loadInBackground, which fetches the promotion
 * ranking, and onLoadComplete replaces the list contents and ends the pull-to-refresh. Rows are
 * bound through RankViewHolder with a place number that starts at one. EventBus login events clear
 * and reload the list, while logout events only clear it.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.event.UserLoginEvent;
import com.calvidor.app.event.UserLogoutEvent;
import com.calvidor.app.logic.PromotionRankLogic;
import com.calvidor.app.model.PromotionRank;
import com.calvidor.app.ui.base.ListFragment;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.RankViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class HTabRankFragment extends ListFragment<RankViewHolder, PromotionRank, Void, com.calvidor.app.model.Result<ArrayList<PromotionRank>>> {
    public static HTabRankFragment newInstance() {
        return new HTabRankFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pulling is allowed from the top only, and onRefresh is called at once so the list loads
        // on first display without a gesture.
        setMode(PullToRefreshMode.PULL_FROM_START);
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_rank_list_item, parent, false);
        return new RankViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        PromotionRank data = getItem(position);
        // position starts at zero, so the first row shows place 1 and the tenth shows 10.
        int no = position + 1;
        holder.bind(data, no);
    }

    @Override
    public com.calvidor.app.model.Result<ArrayList<PromotionRank>> loadInBackground() throws Exception {
        return PromotionRankLogic.getPromotionRankList();
    }

    @Override
    public void onLoadComplete(com.calvidor.app.model.Result<ArrayList<PromotionRank>> data) {
        // The list is cleared before the result is checked, so a declined reply leaves it empty
        // and shows the server's message as a toast.
        getData().clear();

        if (data.isSuccess()) {
            getData().addAll(data.getData());
        } else {
            Toaster.showShort(getActivity(), data.getMsg());
        }

        // Called on both branches, so the refresh indicator stops whether or not the reply
        // succeeded.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

    }

    @Subscribe
    public void onEvent(UserLoginEvent event) {
        this.getData().clear();
        // Clearing and notifying first empties the view at once, so the old rows don't stay on
        // screen until the reload finishes.
        this.notifyDataSetChanged();
        this.onRefresh();
    }

    @Subscribe
    public void onEvent(UserLogoutEvent event) {
        this.getData().clear();
        this.notifyDataSetChanged();
    }
}
