/*
 * Lists training fields in the current city page by page, with pull-to-refresh and load-more, and
 * opens a map at a field's location. loadInBackground picks the page from mCurrentPage and the
 * base class's load-more flag. onLoadComplete then either replaces the list or appends to it.
 * Tapping a row opens the coach list for that field. Tapping its distance reaches onClickDistance
 * through the view holder's listener and shows a map marker, first in the map app and, failing
 * that, as a web page.
 */
package com.calvidor.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.TrainFieldLogic;
import com.calvidor.app.model.City;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.TrainFieldViewHolder;
import com.calvidor.app.util.ActivityUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class FieldNearByActivity extends ListActivity<TrainFieldViewHolder, TrainField, Void, com.calvidor.app.model.Result<ArrayList<TrainField>>> implements TrainFieldViewHolder.OnTrainFieldClickListener{

    /**
     * Number of the last page that returned data; starts at 1 and goes back to 1 on each refresh.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_nearby);

        setMode(PullToRefreshMode.PULL_FROM_START);

        onRefresh();
    }

    @Override
    public TrainFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.fragment_booking_field_list_item, parent, false);
        return new TrainFieldViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TrainFieldViewHolder holder, int position) {
        TrainField trainField = getItem(position);
        holder.bind(trainField, this);
    }

    @Override
    public com.calvidor.app.model.Result<ArrayList<TrainField>> loadInBackground() throws Exception {
        // A refresh always requests page 1. Load-more requests the page after the last one
        // counted; for example, once pages 1 and 2 have loaded with items, it asks for page 3.
        int page = isLoadMore() ? mCurrentPage + 1 : 1;
        return TrainFieldLogic.cityTrainField(City.getCurrentCity().getNum(), page);
    }

    @Override
    public void onLoadComplete(com.calvidor.app.model.Result<ArrayList<TrainField>> data) {

        if(data != null){
            if(data.isSuccess()){
                if(!isLoadMore()){
                    getData().clear();
                    mCurrentPage = 1;
                }else{
                    // The counter advances only when the page returned items, so an empty page is
                    // requested again on the next load-more.
                    if(data.getData().size() > 0){
                        mCurrentPage++;
                    }
                }

                getData().addAll(data.getData());
            }
        }else{
            // Only a null result shows this fixed toast; a result that is not successful leaves
            // the list as it was and shows no message.
            Toaster.showShort(this, "返回数据为空，请检查网络是否正常");
        }
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final TrainField trainField = getItem(position);
        ActivityUtils.startActivity(this, CoachListActivity.class, new HashMap<String, Object>(){
            {
                // Passes the field to the coach list as a JSON string under this extra key.
                put("extra_trainfield", trainField.toJSONString());
            }
        });
    }

    @Override
    public void onClickDistance(String name, String longitude, String latitude, String address) {
        try{
            // Intent.getIntent parses the intent URI and throws URISyntaxException if the URI is
            // malformed; startActivity throws ActivityNotFoundException when no installed app can
            // handle it. The name and address are URI-encoded so spaces and symbols survive in the
            // query.
            Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude
                    + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&src=ExampleCo|ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            // Baidu Map app not available, fall back to the web map
            String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&output=html&src=ExampleCo|ExampleApp";
            Log.e("TRAIN", url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }catch(URISyntaxException e){
            // Same web-page fallback as the branch above, used here when the intent URI cannot be
            // parsed.
            String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&output=html&src=ExampleCo|ExampleApp";
            Log.e("TRAIN", url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }
}
