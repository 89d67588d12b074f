/*
 * Reads, marks and deletes the user's messages. getMessageList and one getNoReadMessage overload
 * return the API Result directly. The other calls send the request with a Retrofit Callback and
 * report through a small interface in three ways. Success means a response arrived and isSuccess()
 * is true. Failure means a response arrived but reports failure. Error carries the RetrofitError
 * when the request itself fails. Unlike the CommunityLogic callbacks, Failure here passes on
 * neither the server's code nor its message.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Message;
import com.calvidor.app.model.Result;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageLogic {

    /**
     * Page-based listing; the page number is forwarded unchanged.
     */
    public static Result<ArrayList<Message>> getMessageList(int page) {
        return ApiClient.getApi().messages(page);
    }

    //获得未读消息条数
    public static Result<Integer> getNoReadMessage() {
        return ApiClient.getApi().no_reads();
    }

    /**
     * Callback form of the unread count; which overload runs is chosen by its argument.
     */
    public static void getNoReadMessage(final NoReadMessageCallback callback) {
        ApiClient.getApi().no_reads(new Callback<Result<Integer>>() {
            @Override
            public void success(Result<Integer> integerResult, Response response) {
                if (integerResult.isSuccess()) {
                    // Unboxes the Integer data into the int num, so a count of 3 reaches the
                    // callback as 3.
                    callback.onNoReadMessageSuccess(integerResult.getData().intValue());
                } else {
                    // A response arrived but reports failure; no count and no reason are handed
                    // on.
                    callback.onNoReadMessageFailure();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError goes out as an Exception, so HandleErrorsLogic.def can turn it
                // into a message.
                callback.onNoReadMessageError(error);
            }
        });
    }

    /**
     * Marks one message as read by its id, through ReadSingleMessageCallback.
     */
    public static void readSingleMessage(int message_id, final ReadSingleMessageCallback callback) {
        ApiClient.getApi().read_single_messages(message_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onReadSingleMessageSuccess();
                } else {
                    callback.onReadSingleMessageFailure();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onReadSingleMessageError(error);
            }
        });
    }

    /**
     * Takes no id and marks all messages read in one request.
     */
    public static void readAllMessage(final ReadAllMessageCallback callback) {
        ApiClient.getApi().read_all_message(new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onReadAllMessageSuccess();
                } else {
                    callback.onReadAllMessageFailure();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onReadAllMessageError(error);
            }
        });
    }

    /**
     * Deletes one message by id; clearMessages below removes them all.
     */
    public static void deleteSingleMessage(int message_id, final DeleteSingleMessageCallback callback) {
        ApiClient.getApi().delete_single_message(message_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onDeleteSingleMessageSuccess();
                } else {
                    callback.onDeleteSingleMessageFailure();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onDeleteSingleMessageError(error);
            }
        });
    }

    /**
     * Sends the delete-all request and reports through ClearMessagesCallback.
     */
    public static void clearMessages(final ClearMessagesCallback callback) {
        ApiClient.getApi().delete_all_message(new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onClearMessagesSuccess();
                } else {
                    callback.onClearMessagesFailure();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onClearMessagesError(error);
            }
        });
    }

    /**
     * Success carries the unread count; the other two outcomes carry no count.
     */
    public interface NoReadMessageCallback {
        void onNoReadMessageSuccess(int num);
        void onNoReadMessageError(Exception e);
        void onNoReadMessageFailure();
    }

    /**
     * Reading one message follows the same three-way pattern, with Failure taking no arguments.
     */
    public interface ReadSingleMessageCallback {
        void onReadSingleMessageSuccess();
        void onReadSingleMessageError(Exception e);
        void onReadSingleMessageFailure();
    }

    /**
     * Same three outcomes for marking every message read.
     */
    public interface ReadAllMessageCallback {
        void onReadAllMessageSuccess();
        void onReadAllMessageError(Exception e);
        void onReadAllMessageFailure();
    }

    /**
     * Deleting one message uses the same three-way split.
     */
    public interface DeleteSingleMessageCallback {
        void onDeleteSingleMessageSuccess();
        void onDeleteSingleMessageError(Exception e);
        void onDeleteSingleMessageFailure();
    }

    /**
     * Clearing all messages reports the same three outcomes; Error receives the exception.
     */
    public interface ClearMessagesCallback {
        void onClearMessagesSuccess();
        void onClearMessagesError(Exception e);
        void onClearMessagesFailure();
    }
}
