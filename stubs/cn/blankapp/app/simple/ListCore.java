// Stand-in for the cn.blankapp library (no registry serves it): the list, adapter and loader
// shared by ListActivity and ListFragment.
package cn.blankapp.app.simple;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

abstract class ListCore<VH extends ListAdapter.ViewHolder, Data, Result> {

    final List<Data> data = new ArrayList<Data>();
    ListView listView;
    PullToRefreshLayout pullLayout;
    private TextView mFooterText;
    private PullToRefreshLayout.OnRefreshListener mRefreshListener;
    private PullToRefreshLayout.OnLoadMoreListener mLoadMoreListener;
    private AbsListView.OnScrollListener mExtraScrollListener;
    private boolean mHasMore = true;
    private boolean mLoadingMore;
    /** The row count that the list was last told of; the data may change before it is told. */
    private int mShownCount;

    final ListAdapter<VH, Data> adapter = new ListAdapter<VH, Data>() {
        @Override
        public List<Data> getData() {
            return data;
        }

        @Override
        public int getItemCount() {
            return itemCount();
        }

        @Override
        public int getCount() {
            return mShownCount;
        }

        @Override
        public int getItemViewType(int position) {
            return itemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount();
        }

        @Override
        public long getItemId(int position) {
            return itemId(position);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            bindHolder(holder, position);
        }
    };

    /**
     * Loads when the list shows its last row, while a load-more listener is set and more rows
     * are expected.
     */
    final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mExtraScrollListener != null) {
                mExtraScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mExtraScrollListener != null) {
                mExtraScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (mLoadMoreListener != null && mHasMore && !mLoadingMore && itemCount() > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                mLoadingMore = true;
                mLoadMoreListener.onLoadMore();
            }
        }
    };

    abstract int itemCount();

    abstract int itemViewType(int position);

    abstract int viewTypeCount();

    abstract long itemId(int position);

    abstract VH createHolder(ViewGroup parent, int viewType);

    abstract void bindHolder(VH holder, int position);

    abstract void itemClick(ListView l, View v, int position, long id);

    abstract void loadStart();

    abstract Result load() throws Exception;

    abstract void loadComplete(Result result);

    abstract void loadFailure(Exception e);

    abstract boolean isAlive();

    /**
     * Finds the list (android.R.id.list, else the first ListView) and the pull layout in root and
     * wires them to the adapter, the item clicks, load-more and the pull gesture.
     */
    void bind(View root, AbsListView.OnScrollListener scroll) {
        listView = root.findViewById(android.R.id.list);
        if (listView == null) {
            listView = find(root, ListView.class);
        }
        pullLayout = find(root, PullToRefreshLayout.class);
        if (listView == null) {
            return;
        }
        FrameLayout footer = new FrameLayout(root.getContext());
        mFooterText = new TextView(root.getContext());
        int pad = (int) (12 * root.getResources().getDisplayMetrics().density);
        mFooterText.setPadding(pad, pad, pad, pad);
        mFooterText.setGravity(Gravity.CENTER);
        footer.addView(mFooterText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < itemCount()) {
                    itemClick(listView, view, position, id);
                }
            }
        });
        listView.setOnScrollListener(scroll);
        if (pullLayout != null) {
            pullLayout.setOnPullListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    } else {
                        pullLayout.setRefreshing(false);
                    }
                }
            });
        }
        updateFooter();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void updateFooter() {
        if (mFooterText != null) {
            mFooterText.setVisibility(mLoadMoreListener != null && itemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    void setOnLoadMoreListener(PullToRefreshLayout.OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        updateFooter();
    }

    void setOnListScrollListener(AbsListView.OnScrollListener listener) {
        mExtraScrollListener = listener;
    }

    /**
     * true shows the indicator and starts a refresh through the refresh listener; false only
     * hides the indicator.
     */
    void setRefreshing(boolean refreshing) {
        if (pullLayout != null) {
            pullLayout.setRefreshing(refreshing);
        }
        if (refreshing && mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    void loadMoreComplete() {
        mLoadingMore = false;
    }

    void allHasLoaded(boolean hasMore, String loadingText, String noMoreText) {
        mHasMore = hasMore;
        if (mFooterText != null) {
            mFooterText.setText(hasMore ? loadingText : noMoreText);
        }
    }

    void notifyDataSetChanged() {
        mShownCount = itemCount();
        adapter.notifyDataSetChanged();
        updateFooter();
    }

    private final BackgroundLoader<Result> mLoader = new BackgroundLoader<Result>() {
        @Override
        protected Result load() throws Exception {
            return ListCore.this.load();
        }

        @Override
        protected void loadComplete(Result result) {
            ListCore.this.loadComplete(result);
        }

        @Override
        protected void loadFailure(Exception e) {
            ListCore.this.loadFailure(e);
        }

        @Override
        protected boolean isAlive() {
            return ListCore.this.isAlive();
        }
    };

    void restartLoader() {
        loadStart();
        mLoader.restart();
    }
}
