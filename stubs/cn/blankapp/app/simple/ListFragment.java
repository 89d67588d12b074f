// Stand-in for the cn.blankapp library (no registry serves it): a list fragment with a background
// loader, pull-to-refresh and load-more.
package cn.blankapp.app.simple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.PullToRefreshLayout;

import java.util.List;

public abstract class ListFragment<VH extends ListAdapter.ViewHolder, Data, Progress, Result>
        extends Fragment {

    private final ListCore<VH, Data, Result> mCore = new ListCore<VH, Data, Result>() {
        @Override
        int itemCount() {
            return getItemCount();
        }

        @Override
        int itemViewType(int position) {
            return getItemViewType(position);
        }

        @Override
        int viewTypeCount() {
            return getViewTypeCount();
        }

        @Override
        long itemId(int position) {
            return getItemId(position);
        }

        @Override
        VH createHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        void bindHolder(VH holder, int position) {
            onBindViewHolder(holder, position);
        }

        @Override
        void itemClick(ListView l, View v, int position, long id) {
            onListItemClick(l, v, position, id);
        }

        @Override
        void loadStart() {
            onLoadStart();
        }

        @Override
        Result load() throws Exception {
            return loadInBackground();
        }

        @Override
        void loadComplete(Result result) {
            onLoadComplete(result);
        }

        @Override
        void loadFailure(Exception e) {
            onLoadFailure(e);
        }

        @Override
        boolean isAlive() {
            return isAdded() && getView() != null;
        }
    };

    protected AbsListView.OnScrollListener mOnScrollListener = mCore.scrollListener;

    /**
     * Once the view exists: wires its list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCore.bind(view, mOnScrollListener);
        if (mCore.pullLayout != null) {
            createHeaderView();
        }
    }

    public View createHeaderView() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemCount() {
        return getData().size();
    }

    public Data getItem(int position) {
        return mCore.adapter.getItem(position);
    }

    public List<Data> getData() {
        return mCore.data;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void notifyDataSetChanged() {
        mCore.notifyDataSetChanged();
    }

    public ListView getListView() {
        return mCore.listView;
    }

    public PullToRefreshLayout getPullToRefreshLayout() {
        return mCore.pullLayout;
    }

    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        mCore.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(PullToRefreshLayout.OnLoadMoreListener listener) {
        mCore.setOnLoadMoreListener(listener);
    }

    public void setOnListScrollListener(AbsListView.OnScrollListener listener) {
        mCore.setOnListScrollListener(listener);
    }

    public void restartLoader() {
        mCore.restartLoader();
    }

    public void setRefreshing(boolean refreshing) {
        mCore.setRefreshing(refreshing);
    }

    public void loadMoreComplete() {
        mCore.loadMoreComplete();
    }

    public void allHasLoaded(boolean hasMore, String loadingText, String noMoreText) {
        mCore.allHasLoaded(hasMore, loadingText, noMoreText);
    }

    public void onLoadStart() {
    }

    public Result loadInBackground() throws Exception {
        return null;
    }

    public void onLoadComplete(Result result) {
    }

    public void onLoadFailure(Exception e) {
    }

    public void onLoadProgressUpdate(Progress... progress) {
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
