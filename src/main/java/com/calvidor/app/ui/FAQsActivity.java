/*
 * Shows a pull-to-refresh list of frequently asked questions for the current city. Tapping a
 * question expands it and collapses the others. onCreate picks the city code and starts a refresh.
 * The base list class then runs loadInBackground off the main thread and passes its result to
 * onLoadComplete, which fills the list. Each Question keeps its own showing flag, which the view
 * holder reads when it binds.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.QuestionLogic;
import com.calvidor.app.model.City;
import com.calvidor.app.model.Question;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.QuestionViewHolder;
import com.calvidor.app.util.TextUtils;

import java.util.ArrayList;

public class FAQsActivity extends ListActivity<QuestionViewHolder, Question, Void, com.calvidor.app.model.Result<ArrayList<Question>>>{
    /**
     * City code sent with each question request; it is assigned only in onCreate, before the first
     * load.
     */
    private String mCityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        mCityCode = City.getCurrentCity().getNum();
        // An empty code from the current city is replaced with a fixed default, so the request
        // always carries a code.
        if(TextUtils.isEmpty(mCityCode)){
            mCityCode = "0755";
        }

        setMode(PullToRefreshMode.PULL_FROM_START);
        // Starts the first load at once instead of waiting for a pull gesture.
        onRefresh();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.activity_faqs_list_item, parent, false);
        return new QuestionViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        Question question = getItem(position);
        holder.bind(question);
    }

    @Override
    public com.calvidor.app.model.Result<ArrayList<Question>> loadInBackground() throws Exception {
        return QuestionLogic.getQuestions(mCityCode);
    }

    @Override
    public void onLoadComplete(com.calvidor.app.model.Result<ArrayList<Question>> data) {
        if(data.isSuccess()){
            // A successful result replaces the whole list; a failed one keeps the old items and
            // only shows the server's message.
            getData().clear();
            getData().addAll(data.getData());
        }else{
            Toaster.showShort(this, data.getMsg());
        }
        // Reached on both branches, so the refresh indicator stops whether or not the load
        // succeeded.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Question question = getData().get(position);
        // Tapping works like an accordion: if question 2 is open and question 5 is tapped, 2 is
        // closed here and 5 is opened below; tapping 5 again closes it and leaves none open.
        for(Question q: getData()){
            if(q.getId() != question.getId()){
                q.setShowing(false);
            }
        }

        question.setShowing(!question.isShowing());
        notifyDataSetChanged();
    }
}
