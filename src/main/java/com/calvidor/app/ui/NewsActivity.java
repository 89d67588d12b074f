/*
 * Shows a news list fetched in one request from ApiClient, with pull-to-refresh at both ends. The
 * first load does not start directly in onCreate. Instead, setRefreshing(true) is posted 200 ms
 * later. Every completed load goes through onLoadComplete, and a failed load shows the server's
 * message.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.News;
import com.calvidor.app.model.Result;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.NewsViewHolder;

import java.util.ArrayList;

public class NewsActivity extends ListActivity<NewsViewHolder, News, Void, Result<ArrayList<News>>> {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setMode(PullToRefreshMode.BOTH);
        // The Handler uses the main looper here, so the refresh state is set on the UI thread 200
        // ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }, 200);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled; all other items go to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_time_line_list_item, parent, false);
        return new NewsViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {

    }

    @Override
    public Result<ArrayList<News>> loadInBackground() throws Exception {
        // No page is passed, so a load started from either end requests the same data.
        return ApiClient.getApi().news();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<News>> data) {
        // Each load returns the whole list, which replaces the items shown.
        if (data.isSuccess()) {
            getData().clear();
            getData().addAll(data.getData());
        } else {
            // On failure the items already shown stay in place.
            Toaster.showShort(this, data.getMsg());
        }
        super.onRefreshComplete();
    }
}
