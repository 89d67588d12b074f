/*
 * Shows one tweet and its comments in a pull-to-refresh list, with position 0 holding the tweet
 * and later positions holding comments. The tweet comes as JSON in the intent or is fetched by id
 * in loadInBackground. Comments load in pages keyed by the last comment id, and onLoadComplete
 * rebuilds or extends the shared data list. Commenting, replying, deleting, liking and deleting
 * the tweet go through CommunityLogic callbacks. These update mTweet's counters, post a
 * TweetChangeEvent so other screens can update, and reload the list. Tapping another user's
 * comment sets isReply and reply_user_id, which choose between a reply and a plain comment.
 */
package com.calvidor.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.event.TweetChangeEvent;
import com.calvidor.app.logic.CommunityLogic;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.model.TweetComment;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.TweetCommentViewHolder;
import com.calvidor.app.ui.widget.photoview.ImagePagerActivity;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the scroll, click and CommunityLogic callback interfaces itself, so each asynchronous
 * result comes back to this activity and can change mTweet and the list directly.
 */
public class TweetDetailActivity extends ListActivity<TweetCommentViewHolder, TweetComment, Void, com.calvidor.app.model.Result<ArrayList<TweetComment>>>
        implements View.OnClickListener, CommunityLogic.PublishCommentCallback, AbsListView.OnScrollListener, TweetCommentViewHolder.DeleteCommentListener, CommunityLogic.DeleteCommentCallback, TweetCommentViewHolder.TweetContentListener {
    public static final String TAG = TweetDetailActivity.class.getSimpleName();

    @ViewById(R.id.post_comment)
    private ImageButton mPostComment;
    @ViewById(R.id.emoji_button)
    private ImageButton mEmojiButton;
    @ViewById(R.id.emoji_layout)
    private FrameLayout mEmojiLayout;
    @ViewById(R.id.new_comment)
    private EditText mNewComment;
    /**
     * Zero means no id is known yet; onCreate then takes the id from the parsed tweet if there is
     * one.
     */
    private int mTweetId = 0;
    /**
     * Stays null until loadInBackground fetches it when the intent carries no tweet JSON; its like
     * and comment counts are changed locally after each successful action.
     */
    private Tweet mTweet;
    /**
     * Read only while isReply is true; it holds the author of the comment last tapped for a reply.
     */
    private int reply_user_id;

    /**
     * ListView needs item view types in the range 0 to getViewTypeCount() - 1, so these two values
     * must stay 0 and 1.
     */
    public static int VIEW_TYPE_CONTENT = 0;
    public static int VIEW_TYPE_COMMENT = 1;


    /**
     * True after tapping another user's comment; only a touch scroll sets it back to false, so it
     * stays set after a reply is posted.
     */
    private boolean isReply = false;

    // 必须重写
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_detail);

        // 初始隐藏键盘，键盘弹出时调整布局大小
        // Keep the keyboard hidden initially and resize the layout when it shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setMode(PullToRefreshMode.BOTH);

        // A non-zero id extra takes priority; the tweet's own id is used only when the id extra is
        // missing or 0.
        mTweet = Tweet.parseObject(getIntent().getStringExtra("extra_tweet_detail"));
        mTweetId = getIntent().getIntExtra("extra_tweet_id", 0);
        if (mTweet != null && mTweetId == 0) {
            mTweetId = mTweet.getId();
        }

        mPostComment.setOnClickListener(this);

        // 设置“表情”按钮不可见
        // Disable the emoji button
        ViewUtils.setGone(mEmojiButton, true);

        setOnListScrollListener(this);
        if (null != mTweet) {
            // 为头部的内容增加一个空项
            // Add a null item, because the first position shows the tweet content.
            getData().add(0, null);
        }
        // Starts the first load; when no tweet was passed, the header placeholder is added later
        // by onLoadComplete instead.
        onRefresh();
    }

    // 只允许作者删除
    // Only the author can delete the tweet.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // Only the author sees the delete action; while mTweet is still null the menu stays empty
        // until onLoadComplete calls invalidateOptionsMenu.
        if (mTweet != null && User.getCurrentId() == mTweet.getUser_id()) {
            getMenuInflater().inflate(R.menu.menu_delete_tweet, menu);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_delete) {
            deleteTweet();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // 以下是需要重写的方法
    @Override
    public com.calvidor.app.model.Result<ArrayList<TweetComment>> loadInBackground() throws Exception {
        // 从网络获取当前动态详情
        // Get current tweet detail information from web.
        if (mTweet == null) {
            // Runs only when no tweet came with the intent. If the request fails, mTweet stays
            // null and no comments are loaded.
            com.calvidor.app.model.Result<Tweet> tResult = CommunityLogic.getTweetDetail(mTweetId);
            if (tResult.isSuccess()) {
                mTweet = tResult.getData();
            }
            if (mTweet == null) {
                return null;
            }
        }

        // Zero asks for the first page. With data [null, c12, c15] during load-more, lastCommentId
        // becomes 15; a list holding only the null header keeps 0.
        int lastCommentId = 0;
        // 加载更多时从最后一条评论之后开始
        // When loading more, continue after the last comment.
        if (isLoadMore() && getData().size() > 0 && getData().get(getData().size() - 1) != null) {
            lastCommentId = getData().get(getData().size() - 1).getId();
        }

        // mTweet is non-null from here on, either from the intent or from the fetch above.
        Log.e(TAG, mTweet.toJSONString());


        return CommunityLogic.getTweetCommentList(mTweet.getId(), lastCommentId);
    }

    @Override
    public void onLoadComplete(com.calvidor.app.model.Result<ArrayList<TweetComment>> result) {
        // A null result means the tweet could not be fetched, which is reported as an unknown
        // error.
        if (null != result) {
            Log.e(TAG, result.toString());
            if (!result.isSuccess()) {
                Toaster.showShort(this, result.getMsg());
            } else {
                if (null != result.getData()) {
                    // A refresh clears the list and puts the null header back so position 0 still
                    // shows the tweet; load-more only appends.
                    if (!isLoadMore()) {
                        getData().clear();
                        getData().add(0, null);
                    }
                    getData().addAll(result.getData());
                    // The tweet may have arrived with this load, so the author's delete action is
                    // offered now.
                    invalidateOptionsMenu();
                }
            }
        } else {
            Toaster.showShort(this, R.string.error_unknown);
        }
        // Called on every path so the pull-to-refresh indicator stops even after an error.
        onRefreshComplete();
    }

    @Override
    public TweetCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The tweet header reuses the community list item layout, so the holder can bind it like a
        // feed entry.
        int resId = VIEW_TYPE_CONTENT == viewType ? R.layout.fragment_home_community_list_item : R.layout.activity_tweet_comment_list_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        // 第一项的背影色为白色
        // The background color of the first item is white.
        if (VIEW_TYPE_CONTENT == viewType) {
            view.setBackgroundResource(android.R.color.white);
        }
        return new TweetCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TweetCommentViewHolder holder, int position) {
        // Rows are chosen by position alone, so the header binds mTweet rather than
        // getData().get(0), which is null.
        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {
            holder.bindContent(mTweet, this, this);
        } else {
            holder.bindComment(position, getData().get(position), this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 列表第一项用于显示动态内容
        // The First item is used to show the tweet content.
        return position == 0 ? VIEW_TYPE_CONTENT : VIEW_TYPE_COMMENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // 点击某条评论进行评论回复
    // Click a comment item, then you can reply this comment.
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 holds null, so tapping the tweet header does nothing; tapping your own
        // comment is ignored too.
        TweetComment comment = getData().get(position);
        if (comment != null) {
            if (comment.getUser_id() != User.getCurrentId()) {
                Keyboard.showSoftInput(mNewComment);
                mNewComment.setHint("回复:" + comment.getUser().getNickname());
                isReply = true;
                reply_user_id = comment.getUser_id();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_comment:
                // 发表评论
                // Publish comment
                String content = mNewComment.getText().toString();
                // Blank input only flags the field; no request is sent and no progress dialog
                // opens.
                if (TextUtils.isEmpty(content)) {
                    ViewUtils.setError(mNewComment, "请输入内容");
                } else {
                    showProgressDialog("评论中...");
                    // 发评论(可以作为评论回复)
                    if (isReply) {
                        // The reply goes to the tweet and carries the user id saved when the
                        // comment was tapped.
                        CommunityLogic.replyComment(content, mTweet.getId(), reply_user_id, this);
                    } else {
                        CommunityLogic.publishComment(content, mTweet.getId(), this);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 删除一条动态
    // Delete a tweet
    public void deleteTweet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_nav_message_delete);
        builder.setTitle("删除动态");
        builder.setMessage("确定要删除该动态？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Runs only after the user confirms; on success the screen closes and other
                // screens are told the tweet changed.
                CommunityLogic.deleteTweet(mTweet.getId(), new CommunityLogic.DeleteTweetCallback() {
                    @Override
                    public void onDeleteTweetSuccess() {
                        Toaster.showShort(TweetDetailActivity.this, "删除成功");
                        finish();
                        EventBus.getDefault().post(new TweetChangeEvent());
                    }

                    @Override
                    public void onDeleteTweetFailure(int status, String error) {
                        Toaster.showShort(TweetDetailActivity.this, error);
                    }

                    @Override
                    public void onDeleteTweetError(Exception e) {
                        HandleErrorsLogic.def(TweetDetailActivity.this, e);
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPublishCommentSuccess() {
        dismissProgressDialog();
        Toaster.showShort(this, "评论成功");
        mNewComment.setText("");
        // Bumps the local count right away, e.g. 4 becomes 5, so the header and the screens
        // receiving the event show the new count before the reload finishes.
        int commentCounts = mTweet.getComment_count();
        commentCounts++;
        mTweet.setComment_count(commentCounts);
        // 通知其他页面动态已更新
        // Notify other screens that the tweet has changed.
        EventBus.getDefault().post(new TweetChangeEvent());
        // 隐藏键盘
        Keyboard.hideSoftInput(this);
        // Reloads from the first page so the new comment appears in the list.
        onRefresh();
    }

    @Override
    public void onPublishCommentFailure(int status, String error) {
        dismissProgressDialog();
        Toaster.showShort(this, error);
    }

    @Override
    public void onPublishCommentError(Exception e) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, e);
    }


    // 滑动时隐藏键盘
    // Hide the keyboard when the list is scrolling.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger-driven scroll leaves reply mode, restoring the default hint and hiding the
        // emoji panel; a fling or idle state keeps it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            Keyboard.hideSoftInput(this);
            mNewComment.setHint("发表评论");
            isReply = false;
            mEmojiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; only the scroll state matters here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    @Override
    public void ImagePreviewClick(int position, ArrayList<String> images) {
        // Opens the image viewer at the tapped image, with the full list of the tweet's image
        // URLs.
        Intent intent = new Intent(TweetDetailActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", images);
        intent.putExtra("image_index", position);
        intent.putExtra("is_file", false);
        startActivity(intent);
    }

    @Override
    public void DeleteCommentClick(int commentId) {
        // The result comes back through onDeleteComment* below.
        CommunityLogic.deleteComment(mTweet.getId(), commentId, this);
    }

    @Override
    public void onDeleteCommentSuccess() {
        Toaster.showShort(this, "删除成功");
        // 删除评论成功
        // Delete comment success
        int commentCounts = mTweet.getComment_count();
        // Clamps at zero: a count of 3 becomes 2, while 0 stays 0 even if the server held more.
        if (commentCounts > 0) {
            commentCounts--;
        }
        mTweet.setComment_count(commentCounts);
        EventBus.getDefault().post(new TweetChangeEvent());
        // Reloads from the first page so the deleted comment leaves the list.
        onRefresh();
    }

    @Override
    public void onDeleteCommentFailure(int code, String message) {
        Toaster.showShort(this, message);
    }

    @Override
    public void onDeleteCommentError(Exception e) {
        HandleErrorsLogic.def(this, e);
    }


    @Override
    public void onClickLike(Tweet tweet) {
        // Captured before the request so the toggle uses the state at tap time, not whatever
        // mTweet holds when the callback runs.
        final boolean islike = tweet.isHas_like();
        CommunityLogic.tweetLike(tweet.getId(), new CommunityLogic.LikeTweetCallback() {
            @Override
            public void onLikeTweetSuccess() {
                if (islike) {
                    Toaster.showShort(TweetDetailActivity.this, "取消点赞");
                    // Decrements but never below zero: 3 becomes 2, 0 stays 0. The change is made
                    // on mTweet, which the header binds.
                    mTweet.setLike_count((mTweet.getLike_count() - 1) > -1 ? mTweet.getLike_count() - 1 : 0);
                } else {
                    Toaster.showShort(TweetDetailActivity.this, "已点赞");
                    mTweet.setLike_count(mTweet.getLike_count() + 1);
                }

                // Flips the flag after the count so the next tap toggles back the other way.
                mTweet.setHas_like(!islike);

                // Redraws the list so the header shows the new like state and count.
                notifyDataSetChanged();

                // 更新社区页面
                // Update community activity
                EventBus.getDefault().post(new TweetChangeEvent());


            }

            @Override
            public void onLikeTweetFailure(int status, String error) {
                Toaster.showShort(TweetDetailActivity.this, error);
            }

            @Override
            public void onLikeTweetError(Exception e) {
                HandleErrorsLogic.def(TweetDetailActivity.this, e);
            }
        });
    }
}
