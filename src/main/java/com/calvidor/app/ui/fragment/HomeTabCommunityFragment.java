package com.calvidor.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.event.TweetChangeEvent;
import com.calvidor.app.logic.CommunityLogic;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.ui.TweetDetailActivity;
import com.calvidor.app.ui.base.ListFragment;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.TweetViewHolder;
import com.calvidor.app.ui.widget.photoview.ImagePagerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * The logged-in home tab: the community feed, paged by the last tweet's id, with likes, the
 * photos full screen and a button to post.
 */
public class HomeTabCommunityFragment extends ListFragment<TweetViewHolder, Tweet, Void, Result<ArrayList<Tweet>>>
        implements TweetViewHolder.TweetListener {

    public static HomeTabCommunityFragment newInstance() {
        return new HomeTabCommunityFragment();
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
        return inflater.inflate(R.layout.fragment_home_community, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.BOTH);
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickPhotoDialogFragment.newInstance(true).show(getChildFragmentManager(), "pick photo");
            }
        });
        onRefresh();
    }

    @Override
    public Result<ArrayList<Tweet>> loadInBackground() throws Exception {
        int lastId = 0;
        if (isLoadMore() && getData().size() > 0) {
            lastId = getData().get(getData().size() - 1).getId();
        }
        return CommunityLogic.getTweetList(lastId);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Tweet>> data) {
        if (data != null && data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
            }
            getData().addAll(data.getData());
        } else if (data != null) {
            Toaster.showShort(getActivity(), data.getMsg());
        }
        onRefreshComplete();
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TweetViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_community_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        holder.bind(getData().get(position), this);
    }

    @Override
    public void onClickComment(Tweet tweet) {
        Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
        intent.putExtra("extra_tweet_id", tweet.getId());
        startActivity(intent);
    }

    @Override
    public void onClickLike(final Tweet tweet, final LinearLayout like) {
        like.setEnabled(false);
        final boolean liked = tweet.isHas_like();
        CommunityLogic.tweetLike(tweet.getId(), new CommunityLogic.LikeTweetCallback() {
            @Override
            public void onLikeTweetSuccess() {
                tweet.setLike_count(Math.max(0, tweet.getLike_count() + (liked ? -1 : 1)));
                tweet.setHas_like(!liked);
                notifyDataSetChanged();
                like.setEnabled(true);
            }

            @Override
            public void onLikeTweetFailure(int errorCode, String errorMessage) {
                Toaster.showShort(getActivity(), errorMessage);
                like.setEnabled(true);
            }

            @Override
            public void onLikeTweetError(Exception error) {
                HandleErrorsLogic.def(getActivity(), error);
                like.setEnabled(true);
            }
        });
    }

    @Override
    public void ImagePreviewClick(int position, ArrayList<String> photos) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", photos);
        intent.putExtra("image_index", position);
        intent.putExtra("is_file", false);
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(TweetChangeEvent event) {
        if (getView() != null) {
            onRefresh();
        }
    }
}
