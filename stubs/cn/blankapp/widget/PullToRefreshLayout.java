// Stand-in for the cn.blankapp library (no registry serves it): pull-to-refresh around a list.
package cn.blankapp.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullToRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pull gesture calls listener; a null listener makes the gesture do nothing.
     */
    public void setOnPullListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    /**
     * The indicator closes at once here, so the durations are not used.
     */
    public void setDurationToClose(int duration) {
    }

    public void setDurationToCloseHeader(int duration) {
    }
}
