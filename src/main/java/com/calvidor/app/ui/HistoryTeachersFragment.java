/*
 * Shows a paged list of teachers the user has booked before, with pull-to-refresh at both ends. A
 * load starts through onRefresh, first from onViewCreated and later from a login event.
 * loadInBackground picks the page from isLoadMore and mCurrentPage. onLoadComplete then replaces
 * or extends getData(). Login and logout events arrive through EventBus for as long as the
 * fragment is registered, from onCreate to onDestroy. Tapping a row opens the teacher's detail
 * screen.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvidor.app.util.ActivityUtils;

import com.calvidor.app.R;
import com.calvidor.app.event.UserLoginEvent;
import com.calvidor.app.event.UserLogoutEvent;
import com.calvidor.app.logic.CoachLogic;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.ui.base.ListFragment;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.TeacherViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryTeachersFragment extends ListFragment<TeacherViewHolder, Teacher, Void, Result<ArrayList<Teacher>>> {

    /**
     * The last page that loaded successfully; a refresh resets it to 1, and a load-more only
     * advances it when the page it gets back is not empty.
     */
    private int mCurrentPage = 1;

    public static HistoryTeachersFragment newInstance() {
        return new HistoryTeachersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_coach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.BOTH);
        onRefresh();
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_coach_list_item, parent, false);
        return new TeacherViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        final Teacher data = getItem(position);
        holder.bind(data, false);
    }

    @Override
    public Result<ArrayList<Teacher>> loadInBackground() throws Exception {
        int page = 1;
        // Example: after pages 1 and 2 have loaded, mCurrentPage is 2, so a load-more asks for
        // page 3. If page 3 comes back empty, mCurrentPage stays at 2 and the next load-more asks
        // for page 3 again.
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }
        return CoachLogic.getHistoryTeacher(page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Teacher>> data) {
        // On failure the current items stay as they are and no message is shown.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else {
                if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
            }
            getData().addAll(data.getData());
        }
        // Checked after the merge, so the empty text appears both for a failed first load and for
        // an account with no history.
        if(isEmpty()) {
            setEmptyText("没有约过的教练~");
        }
        // Reached on every path, so the refresh indicator stops even when the load failed.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Teacher data = getItem(position);
        // The detail screen gets the id and also the whole teacher serialised as JSON.
        ActivityUtils.startActivity(getActivity(), TeacherDetailActivity.class, new HashMap<String, Object>() {{
            put("extra_teacher_id", data.getId());
            put("extra_teacher", data.toJSONString());
        }});
    }

    /**
     * EventBus delivers to these @Subscribe handlers by the event type.
     */
    @Subscribe
    public void onEvent(UserLoginEvent event) {
        // Clearing and notifying before the reload keeps the previous account's teachers from
        // staying on screen while the new request runs.
        getData().clear();
        notifyDataSetChanged();
        onRefresh();
    }

    @Subscribe
    public void onEvent(UserLogoutEvent event) {
        // Only clears the list; nothing is reloaded until the next refresh or login.
        getData().clear();
        notifyDataSetChanged();
    }
}
