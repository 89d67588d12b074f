/*
 * Publishes a tweet with text and up to nine photo values through the shared API client. The
 * outcome goes to a listener: success with the created Tweet, failure with the server's code and
 * message, or error with the Retrofit exception.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Tweet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TweetLogic {
    /**
     * Photos are passed by position into slots one to nine, with no checking or compacting here. A
     * caller with two photos fills photo1 and photo2 and decides what the other seven slots hold.
     */
    public static void publishTweet(String content,
                                    String photo1,
                                    String photo2,
                                    String photo3,
                                    String photo4,
                                    String photo5,
                                    String photo6,
                                    String photo7,
                                    String photo8,
                                    String photo9,
                                    final PublishTweetCallback callback) {
        ApiClient.getApi().tweets(content, photo1, photo2, photo3, photo4, photo5, photo6, photo7, photo8, photo9, new Callback<Result<Tweet>>() {
            @Override
            public void success(Result<Tweet> tweetResult, Response response) {
                if (tweetResult.isSuccess()) {
                    callback.onPublishTweetSuccess(tweetResult.getData());
                } else {
                    callback.onPublishTweetFailure(tweetResult.getCode(), tweetResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onPublishTweetError(error);
            }
        });
    }

    /**
     * Success receives the Tweet from the reply's data, Failure the server's code and message, and
     * Error the transport exception.
     */
    public interface PublishTweetCallback {
        public void onPublishTweetSuccess(final Tweet tweet);

        public void onPublishTweetFailure(final int code, final String msg);

        public void onPublishTweetError(final Exception e);
    }
}
