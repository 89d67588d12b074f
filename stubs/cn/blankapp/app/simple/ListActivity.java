// Stand-in for the cn.blankapp library (no registry serves it): a list screen with a background
// loader, pull-to-refresh and load-more.
package cn.blankapp.app.simple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.blankapp.annotation.ViewInjector;
import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.PullToRefreshLayout;

import java.util.List;

public abstract class ListActivity<VH extends ListAdapter.ViewHolder, Data, Progress, Result>
        extends AppCompatActivity {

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
            return !isFinishing() && !isDestroyed();
        }
    };

    protected AbsListView.OnScrollListener mOnScrollListener = mCore.scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Once the content view is set: fills the @ViewById fields and wires the list.
     */
    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        View content = findViewById(android.R.id.content);
        ViewInjector.inject(this, content);
        mCore.bind(content, mOnScrollListener);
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
