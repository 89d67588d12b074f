/*
 * Shows the community feed of tweets with pull-to-refresh and load-more. The user can like or
 * unlike a tweet, preview its images, and open a photo picker from a floating button. Loading uses
 * a tweet id as the cursor: a refresh sends 0, and load-more sends the id of the last tweet in the
 * list. The activity is registered on the default EventBus from onCreate to onDestroy, and each
 * TweetChangeEvent reloads the feed from the start.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.calvidor.app.R;
import com.calvidor.app.event.TweetChangeEvent;
import com.calvidor.app.logic.CommunityLogic;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.fragment.PickPhotoDialogFragment;
import com.calvidor.app.ui.vh.TweetViewHolder;
import com.calvidor.app.ui.widget.photoview.ImagePagerActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FriendsCircleActivity extends ListActivity<TweetViewHolder, Tweet, Void, com.calvidor.app.model.Result<ArrayList<Tweet>>> implements TweetViewHolder.TweetListener {

    public static final String TAG = FriendsCircleActivity.class.getSimpleName();
    @ViewById(R.id.fab)
    private FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_circle);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // bus keeps a reference to the destroyed activity.
        EventBus.getDefault().register(this);

        setMode(PullToRefreshMode.BOTH);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(view.getId() == R.id.fab){
                    final FragmentManager fm = getSupportFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    // Shows the photo picker as a dialog fragment under the tag "pick photo".
                    final PickPhotoDialogFragment controlFragment =  PickPhotoDialogFragment.newInstance(true);
                    controlFragment.show(ft, "pick photo");
                }
            }
        });
        // Ties the button to list scrolling. Both direction callbacks are empty, and the base
        // class's mOnScrollListener is passed in as well.
        floatingActionButton.attachToListView(getListView(), new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {

            }
        }, mOnScrollListener);

        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public com.calvidor.app.model.Result<ArrayList<Tweet>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        int tid = 0;
        // For load-more, the id of the last tweet shown becomes the cursor; for example, if the
        // list ends with tweet 812, then tid is 812. A refresh, or load-more on an empty list,
        // sends 0.
        if(isLoadMore() && getData().size() > 0){
            tid = getData().get(getData().size()-1).getId();
        }
        return CommunityLogic.getTweetList(tid);
    }

    @Override
    public void onLoadComplete(com.calvidor.app.model.Result<ArrayList<Tweet>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        if(data != null){
            if(data.isSuccess()){
                // A refresh replaces the list, while load-more appends to it.
                if(!isLoadMore()){
                    getData().clear();
                }
                getData().addAll(data.getData());
            }else{
                Toaster.showShort(this, data.getMsg());
            }
        }else{
            Toaster.showShort(this, "数据为空，请重新加载");
        }
        super.onRefreshComplete();
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fragment_home_community_list_item, parent, false);
        return new TweetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        final Tweet tweet = getData().get(position);
        holder.bind(tweet, this);
    }

    @Override
    public void onClickLike(final Tweet tweet, final LinearLayout likeLayout) {

        // The like layout stays disabled until one of the three callbacks re-enables it, so
        // repeated taps cannot send overlapping requests.
        likeLayout.setEnabled(false);
        // The like state is captured before the request, so the callback flips whatever state was
        // showing when the user tapped.
        final boolean islike = tweet.isHas_like();
        CommunityLogic.tweetLike(tweet.getId(), new CommunityLogic.LikeTweetCallback() {
            @Override
            public void onLikeTweetSuccess() {
                if(islike){
                    Toaster.showShort(FriendsCircleActivity.this, "取消点赞");
                    // Unliking never takes the count below 0: a count of 0 gives -1, which fails
                    // the > -1 test, so 0 is stored.
                    tweet.setLike_count(tweet.getLike_count()-1>-1?tweet.getLike_count()-1:0);
                }else{
                    Toaster.showShort(FriendsCircleActivity.this, "已点赞");
                    tweet.setLike_count(tweet.getLike_count()+1);
                }
                tweet.setHas_like(!islike);
                notifyDataSetChanged();
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetFailure(int errorCode, String errorMessage) {
                Toaster.showShort(FriendsCircleActivity.this, errorMessage);
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetError(Exception error) {
                HandleErrorsLogic.def(FriendsCircleActivity.this, error);
                likeLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onClickComment(Tweet tweet) {

    }


    @Override
    public void ImagePreviewClick(int item, ArrayList<String> strings) {
        // Opens the full-screen image pager at the tapped index; is_file false marks the entries
        // as not being files.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", strings);
        intent.putExtra("image_index", item);
        intent.putExtra("is_file", false);
        startActivity(intent);
    }

    /**
     * Any tweet change posted on the bus triggers a full refresh from the first tweet.
     */
    @Subscribe
    public void onEvent(TweetChangeEvent event){
        onRefresh();
    }
}
