/*
 * Base fragment for list screens, mirroring the list activity: a loader fills the list, with
 * pull-to-refresh and load-more. onRefresh and onLoadMore save the item count and restart the
 * loader. onRefreshComplete, also reached through onLoadFailure, decides whether load-more stays
 * on and swaps the placeholder views on the first load. The views are looked up lazily inside the
 * fragment's own view, and analytics are reported as page start and end keyed by the subclass
 * name.
 */
package com.calvidor.app.ui.base;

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
import com.calvidor.app.util.Constants;
import com.calvidor.app.util.ViewUtils;
import com.tendcloud.tenddata.TCAgent;

import retrofit.RetrofitError;

public abstract class ListFragment<VH extends ViewHolder, Data, Progress, Result>
		extends cn.blankapp.app.simple.ListFragment<VH, Data, Progress, Result> implements PullToRefreshLayout.OnRefreshListener,
		PullToRefreshLayout.OnLoadMoreListener {
	/**
	 * Taken from the runtime subclass, so each concrete list fragment is tracked under its own
	 * name.
	 */
	private final String TAG =getClass().getSimpleName();
	/**
	 * Found by ensureView inside this fragment's view, and null until that view exists and
	 * ensureView has run.
	 */
	private View mLoadingView, mEmptyView, mErrorView;
	protected ProgressDialog mProgressDialog;

	/**
	 * False until the first onRefreshComplete; while false, refresh shows the loading view instead
	 * of the list.
	 */
	protected boolean mFirstLoaded = false;
	/**
	 * Set by onLoadMore and cleared by onRefresh, so completion and failure know which request
	 * ended.
	 */
	protected boolean mIsLoadMore = false;
	/**
	 * Count taken when a request starts. It is compared after a load-more, or set to -1 when one
	 * fails.
	 */
	protected int mLastItemCount=0;
	
	@Override
	public View createHeaderView() {
		// Sets the pull layout's close timings before the base class builds the header.
		getPullToRefreshLayout().setDurationToClose(200);
		getPullToRefreshLayout().setDurationToCloseHeader(400);
		return super.createHeaderView();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Reported as a page start or end keyed by TAG, so each fragment in a host activity is
		// tracked separately.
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
	 * Needs ensureView to have found a TextView with id empty. A resourceId of -1 sets the text
	 * only. Bounds are set because setCompoundDrawables draws a drawable at the bounds it already
	 * has.
	 */
	public void setEmptyView(String emptyStr, int resourceId) {
		TextView emptyView = (TextView) mEmptyView;
		emptyView.setText(emptyStr);
		if (resourceId != -1) {
			Drawable topDrawable = getActivity().getResources().getDrawable(resourceId);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			emptyView.setCompoundDrawables(null, topDrawable, null, null);
		}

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
		// When rows are shown, the error goes to HandleErrorsLogic and the list stays. Only an
		// empty list gets the error view.
		if (!isEmpty()) {
			HandleErrorsLogic.def(getActivity(), e);
		} else {
			ensureView();
			if (mLoadingView != null)
				ViewUtils.setInvisible(mLoadingView, true);
			if (mEmptyView != null)
				ViewUtils.setInvisible(mEmptyView, true);
			if (mErrorView != null) {
				ViewUtils.setInvisible(mErrorView, false);
				// The error view stands in as the list's empty view, and tapping it clears the
				// data and reloads.
				getListView().setEmptyView(mErrorView);
				mErrorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						retryRefresh();
					}
				});
			}

			// A message is set only when the error view is a TextView. The RetrofitError kind
			// chooses it, and HTTP includes the response status code.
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Pull is disabled once the view exists. Subclasses call setMode after this to enable
		// refresh or load-more.
		setMode(PullToRefreshMode.DISABLED);
	
	}

	public void setMode(PullToRefreshMode mode) {

		// PULL_FROM_START enables refresh only, PULL_FROM_END attaches only load-more, and BOTH
		// attaches both. Other modes disable the layout and detach load-more. Nothing happens
		// until the pull layout exists.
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
		mIsLoadMore=false;
		restartLoader();
		
		// Before the first load, show the loading view and hide the list, the empty view and the
		// error view until completion.
		if (!mFirstLoaded) {
			ensureView();
			if (mLoadingView != null)
				ViewUtils.setInvisible(mLoadingView, false);
			if (mEmptyView != null){
				ViewUtils.setInvisible(mEmptyView, true);
				getListView().setEmptyView(null);
			}
			if (mErrorView != null){
				ViewUtils.setInvisible(mErrorView, true);
			}
		
			getListView().setVisibility(View.INVISIBLE);
		}
		mLastItemCount=getItemCount();
	}

	@Override
	public void onLoadMore() {
		mIsLoadMore=true;
		// Saved before the loader restarts, so completion can see whether rows were appended.
		mLastItemCount=getItemCount();
		restartLoader();
		

	}
	/**
	 * 是否是加载更多
	 */
	public boolean isLoadMore() {
		return mIsLoadMore;
	}

	public void onRefreshComplete() {
		    // Runs on success and failure. Setting mFirstLoaded keeps later refreshes from showing
		    // the loading view again.
		    super.setRefreshing(false);
			if(!mFirstLoaded){
				ensureView();
				if (mLoadingView != null)
					ViewUtils.setInvisible(mLoadingView, true);
				if (mEmptyView != null){
					ViewUtils.setInvisible(mEmptyView, false);
					getListView().setEmptyView(mEmptyView);
				}
				if (mErrorView != null){
					ViewUtils.setInvisible(mErrorView, true);
				
				}
				getListView().setVisibility(View.VISIBLE);
			}
			mFirstLoaded = true;
			
			if(mIsLoadMore){
				loadMoreComplete();
				// Load-more continues only if the last request added items or failed.
				allHasLoaded(mLastItemCount!=getItemCount(), getString(R.string.load_more_loading), getString(R.string.load_more_loaded_no_more));
				
			}else{
				// The refresh path uses fixed labels and always Constants.LIST_COUNT as the page
				// size, unlike the activity's configurable count.
				allHasLoaded(true, "加载中", "已加载全部");
				// With a page size of 20, a first page of 12 rows ends load-more. A full or empty
				// page keeps it on.
				if(getData().size()<Constants.LIST_COUNT && getData().size()>0 ){//条数达不到限制数目时
					allHasLoaded(false, "加载中", "已加载全部");
				}
				
			}
			
			notifyDataSetChanged();

	}

	public void retryRefresh() {
		// Clearing the data makes isEmpty true, and resetting mFirstLoaded brings the loading view
		// back in onRefresh.
		getData().clear();
		notifyDataSetChanged();
		mFirstLoaded = false;
		onRefresh();
	}

	public void ensureView() {
		// Uses the fragment's own view, so a call before the view exists finds nothing and a later
		// call fills the views in.
		View rootView = getView();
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
		// One dialog, bound to the host activity, is reused; it cannot be cancelled, so
		// dismissProgressDialog must close it.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(getActivity());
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

	protected void setEmptyText(String text) {
		// Has an effect only after ensureView has found the empty view and it is a TextView.
		if (mEmptyView != null && mEmptyView instanceof TextView) {
			((TextView) mEmptyView).setText(text);
		}
	}

}
