/*
 * Lists the comments on one teacher, whose id and total comment count arrive as intent extras,
 * with pull-to-refresh at both ends and paging that works like the order list: a refresh reloads
 * page 1 and replaces the rows, and a load-more fetches the next page and appends it. Row 0 uses a
 * header layout that binds the first comment together with the total count, and every other row
 * uses the plain item layout. Loading is skipped when no user is logged in.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.CoachLogic;
import com.calvidor.app.model.Comment;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.EvaluateListViewHolder;

import java.util.ArrayList;

public class StudentEvaluateActivity extends ListActivity<EvaluateListViewHolder, Comment, Void, Result<ArrayList<Comment>>> {

    public static final String TAG = StudentEvaluateActivity.class.getSimpleName();
    public static final int TYPE_HEADER = 0;    //ListView的头部
    public static final int TYPE_ITEM = 1;      //正常的条目
    /**
     * Passed to the base list through setListCount in onCreate.
     */
    public final static int EVALUATE_LIST_COUNT = 10; //评论数量

    /**
     * Taken from "extra_teacher_id"; 0 when the extra is missing.
     */
    private int mTeacherId;
    /**
     * Taken from "extra_comment_count", 0 when missing, and used only by the header row.
     */
    private int commentCount;
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluate);
        setMode(PullToRefreshMode.BOTH);
        setListCount(EVALUATE_LIST_COUNT);
        mTeacherId = getIntent().getIntExtra("extra_teacher_id", 0);
        commentCount = getIntent().getIntExtra("extra_comment_count", 0);
        onRefresh();
    }

    @Override
    public EvaluateListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only position 0 inflates the header layout.
        int layoutResId = (viewType == TYPE_HEADER) ? R.layout.activity_student_evaluate_header : R.layout.activity_student_evaluate_item;
        View convertView = LayoutInflater.from(StudentEvaluateActivity.this).inflate(layoutResId, parent, false);
        return new EvaluateListViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(EvaluateListViewHolder holder, int position) {
        if (position == 0) {
            // The header row still shows data item 0, passing the count alongside it.
            holder.bindHeader(getItem(position), commentCount);
        } else {
            holder.bind(getItem(position));
        }
        // The base class binding runs after this class has filled the holder.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public Result<ArrayList<Comment>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        // With no logged-in user the load returns null, which onLoadComplete treats as nothing to
        // add while still ending the refresh.
        if (User.getCurrentUser() == null) return null;
        // Refresh asks for page 1 and load-more for mCurrentPage + 1, e.g. page 3 after pages 1
        // and 2.
        int load_page = !isLoadMore() ? 1 : mCurrentPage + 1;
        return CoachLogic.getTeacherComments(mTeacherId, load_page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Comment>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        if (data != null) {
            if (data.isSuccess()) {
                // Rows are replaced only when a successful refresh arrives, so a failure keeps the
                // old rows.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
                getData().addAll(data.getData());
            } else {
                Toaster.showShort(StudentEvaluateActivity.this, data.getMsg());
            }
        }
        // Runs on every outcome so the pull indicator stops.
        super.onRefreshComplete();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned ids 0 and 1 must stay below getViewTypeCount, as ListView requires.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
