/*
 * Runs the shared loading, empty and error placeholder handling and the pull-to-refresh and
 * load-more footer around the background loader of ListBookFragment. onRefresh and onLoadMore
 * record whether the pending load is a load-more and the item count before it, then restart the
 * loader. A subclass's onLoadComplete must end by calling onRefreshComplete; onLoadFailure calls
 * it itself. mFirstLoaded gates the placeholder swapping so that only the first load shows the
 * loading view and hides the list, and retryRefresh resets it to run that sequence again.
 * Placeholder views are looked up lazily by ensureView and cached in fields, so each use checks
 * them for null.
 */
package com.calvidor.app.ui.base.bookingFragment;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.blankapp.widget.PullToRefreshLayout;
import cn.jpush.android.api.JPushInterface;

import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.util.Constants;
import com.calvidor.app.util.ViewUtils;
import com.tendcloud.tenddata.TCAgent;

import retrofit.RetrofitError;

public abstract class BaseBookListFragment<VH extends com.calvidor.app.ui.base.ViewHolder, Data, Progress, Result>
        extends ListBookFragment<VH, Data, Progress, Result>
        implements PullToRefreshLayout.OnRefreshListener, PullToRefreshLayout.OnLoadMoreListener {

    /**
     * Runtime simple class name, so each subclass reports its own page name in the paired TCAgent
     * and JPushInterface calls of onResume and onPause.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * False until the first onRefreshComplete; while false, refresh start and end swap the loading
     * and empty views and hide or show the list.
     */
    protected boolean mFirstLoaded = false;
    /**
     * Set by onLoadMore and cleared by onRefresh; read after the load to choose between the footer
     * update and full-page handling, and by subclasses to pick the page to request.
     */
    protected boolean mIsLoadMore = false;
    /**
     * Item count taken when a load starts, compared in onRefreshComplete to tell whether a
     * load-more added anything; -1 marks a failed load-more.
     */
    protected int mLastItemCount = 0;
    protected ProgressDialog mProgressDialog;

    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;

    @Override
    public View createHeaderView() {
        getPullToRefreshLayout().setDurationToClose(200);
        getPullToRefreshLayout().setDurationToCloseHeader(400);
        return super.createHeaderView();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), TAG);
        JPushInterface.onFragmentResume(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), TAG);
        JPushInterface.onFragmentPause(getActivity(), TAG);
    }


    /**
     * 函数功能描述: 设置空内容
     */
    public void setEmptyView(String contentTips, int resId) {
        // Casts the cached empty view, so ensureView must already have found a TextView with id
        // empty; the text is replaced on every call.
        TextView emptyView = (TextView) mEmptyView;
        emptyView.setText(contentTips);
        // -1 means text only, and any top drawable set by an earlier call stays in place.
        if (resId != -1) {
            Drawable topDrawable = getActivity().getResources().getDrawable(resId);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size first.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            emptyView.setCompoundDrawables(null, topDrawable, null, null);
        }
    }


    /**
     * These adapter and loader methods return 0 or null or do nothing; subclasses supply the real
     * holder creation, binding and loading.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public Result loadInBackground() throws Exception {
        return null;
    }

    /**
     * A subclass override must call onRefreshComplete, or the refresh indicator, footer and
     * first-load placeholders are never updated.
     */
    @Override
    public void onLoadComplete(Result data) {

    }

    @Override
    public void onLoadFailure(Exception error) {
        // A failed load-more matches no count, so load-more stays on for a later try.
        if (mIsLoadMore) {
            mLastItemCount = -1;
        }
        // Normal completion runs first; on an empty list the branch below then replaces the empty
        // view it just showed with the error view.
        onRefreshComplete();

        // With items already shown, the error goes to HandleErrorsLogic and the list is kept; only
        // an empty list swaps in the error view.
        if (!isEmpty()) {
            HandleErrorsLogic.def(getActivity(), error);
        } else {
            ensureView();

            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, true);
            }

            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, true);
            }

            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, false);
                getListView().setEmptyView(mErrorView);

                // Tapping the error view runs retryRefresh, which clears the data and repeats the
                // first-load sequence.
                mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryRefresh();
                    }
                });
            }

            // The message is replaced only for Retrofit errors shown in a TextView; other errors
            // keep the error view's current text.
            if (error instanceof RetrofitError && mErrorView instanceof TextView) {

                TextView errorView = (TextView) mErrorView;
                RetrofitError retrofitError = (RetrofitError) error;

                switch (retrofitError.getKind()) {
                    case NETWORK:
                        errorView.setText(R.string.network_not_connected);
                        break;
                    case CONVERSION:
                        errorView.setText(R.string.json_parser_failed);
                        break;
                    case HTTP:
                        errorView.setText(getString(R.string.http_status_code_error, retrofitError.getResponse().getStatus()));
                        break;
                    case UNEXPECTED:
                        errorView.setText(retrofitError.getCause().getMessage());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onLoadProgressUpdate(Progress... progress) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh starts disabled; subclasses call setMode after this super call to turn
        // on a mode.
        setMode(PullToRefreshMode.DISABLED);
    }

    /**
     * Does nothing until the pull-to-refresh layout exists. The layout's enabled flag controls the
     * pull gesture, while the registered listeners decide which of onRefresh and onLoadMore this
     * fragment receives.
     */
    public void setMode(PullToRefreshMode mode) {
        if (getPullToRefreshLayout() != null) {
            if (mode == PullToRefreshMode.PULL_FROM_START) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(null);
            } else if (mode == PullToRefreshMode.PULL_FROM_END) {
                getPullToRefreshLayout().setEnabled(false);
                setOnRefreshListener(null);
                setOnLoadMoreListener(this);
            } else if (mode == PullToRefreshMode.BOTH) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(this);
            } else {
                // Any other mode, DISABLED included, turns off the gesture and load-more; the
                // refresh listener keeps whatever was set before.
                getPullToRefreshLayout().setEnabled(false);
                setOnLoadMoreListener(null);
            }
        }
    }

    @Override
    public void onRefresh() {
        mIsLoadMore = false;
        restartLoader();

        if (!mFirstLoaded) {
            ensureView();

            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, false);
            }

            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, true);
                // Detaching the empty view stops the list from showing it over the loading view
                // while it has no items.
                getListView().setEmptyView(null);
            }

            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, true);
            }

            // hide the list until the first load completes
            getListView().setVisibility(View.INVISIBLE);
        }

        mLastItemCount = getItemCount();
    }

    @Override
    public void onLoadMore() {
        mIsLoadMore = true;
        // Counted before restarting the loader, so the value reflects the list before the new page
        // is added.
        mLastItemCount = getItemCount();
        restartLoader();
    }

    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    public void onRefreshComplete() {
        super.setRefreshing(false);

        if (!mFirstLoaded) {
            ensureView();

            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, true);
            }

            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, false);
                getListView().setEmptyView(mEmptyView);
            }

            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, true);
            }

            // show the list again
            getListView().setVisibility(View.VISIBLE);
        }

        // Set after the placeholder swap, so only the first completion, or the first after
        // retryRefresh, changes placeholder visibility.
        mFirstLoaded = true;

        if (mIsLoadMore) {
            loadMoreComplete();
            // If a load-more that succeeded did not change the count, the footer switches to
            // no-more. For example, 20 items before and 20 after passes false.
            allHasLoaded(mLastItemCount != getItemCount(), getString(R.string.load_more_loading), getString(R.string.load_more_loaded_no_more));
        } else {
            // A refresh first assumes more pages exist, then turns that off for a partly filled
            // page: fewer than Constants.LIST_COUNT items but at least one means no next page. An
            // empty result keeps more pages on.
            allHasLoaded(true, "加载中", "已加载全部");
            if (getData().size()<Constants.LIST_COUNT && getData().size()>0) {
                allHasLoaded(false, "加载中", "已加载全部");
            }
        }

        notifyDataSetChanged();
    }

    public void retryRefresh() {
        // Clears and redraws before resetting mFirstLoaded, so the loading view appears over an
        // empty list instead of stale items.
        getData().clear();
        notifyDataSetChanged();
        mFirstLoaded = false;
        onRefresh();
    }

    public void ensureView() {
        // With no fragment view yet nothing is cached, and later calls retry because only null
        // fields are looked up.
        View view = getView();

        if (view != null) {
            if (mLoadingView == null) {
                mLoadingView = view.findViewById(R.id.loading);
            }

            if (mEmptyView == null) {
                mEmptyView = view.findViewById(R.id.empty);
            }

            if (mErrorView == null) {
                mErrorView = view.findViewById(R.id.error);
            }
        }
    }

    protected void showProgressDialog(int msgId) {
        showProgressDialog(getString(msgId));
    }

    /**
     * One dialog is kept and reused; each call updates its message and makes it non-cancelable
     * before showing it.
     */
    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }

        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(msg);

        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void setEmptyText(String text) {
        // Acts only once ensureView has cached an empty view that is a TextView; otherwise the
        // text is dropped.
        if ((mEmptyView != null) && (mEmptyView instanceof TextView)) {
            ((TextView) mEmptyView).setText(text);
        }
    }
}
