/*
 * Builds the logged-in home list. The first two rows are the function tiles and the ask/share row,
 * and the tweets follow them. A refresh loads the app config and the first page of tweets. Loading
 * more passes the id of the last loaded tweet. Taps on tiles, comments, likes and photos open
 * other screens or call CommunityLogic. A TweetChangeEvent on the EventBus triggers a refresh
 * while the view exists.
 */
package com.calvidor.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.api.URLs;
import com.calvidor.app.event.TweetChangeEvent;
import com.calvidor.app.logic.CommunityLogic;
import com.calvidor.app.logic.ConfigLogic;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.model.City;
import com.calvidor.app.model.Config;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.BrowserActivity;
import com.calvidor.app.ui.TweetDetailActivity;
import com.calvidor.app.ui.base.ListFragment;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.TweetViewHolder;
import com.calvidor.app.ui.widget.photoview.ImagePagerActivity;
import com.calvidor.app.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The logged-in home tab: above the feed, the function tiles of the app's config and the ask /
 * share row; then the community feed, paged by the last tweet's id, with likes, the photos full
 * screen and a button to post.
 */
public class HomeTabCommunityFragment extends ListFragment<TweetViewHolder, Tweet, Void, Result<ArrayList<Tweet>>>
        implements TweetViewHolder.TweetListener, TweetViewHolder.HomeClickListener {

    /**
     * The three view types. The first two are also the positions of the two top rows, which
     * getItemViewType relies on.
     */
    private static final int TYPE_FUNCTION = 0;
    private static final int TYPE_SHARE_ASK = 1;
    private static final int TYPE_TWEET = 2;
    /** The rows above the tweets: the tiles and the ask / share row. */
    private static final int TOP_ROWS = 2;

    /**
     * Written by loadInBackground off the main thread and read when rows are bound on the main
     * thread. It is replaced only when a config call succeeds with data.
     */
    private volatile ArrayList<Config> mConfigs = new ArrayList<Config>();

    public static HomeTabCommunityFragment newInstance() {
        return new HomeTabCommunityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment listens from onCreate to onDestroy, but onEvent acts only while a view
        // exists.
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
        // Both pull-down refresh and pull-up load-more are enabled.
        setMode(PullToRefreshMode.BOTH);
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child fragment manager ties the photo picker's dialog to this fragment.
                PickPhotoDialogFragment.newInstance(true).show(getChildFragmentManager(), "pick photo");
            }
        });
        // The first load starts as soon as the view exists.
        onRefresh();
    }

    @Override
    public Result<ArrayList<Tweet>> loadInBackground() throws Exception {
        // A lastId of 0 requests the first page.
        int lastId = 0;
        // Loading more with no tweets yet falls into the refresh branch, which also reloads the
        // config. For example, with tweets whose ids run 30, 29, 28, load-more asks for the tweets
        // after 28.
        if (isLoadMore() && getData().size() > 0) {
            lastId = getData().get(getData().size() - 1).getId();
        } else {
            // The tiles depend on the user and the current city, so they are fetched again on each
            // refresh.
            Result<ArrayList<Config>> configs = ConfigLogic.getAppConfig(User.getCurrentId(), User.getCurrentToken(),
                    City.getCurrentCity().getNum());
            if (configs != null && configs.isSuccess() && configs.getData() != null) {
                mConfigs = configs.getData();
            }
        }
        return CommunityLogic.getTweetList(lastId);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Tweet>> data) {
        if (data != null && data.isSuccess()) {
            if (!isLoadMore()) {
                // A refresh replaces the list, while load-more appends to it.
                getData().clear();
            }
            getData().addAll(data.getData());
        } else if (data != null) {
            // A failed result shows its message. A null result shows nothing, but the refresh
            // indicator is still stopped below.
            Toaster.showShort(getActivity(), data.getMsg());
        }
        onRefreshComplete();
    }

    @Override
    public int getItemCount() {
        // For example, 10 tweets give 12 rows.
        return getData().size() + TOP_ROWS;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is TYPE_FUNCTION and position 1 is TYPE_SHARE_ASK. Every later position is a
        // tweet.
        return position < TOP_ROWS ? position : TYPE_TWEET;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One holder class serves all three layouts, and each row calls only the bind method that
        // matches its type.
        int layout = viewType == TYPE_FUNCTION ? R.layout.fragment_home_community_function
                : viewType == TYPE_SHARE_ASK ? R.layout.fragment_home_community_share_ask
                : R.layout.fragment_home_community_list_item;
        return new TweetViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FUNCTION) {
            holder.bindFunction(mConfigs);
        } else if (type == TYPE_SHARE_ASK) {
            holder.bindShareAsk(position, this);
        } else {
            // The row position is shifted by the two top rows. For example, row 2 shows tweet 0.
            holder.bind(getData().get(position - TOP_ROWS), this);
        }
    }

    @Override
    public void OnAdsClick(int position) {
    }

    /**
     * Opens the page of the tag in the browser, with the user's id and token, as the tiles do.
     */
    @Override
    public void OnHomeClick(int tag) {
        final String page;
        final String title;
        if (tag == TweetViewHolder.TAG_QA) {
            page = URLs.URL_QUESTION_ANSWER;
            title = "我要提问";
        } else if (tag == TweetViewHolder.TAG_SHARE_EXPERIENCE) {
            page = URLs.URL_EXPERIENCE_SHARE;
            title = "分享经验";
        } else if (tag == TweetViewHolder.TAG_EXAM_STANDARD) {
            page = URLs.URL_EXAMINATION_STANDARD;
            title = "考试标准";
        } else if (tag == TweetViewHolder.TAG_SUBJECT_TIPS) {
            page = URLs.URL_SUBJECT_TIPS;
            title = "科目技巧";
        } else {
            return;
        }
        // An anonymous HashMap subclass fills the extras in its initializer.
        ActivityUtils.startActivity(getActivity(), BrowserActivity.class, new HashMap<String, Object>() {{
            put("extra_browser", title);
            // For example, the QA page gets the query ?user_id=<id>&token=<token>, read at the
            // moment of the tap.
            put("extra_url", page + "?user_id=" + User.getCurrentId() + "&token=" + User.getCurrentToken());
        }});
    }

    @Override
    public void onClickComment(Tweet tweet) {
        Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
        intent.putExtra("extra_tweet_id", tweet.getId());
        startActivity(intent);
    }

    @Override
    public void onClickLike(final Tweet tweet, final LinearLayout like) {
        // The button stays disabled until the call ends, so a second tap cannot send a second
        // toggle.
        like.setEnabled(false);
        // The state is captured before the call, so the success handler flips from what was shown
        // when the user tapped.
        final boolean liked = tweet.isHas_like();
        CommunityLogic.tweetLike(tweet.getId(), new CommunityLogic.LikeTweetCallback() {
            @Override
            public void onLikeTweetSuccess() {
                // Unliking subtracts one and liking adds one, and the count never drops below 0.
                // For example, an unlike at count 0 stays at 0.
                tweet.setLike_count(Math.max(0, tweet.getLike_count() + (liked ? -1 : 1)));
                tweet.setHas_like(!liked);
                // Redraws the whole list to show the new count and state.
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
        // The photos are URLs, not local files.
        intent.putExtra("is_file", false);
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(TweetChangeEvent event) {
        // Events that arrive while there is no view are ignored. A view created later loads anyway
        // in onViewCreated.
        if (getView() != null) {
            onRefresh();
        }
    }
}
