/*
 * Shows a pull-to-refresh, paged list of messages. loadInBackground asks MessageLogic for page 1
 * on a refresh, or for the page after mCurrentPage on a load-more. onLoadComplete either replaces
 * or extends the list, and moves the page counter only on success. Tapping an item opens its tweet
 * detail and, if the message is unread, marks it read and reloads. Long-pressing an item or
 * choosing the clear menu action opens a confirm dialog that calls MessageLogic. Callback errors
 * go to HandleErrorsLogic.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.util.Log;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.MessageLogic;
import com.calvidor.app.model.Message;
import com.calvidor.app.model.Result;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.MessageViewHolder;
import com.calvidor.app.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MessagePassActivity extends
		ListActivity<MessageViewHolder, Message, Void, Result<ArrayList<Message>>> {

	public static final String TAG = MessagePassActivity.class.getSimpleName();

	/**
	 * The last page loaded successfully. It is reset to 1 on every successful refresh.
	 */
	private int mCurrentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_box_pass);
		setMode(PullToRefreshMode.PULL_FROM_START);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the loaded data, and the message's server id, not the
				// position, is passed on.
				deleteSingleMessage(getData().get(position).getId());
				// Returning true consumes the long press, so onListItemClick does not also fire
				// and open the detail page.
				return true;
			}
		});

		// Starts the first load of page 1 as soon as the screen is created.
		onRefresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_message_box, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		// Only the clear action is handled here; every other item, including home, goes to the
		// superclass.
		if (item.getItemId() == R.id.action_clear) {
			clearMessages();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View convertView = inflater.inflate(
				R.layout.activity_message_box_list_item, parent, false);
		return new MessageViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(MessageViewHolder holder, int position) {
		holder.bind(getItem(position));
	}

	@Override
	public Result<ArrayList<Message>> loadInBackground() throws Exception {
		int page;
		if (!isLoadMore()) {
			page = 1;
		} else {
			// The counter is not advanced here, only once the result succeeds. For example, with
			// mCurrentPage 3 this requests page 4. Success makes it 4; failure leaves it at 3, so
			// a retry asks for page 4 again.
			page = mCurrentPage + 1;
		}
		return MessageLogic.getMessageList(page);
	}

	@Override
	public void onLoadComplete(Result<ArrayList<Message>> data) {
		// A null result skips every list update, but onRefreshComplete below still runs.
		if (data != null) {
			if (data.isSuccess()) {
				if (!isLoadMore()) {
					// A refresh replaces the whole list and resets the counter, so older pages are
					// dropped.
					getData().clear();
					mCurrentPage = 1;
				} else {
					mCurrentPage++;
				}
				getData().addAll(data.getData());
			} else {
				// On failure the server's message is shown, and both the list and the counter stay
				// unchanged.
				Toaster.showShort(this, data.getMsg());
			}
		}
		// Runs on every outcome so the refresh indicator always stops.
		onRefreshComplete();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 跳到详情页面
		ActivityUtils.startActivity(this, TweetDetailActivity.class,
				new HashMap<String, Object>() {
					{
						// Extras are passed as a map built in an anonymous HashMap initializer.
						put("extra_tweet_id", getData().get(position)
								.getTweet_id());
					}
				});

		// Only messages with status 0 trigger the read request; other messages just open the
		// detail page.
		if (getData().get(position).getStatus() == 0) {
			Log.e(TAG,
					">>>readSingleMessage: "
							+ getData().get(position).getId());
			MessageLogic.readSingleMessage(getData().get(position).getId(),
					new MessageLogic.ReadSingleMessageCallback() {

						@Override
						public void onReadSingleMessageSuccess() {
							Log.e(TAG, ">>>onReadSingleMessageSuccess");
							// Reloads page 1 after a 300 ms delay so the list shows the message's
							// new status.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									onRefresh();
								}
							}, 300);
						}

						@Override
						public void onReadSingleMessageFailure() {
							Log.e(TAG, ">>>onReadSingleMessageFailure");
						}

						@Override
						public void onReadSingleMessageError(Exception error) {
							Log.e(TAG, ">>>onReadSingleMessageError");
							HandleErrorsLogic.def(MessagePassActivity.this,
									error);

						}
					});
		}
	}

	/***
	 * 删除某一条消息
	 * 
	 * @param position 消息 id
	 */
	private void deleteSingleMessage(final int messageId) {
		// Not cancelable, so only the ok or cancel button closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		final AlertDialog d;
		d = builder.create();
		// show() comes before setContentView: AlertDialog installs its own layout when first
		// shown, the custom layout replaces it afterwards, and findViewById can then reach the
		// custom views.
		d.show();
		d.setContentView(R.layout.dialog_clear_messages);
		((TextView) d.findViewById(R.id.message)).setText("是否删除该消息？");
		d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog is closed before the progress dialog opens, so only one is on
				// screen.
				d.dismiss();
				showProgressDialog("正在删除...");
				// 请求
				MessageLogic.deleteSingleMessage(messageId,
						new MessageLogic.DeleteSingleMessageCallback() {

							@Override
							public void onDeleteSingleMessageSuccess() {
								Log.e(TAG, ">>>onDeleteSingleMessageSuccess");
								dismissProgressDialog();
								Toaster.showShort(MessagePassActivity.this,
										"删除成功");
								// After a delete the list reloads from page 1, which drops any
								// further pages that were loaded.
								onRefresh();
							}

							@Override
							public void onDeleteSingleMessageFailure() {
								Log.e(TAG, ">>>onDeleteSingleMessageFailure");
								dismissProgressDialog();
								// Every callback closes the progress dialog before reporting, so
								// it never stays open.
								Toaster.showShort(MessagePassActivity.this,
										"删除失败，请检查网络是否连接成功");
							}

							@Override
							public void onDeleteSingleMessageError(
									Exception error) {
								Log.e(TAG, ">>>onDeleteSingleMessageError");
								dismissProgressDialog();
								HandleErrorsLogic.def(MessagePassActivity.this,
										error);
							}
						});
			}
		});
		d.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
	}

	/**
	 * 清空消息列表
	 */
	private void clearMessages() {
		// Reuses the same confirm layout as the single delete, but keeps the layout's own message
		// text instead of setting one.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		final AlertDialog d;
		d = builder.create();
		d.show();
		d.setContentView(R.layout.dialog_clear_messages);
		d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				showProgressDialog("清空中...");
				// 请求
				MessageLogic.clearMessages(new MessageLogic.ClearMessagesCallback() {

					@Override
					public void onClearMessagesSuccess() {
						Log.e(TAG, ">>>onClearMessagesSuccess");
						dismissProgressDialog();
						// The local list is emptied and the adapter notified directly, without
						// reloading from the server.
						getData().clear();
						notifyDataSetChanged();
					}

					@Override
					public void onClearMessagesFailure() {
						Log.e(TAG, ">>>onClearMessagesFailure");
						dismissProgressDialog();
						Toaster.showShort(MessagePassActivity.this,
								"清空失败了，请检查网络是否连接正常");
					}

					@Override
					public void onClearMessagesError(Exception error) {
						Log.e(TAG, ">>>onClearMessagesError");
						dismissProgressDialog();
						HandleErrorsLogic.def(MessagePassActivity.this, error);
					}
				});
			}
		});
		d.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
	}
}
