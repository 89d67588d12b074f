/*
 * Shows a paged list of messages loaded through MessageLogic, with pull-down refresh, a clear-all
 * menu action, long-press delete, and a tap that opens the linked tweet and marks an unread
 * message read. The base ListFragment drives loading: loadInBackground picks the page from
 * isLoadMore and mCurrentPage, and onLoadComplete replaces or appends getData before ending the
 * refresh. Delete and clear each show a custom confirm dialog, then a progress dialog that each of
 * their three callbacks dismisses. A successful delete or read calls onRefresh, which reloads page
 * one, while a successful clear empties the list locally without reloading.
 */
package com.calvidor.app.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.MessageLogic;
import com.calvidor.app.model.Message;
import com.calvidor.app.ui.TweetDetailActivity;
import com.calvidor.app.ui.base.ListFragment;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.MessageViewHolder;
import com.calvidor.app.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageBoxFragment extends ListFragment<MessageViewHolder, Message,
        Void, com.calvidor.app.model.Result<ArrayList<Message>>> {

    public static final String TAG =  MessageBoxFragment.class.getSimpleName();

    /**
     * Last page merged into getData. It is reset to 1 on refresh and raised by one after each
     * successful load-more, so starting at 1 makes the first load-more ask for page 2.
     */
    private int mCurrentPage = 1;

    public static MessageBoxFragment newInstance() {
        return new MessageBoxFragment();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_box, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the clear action never
        // appears.
        setHasOptionsMenu(true);
        // Only refresh from the start of the list is set here, so the load-more branches below are
        // reached only if the base class reports isLoadMore in this mode.
        setMode(PullToRefreshMode.PULL_FROM_START);
        // The id is read from getData at the pressed position. Returning true consumes the long
        // press, so onListItemClick does not also open the tweet.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteSingleMessage(getData().get(position).getId());
                return true;
            }
        });
        // The first load goes through the refresh path, so onLoadComplete takes the !isLoadMore
        // branch and clears any old rows.
        onRefresh();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_message_box, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only action_clear is handled here; every other item goes to the superclass.
        if(item.getItemId() == R.id.action_clear){
            clearMessages();
            handled =true;
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_message_box_list_item,parent,false);
        return new MessageViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public com.calvidor.app.model.Result<ArrayList<Message>> loadInBackground() throws Exception {
        // For example, a refresh always asks for page 1. After pages 1 and 2 have loaded,
        // mCurrentPage is 2, so a load-more asks for page 3. mCurrentPage itself only changes in
        // onLoadComplete, so a failed load-more asks for the same page again.
        int page = !isLoadMore() ? 1 : mCurrentPage + 1;
        return MessageLogic.getMessageList(page);
    }

    @Override
    public void onLoadComplete(com.calvidor.app.model.Result<ArrayList<Message>> data) {
        // A null result only stops the refresh. An unsuccessful one shows the server message and
        // leaves both the list and mCurrentPage unchanged.
        if (data != null) {
            if (data.isSuccess()) {
                // 下拉刷新包含第一次加载数据
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else {
                    // This is raised even when the returned page is empty; MyOrderFragment raises
                    // its page only for a non-empty page.
                    mCurrentPage++;
                }
                getData().addAll(data.getData());
            } else {
                Toaster.showShort(getActivity(),data.getMsg());
            }
        }
        // This runs on every path, including null and failed results, so the refresh indicator
        // always stops.
        onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Message message = getData().get(position);
        // The detail screen is opened with the tweet id under extra_tweet_id before, and
        // regardless of, the read request below.
        ActivityUtils.startActivity(getActivity(), TweetDetailActivity.class, new HashMap<String, Object>() {
            {
                put("extra_tweet_id", message.getTweet_id());
            }
        });
        // Only a message with status 0 triggers the read request; any other status just opens the
        // tweet.
        if(message.getStatus()==0){
            Log.e(TAG,">>>readSingleMessage: "+getData().get(position).getId());
            MessageLogic.readSingleMessage(getData().get(position).getId(),
                    new MessageLogic.ReadSingleMessageCallback() {
                        @Override
                        public void onReadSingleMessageSuccess() {
                            Log.e(TAG,">>>onReadSingleMessageSuccess");
                            //刷新
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                }
                            },300);
                        }

                        @Override
                        public void onReadSingleMessageFailure() {
                            Log.e(TAG,">>>onReadSingleMessageFailure");
                        }

                        @Override
                        public void onReadSingleMessageError(Exception e) {
                            Log.e(TAG,">>>onReadSingleMessageError");
                            // Errors are passed to the shared handler with the host activity; the
                            // list is left as it is.
                            HandleErrorsLogic.def(getActivity(),e);
                        }
                    });
        }
    }

    /**
     * The dialog is non-cancelable, so only its ok and cancel views close it. show runs before
     * setContentView so the custom layout replaces the one the dialog installs when first shown,
     * and findViewById can then find the ok, cancel and message views.
     */
    private void deleteSingleMessage(final int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        final AlertDialog d = builder.create();
        d.show();
        d.setContentView(R.layout.dialog_clear_messages);
        ((TextView)d.findViewById(R.id.message)).setText("是否删除该消息？");
        d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes before the progress dialog opens, so the two never
                // overlap.
                d.dismiss();
                showProgressDialog("正在删除...");
                MessageLogic.deleteSingleMessage(messageId,new MessageLogic.DeleteSingleMessageCallback() {
                    @Override
                    public void onDeleteSingleMessageSuccess() {
                        Log.e(TAG,">>>onDeleteSingleMessageSuccess");
                        dismissProgressDialog();
                        Toaster.showShort(getActivity(),"删除成功");
                        // On success the list reloads from page one instead of removing the row
                        // locally.
                        onRefresh();
                    }

                    @Override
                    public void onDeleteSingleMessageFailure() {
                        Log.e(TAG,">>>onDeleteSingleMessageFailure");
                        dismissProgressDialog();
                        Toaster.showShort(getActivity(),"删除失败，请检查网络是否连接成功");
                    }

                    @Override
                    public void onDeleteSingleMessageError(Exception e) {
                        Log.e(TAG,">>>onDeleteSingleMessageError");
                        dismissProgressDialog();
                        HandleErrorsLogic.def(getActivity(),e);
                    }
                });
            }
        });
        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * Builds the same kind of dialog as deleteSingleMessage on the same layout, keeping that
     * layout's own message text.
     */
    private void clearMessages(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        final AlertDialog d = builder.create();
        d.show();
        d.setContentView(R.layout.dialog_clear_messages);
        d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                showProgressDialog("清空中...");
                MessageLogic.clearMessages(new MessageLogic.ClearMessagesCallback() {
                    @Override
                    public void onClearMessagesSuccess() {
                        Log.e(TAG,">>>onClearMessagesSuccess");
                        dismissProgressDialog();
                        // Clearing is done locally without a reload. notifyDataSetChanged is
                        // needed for the list to redraw the emptied data.
                        getData().clear();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onClearMessagesFailure() {
                        Log.e(TAG,">>>onClearMessagesFailure");
                        dismissProgressDialog();
                        Toaster.showShort(getActivity(),"清空失败了，请检查网络是否连接正常");
                    }

                    @Override
                    public void onClearMessagesError(Exception e) {
                        Log.e(TAG,">>>onClearMessagesError");
                        dismissProgressDialog();
                        HandleErrorsLogic.def(getActivity(),e);
                    }
                });
            }
        });
        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

}
