/*
 * Keyword search screen for either coaches or training fields, chosen once from the
 * extra_search_type intent extra. Tapping the search button or the keyboard search action calls
 * onRefresh, which drives the base list's load cycle. In that cycle, onLoadStart hides the start
 * page, loadInBackground fetches one page and wraps each Teacher or TrainField in a Booking, and
 * onLoadComplete merges the result into getData(). mCurrentPage is shared by these steps and
 * onTextChanged to pick the next page to request. The type branches all compare against the two
 * HomeTabBookFragment tab constants, so row layout, binding and click target follow the same
 * choice.
 */
package com.calvidor.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import com.calvidor.app.util.ActivityUtils;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.CoachLogic;
import com.calvidor.app.logic.TrainFieldLogic;
import com.calvidor.app.model.Booking;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.fragment.HomeTabBookFragment;
import com.calvidor.app.ui.vh.SearchViewHolder;
import com.calvidor.app.ui.vh.TrainFieldViewHolder;
import com.calvidor.app.util.DensityUtil;
import com.calvidor.app.util.TextUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends
        ListActivity<SearchViewHolder, Booking, Void, Result<ArrayList<Booking>>>
        implements TextView.OnEditorActionListener, TextWatcher,
        TrainFieldViewHolder.OnTrainFieldClickListener {

    public static final String TAG = SearchActivity.class.getSimpleName();

    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewById(R.id.keyword)
    private EditText mKeyWord;
    @ViewById(R.id.search_btn)
    private ImageButton mSearch;
    @ViewById(R.id.search_hint)
    private TextView mSearchHint;
    @ViewById(R.id.start_page)
    private FrameLayout mStartPage;

    /**
     * Last page merged into the list; a load-more requests mCurrentPage + 1. A fresh search sets
     * it to 1 and any text edit sets it to 0.
     */
    private int mCurrentPage = 1;
    /**
     * Read in onCreate and set to -1 when the extra is absent. A value matching neither tab keeps
     * the default hint, loads an empty list and uses the field row layout.
     */
    private int type; //1 寻找训练场 0 教练

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar(mToolbar);
        // Zero resources turn off the enter animation; onBackPressed does the same on exit.
        overridePendingTransition(0, 0);
        mKeyWord.setOnEditorActionListener(this);
        mKeyWord.addTextChangedListener(this);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword only shows a toast asking for one, and no load starts.
                if (TextUtils.isEmpty(mKeyWord.getText().toString())) {
                    Toaster.showShort(SearchActivity.this, "请输入要搜索的关键字");
                } else {
                    Keyboard.hideSoftInput(SearchActivity.this);
                    onRefresh();
                }
            }
        });
        type = getIntent().getIntExtra("extra_search_type",-1);
        Log.e(TAG,">>>TYPE;" + type);
        if (type == HomeTabBookFragment.TAB_COACH) {
            mKeyWord.setHint(getString(R.string.home_booking_search_coach));
            mSearchHint.setText(getString(R.string.search_coach));
        } else if (type == HomeTabBookFragment.TAB_FIELD) {
            mKeyWord.setHint(getString(R.string.home_booking_search_field));
            mSearchHint.setText(getString(R.string.search_field));
            // Only the field list gets a 10dp gap between rows, converted to pixels for the
            // screen's density.
            getListView().setDividerHeight(DensityUtil.dip2px(this, 10));
        }
        setMode(PullToRefreshMode.PULL_FROM_END);
        Keyboard.showSoftInput(mKeyWord);
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        // The start page stays hidden until the next text edit makes it visible again.
        mStartPage.setVisibility(View.GONE);
    }

    @Override
    public Result<ArrayList<Booking>> loadInBackground() throws Exception {
        Log.e(TAG,">>>loadInBackground");
        String keyword = mKeyWord.getText().toString();
        // Example: after the first search mCurrentPage is 1, so a load-more asks for page 2; after
        // a text edit it is 0, so a load-more asks for page 1.
        int page = 1;
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }

        // The result is built here rather than passed through, so its status is "success" with
        // code 200 whatever the logic calls returned; only the mapped list varies.
        Result<ArrayList<Booking>> result = new Result<>();
        ArrayList<Booking> bookingList = new ArrayList<>();
        if (type == HomeTabBookFragment.TAB_FIELD) {
            // Both searches are scoped to the current user's city, which is read again on each
            // load.
            final Result<ArrayList<TrainField>> field_result = TrainFieldLogic.searchTrainField(keyword
                    ,User.getCurrentUser().getCity()
                    ,page);
            ArrayList<TrainField> trainFields = field_result.getData();

            if (!trainFields.isEmpty()) {
                for (int i = 0; i < trainFields.size(); i++) {
                    // Each item is wrapped in a Booking so both search kinds share one list type;
                    // rows later unwrap it with getTrainField or getTeacher.
                    bookingList.add(new Booking(trainFields.get(i)));
                }
            }
        } else if (type == HomeTabBookFragment.TAB_COACH) {
            Result<ArrayList<Teacher>> teacher_result = CoachLogic.searchTeacher(keyword
                    ,User.getCurrentUser().getCity()
                    ,page);
            ArrayList<Teacher> teachers = teacher_result.getData();
            if (!teachers.isEmpty()) {
                for (int i = 0; i < teachers.size(); i++){
                    bookingList.add(new Booking(teachers.get(i)));
                }
            }
        }
        result.setData(bookingList);
        result.setStatus("success");
        result.setCode(200);
        return result;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Booking>> data) {
        Log.e(TAG,">>>onLoadComplete");
        setLoadingShow(false);
        if (data != null) {
            if (data.getData() != null) {
                // A fresh search replaces the list and resets the page count, while a load-more
                // appends to it.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else {
                    // The count advances only if the page returned items.
                    if (data.getData().size() > 0) {
                        mCurrentPage = mCurrentPage + 1;
                    }
                }
                getData().addAll(data.getData());
                // An empty list after merging means nothing was found for the keyword across all
                // loaded pages; the empty text names coaches or fields by type.
                if (getData().size() == 0) {
                    // The keyboard hide is posted 50 ms later, so it runs after the showSoftInput
                    // call below in the same pass.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Keyboard.hideSoftInput(mKeyWord);
                        }
                    },50);
                    Toaster.showShort(this, "没有找到相关信息");
                    if (type == HomeTabBookFragment.TAB_COACH) {
                        setEmptyText("没有找到相关的教练");
                    } else {
                        setEmptyText("没有找到相关的训练场");
                    }
                }
            } else {
                // A result with a null list shows a generic error and leaves the shown list
                // unchanged.
                Toaster.showShort(this, R.string.error_unknown);
            }
            dismissProgressDialog();
            if (getData().size() == 0){
                Keyboard.showSoftInput(mKeyWord);
            } else {
                Keyboard.hideSoftInput(mKeyWord);
            }

        }
        // Runs even when data is null, so the refresh indicator is ended on every completion.
        super.onRefreshComplete();
    }

    @Override
    public void onLoadFailure(Exception e) {
        super.onLoadFailure(e);
        // Loading display is turned off here as in onLoadComplete; onTextChanged turns it back on.
        setLoadingShow(false);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG,">>>onCreateViewHolder");
        final View convertView = LayoutInflater.from(parent.getContext())
                .inflate(type == HomeTabBookFragment.TAB_COACH ? R.layout.fragment_booking_coach_list_item : R.layout.fragment_booking_field_list_item
                        , parent, false);
        return new SearchViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        Log.e(TAG,">>>onBindViewHolder");
        if (type == HomeTabBookFragment.TAB_COACH) {
            holder.bindTeacher(getData().get(position).getTeacher());
        } else if (type == HomeTabBookFragment.TAB_FIELD) {
            // Field rows get this activity as their distance-click listener, which leads to
            // onClickDistance.
            holder.bindField(getData().get(position).getTrainField(),this);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (type == HomeTabBookFragment.TAB_COACH) {
            final Teacher data = getData().get(position).getTeacher();
            // A row without a teacher does nothing. Otherwise the detail screen receives both the
            // id and the full JSON.
            if (data != null) {
                ActivityUtils.startActivity(this,TeacherDetailActivity.class,new HashMap<String, Object>() {
                    {
                        put("extra_teacher_id",data.getId());
                        put("extra_teacher",data.toJSONString());
                    }
                });
            }
        } else {
            // Any non-coach type opens the coach list for the tapped field, passed as JSON under
            // extra_trainfield.
            final TrainField trainField = getData().get(position).getTrainField();
            ActivityUtils.startActivity(this, CoachListActivity.class, new HashMap<String, Object>() {
                {
                    put("extra_trainfield",trainField.toJSONString());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The home button also falls through to the superclass, whose return value is reported.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only for the search action with an empty keyword; a started search and all
        // other actions return false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if ( !TextUtils.isEmpty(mKeyWord.getText().toString())) {
                Keyboard.hideSoftInput(this);
                onRefresh();
            }  else if (TextUtils.isEmpty(mKeyWord.getText().toString())){
                Toaster.showShort(this, "请输入要搜索的关键字");
                return true;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit discards shown results and brings back the start page; new results come only
        // from an explicit search. A load-more on the empty list asks for page 1.
        getData().clear();
        mCurrentPage = 0;
        notifyDataSetChanged();
        setLoadingShow(true);
        mStartPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClickDistance(String name,String longitude, String latitude,String address) {
        try {
            // Tries the bdapp map intent first. The marker location is "latitude,longitude", so
            // latitude 31.2 and longitude 121.4 give location=31.2,121.4, while the name and
            // address are URL-encoded.
            Intent intent = Intent.getIntent("intent://map/marker?location="
                    + latitude + "," + longitude
                    + "&title=" + Uri.encode(name)
                    + "&content=" + Uri.encode(address)
                    + "&src=ExampleCompany|ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); // 启动调用
        } catch (URISyntaxException | ActivityNotFoundException e) {
            String url = "http://api.map.baidu.com/marker?location="
                    + latitude + "," + longitude  + "&title="
                    + Uri.encode(name)+ "&content="+Uri.encode(address) + "&output=html&"
                    + "src=ExampleCompany|ExampleApp";

            Log.e("TRAIN",url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }
}
