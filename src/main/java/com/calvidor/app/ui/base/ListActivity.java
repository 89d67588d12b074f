/*
 * Base activity for list screens that load data with a background loader and offer pull-to-refresh
 * and load-more. onRefresh and onLoadMore record the current item count and restart the loader.
 * onRefreshComplete runs after each load, and onLoadFailure also calls it. It compares counts to
 * decide whether load-more stays on and, on the first load, swaps the loading view for the list.
 * The loading, empty and error views are looked up lazily by ensureView. The flags below carry
 * state from a request to its completion.
 */
package com.calvidor.app.ui.base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.blankapp.widget.PullToRefreshLayout;
import cn.jpush.android.api.JPushInterface;

import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.Constants;
import com.calvidor.app.util.ViewUtils;
import com.tendcloud.tenddata.TCAgent;

import retrofit.RetrofitError;

public abstract class ListActivity<VH extends ViewHolder, Data, Progress, Result>
		extends cn.blankapp.app.simple.ListActivity<VH, Data, Progress, Result> implements
		PullToRefreshLayout.OnRefreshListener, PullToRefreshLayout.OnLoadMoreListener {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Looked up by ensureView from the ids loading, empty and error in the window. Each stays null
	 * if the layout lacks it, so every use checks for null first.
	 */
	private View mLoadingView, mEmptyView, mErrorView;
	protected ProgressDialog mProgressDialog;

	/**
	 * False until the first onRefreshComplete. While false, a refresh shows the loading view and
	 * hides the list; retryRefresh sets it back to false.
	 */
	protected boolean mFirstLoaded = false;
	/**
	 * Set by onLoadMore and cleared by onRefresh. It tells onRefreshComplete and onLoadFailure
	 * which kind of request just ended.
	 */
	protected boolean mIsLoadMore = false;
	/**
	 * Item count taken when a request starts. After a load-more it is compared with the new count,
	 * or set to -1 on failure.
	 */
	protected int mLastItemCount = 0;
	/**
	 * Page size for the short-page check in onRefreshComplete; 0 means Constants.LIST_COUNT is
	 * used instead.
	 */
	private int mListCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityUtils.addActivity(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public View createHeaderView() {
		// Tunes how long the pull layout takes to close before the base class builds its header.
		getPullToRefreshLayout().setDurationToClose(200);
		getPullToRefreshLayout().setDurationToCloseHeader(400);
		return super.createHeaderView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume is reported to TCAgent and JPushInterface, paired with the pause calls in
		// onPause.
		TCAgent.onResume(this);
		
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		JPushInterface.onPause(this);

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int pos) {
		return null;
	}

	@Override
	public void onBindViewHolder(VH itemHolder, int pos) {

	}

	@Override
	public Result loadInBackground() throws Exception {
		return null;
	}

	@Override
	public void onLoadComplete(Result data) {

	}

	@Override
	public void onLoadFailure(Exception e) {
		// A failed load-more matches no count, so load-more stays on for a later try.
		if (mIsLoadMore)
			mLastItemCount = -1;
		onRefreshComplete();
		// When rows are already shown, the error goes to HandleErrorsLogic and the list stays.
		// Only an empty list switches to the error view.
		if (!isEmpty()) {
			HandleErrorsLogic.def(ListActivity.this, e);
		} else {
			ensureView();
			if (mLoadingView != null)
				ViewUtils.setInvisible(mLoadingView, true);
			if (mEmptyView != null)
				ViewUtils.setInvisible(mEmptyView, true);
			if (mErrorView != null) {
				ViewUtils.setInvisible(mErrorView, false);
				// The error view becomes the list's empty view, so it replaces the empty list.
				// Tapping it clears the data and reloads from scratch.
				getListView().setEmptyView(mErrorView);
				mErrorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						retryRefresh();
					}
				});
			}

			// Text is set only when the error view is a TextView. The RetrofitError kind picks the
			// message; HTTP shows the response status, for example 404.
			if (e instanceof RetrofitError && mErrorView instanceof TextView) {
				TextView errorView = (TextView) mErrorView;
				RetrofitError error = (RetrofitError) e;
				switch (error.getKind()) {
				case NETWORK:
					errorView.setText(R.string.network_not_connected);
					break;
				case CONVERSION:
					errorView.setText(R.string.json_parser_failed);
					break;
				case HTTP:
					errorView.setText(getString(
							R.string.http_status_code_error, error
									.getResponse().getStatus()));
					break;
				case UNEXPECTED:
					errorView.setText(error.getCause().getMessage());
					break;
				}
			}
		}
	}

	@Override
	public void onLoadProgressUpdate(Progress... progress) {

	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		// Pulling is off once content is set. Subclasses call setMode afterwards to turn on
		// refresh or load-more.
		setMode(PullToRefreshMode.DISABLED);
	}

	/**
	 * PULL_FROM_START enables the layout with only the refresh listener. PULL_FROM_END disables
	 * the layout's pull but attaches load-more. BOTH attaches both listeners. Any other mode
	 * disables the layout and detaches load-more. Nothing happens before the pull layout exists.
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
				getPullToRefreshLayout().setEnabled(false);
				setOnLoadMoreListener(null);

			}
		}

	}

	@Override
	public void onRefresh() {
		mIsLoadMore = false;
		restartLoader();

		// Only before the first load: show the loading view, and detach the empty view so it
		// doesn't cover the empty list. The list stays hidden until onRefreshComplete.
		if (!mFirstLoaded) {
			ensureView();
			if (mLoadingView != null)
				ViewUtils.setInvisible(mLoadingView, false);
			if (mEmptyView != null) {
				ViewUtils.setInvisible(mEmptyView, true);
				getListView().setEmptyView(null);
			}
			if (mErrorView != null) {
				ViewUtils.setInvisible(mErrorView, true);
			}

			getListView().setVisibility(View.INVISIBLE);
		}
		mLastItemCount = getItemCount();
	}

	@Override
	public void onLoadMore() {
		mIsLoadMore = true;
		// The count is saved before the loader restarts, so onRefreshComplete can tell whether
		// rows were appended.
		mLastItemCount = getItemCount();
		restartLoader();

	}

	public boolean isLoadMore() {
		return mIsLoadMore;
	}

	public void onRefreshComplete() {
		  // Runs after success and failure alike. Once mFirstLoaded is set, later refreshes keep
		  // the list visible instead of showing the loading view.
		  super.setRefreshing(false);
		if (!mFirstLoaded) {
			ensureView();
			if (mLoadingView != null)
				ViewUtils.setInvisible(mLoadingView, true);
			if (mEmptyView != null) {
				ViewUtils.setInvisible(mEmptyView, false);
				getListView().setEmptyView(mEmptyView);
			}
			if (mErrorView != null) {
				ViewUtils.setInvisible(mErrorView, true);

			}
			getListView().setVisibility(View.VISIBLE);
		}
		mFirstLoaded = true;

		if (mIsLoadMore) {

			loadMoreComplete();
			// Load-more stays available only if the last page added items or failed. For example,
			// 40 rows before and 40 after ends it.
			allHasLoaded(
					mLastItemCount != getItemCount(),
					getString(R.string.load_more_loading),
					getString(R.string.load_more_loaded_no_more));

		} else {
			// A refresh turns load-more back on, then turns it off again if the first page is
			// short.
			allHasLoaded(true, getString(R.string.load_more_loading),
					getString(R.string.load_more_loaded_no_more));
			// With mListCount 20, a first page of 12 rows ends load-more, while 20 rows keeps it
			// on. An empty page also keeps it on and shows the empty view.
			if (getData().size() < (mListCount==0? Constants.LIST_COUNT : mListCount) && getData().size()>0 ) {// 条数达不到限制数目时
				allHasLoaded(false, getString(R.string.load_more_loading),
						getString(R.string.load_more_loaded_no_more));
			}

		}

		notifyDataSetChanged();

	}

	public void retryRefresh() {
		// Clearing the data makes isEmpty true, and resetting mFirstLoaded makes onRefresh show
		// the loading view again.
		getData().clear();
		notifyDataSetChanged();
		mFirstLoaded = false;
		onRefresh();
	}

	public void ensureView() {
		// Searches the whole window. A view once found is kept, so later calls fill in only the
		// views still missing.
		View rootView = getWindow().getDecorView().getRootView();
		if (rootView != null) {
			if (mLoadingView == null)
				mLoadingView = rootView.findViewById(R.id.loading);
			if (mEmptyView == null)
				mEmptyView = rootView.findViewById(R.id.empty);
			if (mErrorView == null)
				mErrorView = rootView.findViewById(R.id.error);
		}
	}

	protected void showProgressDialog(int titleId) {
		showProgressDialog(getString(titleId));
	}

	protected void showProgressDialog(String title) {
		// One dialog is reused for every call. It cannot be cancelled by the user, so
		// dismissProgressDialog must close it.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(title);
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}

	/**
	 * Has an effect only after ensureView has found the empty view.
	 */
	protected void setEmptyText(String text) {
		if (mEmptyView != null && mEmptyView instanceof TextView) {
			((TextView) mEmptyView).setText(text);
		}
	}

	/**
	 * Acts only if the loading view was found and is a TextView. Hiding uses GONE, so the view
	 * takes no space.
	 */
	protected void setLoadingShow(boolean isShow) {
		if (mLoadingView != null && mLoadingView instanceof TextView) {
			mLoadingView.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}

	public int getListCount() {
		return mListCount;
	}

	/**
	 * Setting 0 returns the short-page check to Constants.LIST_COUNT.
	 */
	public void setListCount(int listCount) {
		this.mListCount = listCount;
	}
}
