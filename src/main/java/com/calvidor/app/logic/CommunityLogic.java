/*
 * Reads tweets and their comments, and performs tweet and comment actions. The reads return the
 * API Result directly and page with a last_id value instead of a page number. Each action sends
 * its request with a Retrofit Callback and reports back through its own interface in three ways.
 * Success means a response arrived and result.isSuccess() is true. Failure means a response
 * arrived but reports failure, and it carries the server's code and message. Error means the
 * request itself failed, and it carries the RetrofitError. Publishing and replying share one
 * interface, so a caller handles both the same way.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.model.TweetComment;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommunityLogic {

    /**
     * 获取动态详情
     * @param tweet_id
     * @return
     */
    public static Result<Tweet> getTweetDetail(int tweet_id) {
        return ApiClient.getApi().tweets_show(tweet_id);
    }
    /**
     * last_id is forwarded as the paging cursor; no default is applied here.
     */
    public static Result<ArrayList<Tweet>> getTweetList(int last_id) {
        return  ApiClient.getApi().tweets(last_id);
    }

    /**
     * 动态评论
     * @param tweet_id
     * @param last_id
     * @return
     */
    public static Result<ArrayList<TweetComment>> getTweetCommentList(int tweet_id, int last_id) {
        // Comments are paged the same way as tweets, with last_id, and scoped to one tweet.
        return ApiClient.getApi().tweet_comments(tweet_id, last_id);
    }

    public static void publishComment(String content, int tweet_id, final PublishCommentCallback callback) {
        // callback is final because the anonymous Callback below captures it.
        ApiClient.getApi().publishcomment(content, tweet_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // A delivered response can still report failure; isSuccess() decides between the
                // Success and Failure branches.
                if(result.isSuccess()) {
                    callback.onPublishCommentSuccess();
                } else {
                    // Passes on the server's own code and message, so the caller can show why it
                    // was refused.
                    callback.onPublishCommentFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError goes out as a plain Exception, which the caller can hand to
                // HandleErrorsLogic.def to pick a message by error kind.
                callback.onPublishCommentError(error);
            }
        });
    }

    /**
     * Same flow as publishComment, plus the id of the user being replied to; results come through
     * PublishCommentCallback.
     */
    public static void replyComment(String content,
            int tweet_id, int reply_user_id, final PublishCommentCallback callback) {
        ApiClient.getApi().replycomment(content, tweet_id, reply_user_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if(result.isSuccess()) {
                    callback.onPublishCommentSuccess();
                } else {
                    callback.onPublishCommentFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onPublishCommentError(error);
            }
        });
    }

    /**
     * Needs both ids, matching a path with a tweet and a comment segment; results come through
     * DeleteCommentCallback.
     */
    public static void deleteComment(int tweet_id, int comment_id, final DeleteCommentCallback callback) {
        ApiClient.getApi().deletecomment(tweet_id, comment_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if(result.isSuccess()) {
                    callback.onDeleteCommentSuccess();
                } else {
                    callback.onDeleteCommentFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onDeleteCommentError(error);
            }
        });
    }

    /**
     * Removes a whole tweet by id and reports through DeleteTweetCallback with the same three
     * outcomes.
     */
    public static void deleteTweet(int tweet_id, final DeleteTweetCallback callback) {
        ApiClient.getApi().deletetweet(tweet_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if(result.isSuccess()) {
                    callback.onDeleteTweetSuccess();
                } else {
                    callback.onDeleteTweetFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onDeleteTweetError(error);
            }
        });
    }

    /**
     * Sends the like for one tweet; whether a second call undoes it is not decided here.
     */
    public static void tweetLike(int tweet_id, final LikeTweetCallback callback) {
        ApiClient.getApi().liketweet(tweet_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onLikeTweetSuccess();
                } else {
                    callback.onLikeTweetFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onLikeTweetError(error);
            }
        });
    }

    /**
     * Each action interface has one method per outcome: Success, Error with the exception, and
     * Failure with the server's code and message.
     */
    public interface PublishCommentCallback {
        void onPublishCommentSuccess();
        void onPublishCommentError(Exception e);
        void onPublishCommentFailure(int code, String message);
    }

    public interface DeleteCommentCallback {
        void onDeleteCommentSuccess();
        void onDeleteCommentError(Exception e);
        void onDeleteCommentFailure(int code, String message);
    }

    public interface DeleteTweetCallback {
        void onDeleteTweetSuccess();
        void onDeleteTweetError(Exception e);
        void onDeleteTweetFailure(int code, String message);
    }

    public interface LikeTweetCallback {
        void onLikeTweetSuccess();
        void onLikeTweetError(Exception e);
        void onLikeTweetFailure(int code, String message);
    }
}
