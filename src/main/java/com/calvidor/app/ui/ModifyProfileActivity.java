/*
 * Edits the current user's profile. updateView fills the fields from User.getCurrentUser() and
 * stores the sex as a numeric tag on the gender view (1 shown as 男, 0 as 女); pickGender later
 * updates that tag. A new avatar comes from PickPhotoDialogFragment, and its path is kept in
 * avatarPath, where empty means the avatar is unchanged. Submitting checks the nickname, then
 * calls UserLogic with or without the avatar, with this activity as the callback. Pressing home
 * compares the fields with the stored user and asks for confirmation only if something changed.
 */
package com.calvidor.app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.ui.fragment.PickPhotoDialogFragment;
import com.calvidor.app.util.DensityUtil;
import com.calvidor.app.util.THKeybordUtils;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;

public class ModifyProfileActivity extends BaseActivity implements
		View.OnClickListener, PickPhotoDialogFragment.PickResultCallback,
		UserLogic.ModifyProfileCallback {

	public static final String TAG = ModifyProfileActivity.class
			.getSimpleName();

	@ViewById(R.id.scroll_layout)
	private ScrollView mScrollView;
	@ViewById(R.id.avatar)
	private RoundedImageView mAvatar;
	@ViewById(R.id.name)
	private EditText mName;
	@ViewById(R.id.nick_name)
	private EditText mNickName;
	@ViewById(R.id.gender)
	private TextView mGender;
	@ViewById(R.id.mail_address)
	private EditText mAddress;
	@ViewById(R.id.motto)
	private EditText mMotto;
	@ViewById(R.id.sure)
	private Button mSure;

	/**
	 * Empty means no new photo was picked. This decides which UserLogic call is made and whether
	 * home counts the avatar as changed.
	 */
	private String avatarPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_profile);

		mGender.setOnClickListener(this);
		mAvatar.setOnClickListener(this);
		mSure.setOnClickListener(this);

		// Fills the fields and sets the gender tag that both onClick and onOptionsItemSelected
		// cast to Integer.
		updateView();
	}

	// 重写返回按钮
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		String name = mName.getText().toString();
		String nickname = mNickName.getText().toString();
		String motto = mMotto.getText().toString();
		String address = mAddress.getText().toString();
		// The tag holds 1 or 0, set by updateView or pickGender.
		int sex = (Integer) mGender.getTag();
		boolean handled;
		if (item.getItemId() == android.R.id.home) {
			User user = User.getCurrentUser();
			// A null stored address is compared as "", so an untouched empty field does not count
			// as a change.
			if (name.equals(user.getName())
					&& nickname.equals(user.getNickname())
					&& motto.equals(user.getMotto())
					&& address.equals(user.getAddress() == null ? "" : user.getAddress())
					&& sex == user.getSex() && TextUtils.isEmpty(avatarPath)) {
				// Nothing changed, so the screen closes without asking.
				finish();
			} else {
				giveUpToModify();
			}
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void updateView() {
		User user = User.getCurrentUser();
		if (user != null) {
			ViewUtils.setUserAvatarUrl(user.getAvatar_thumb_url(), mAvatar);
			mName.setText(user.getName());
			// Puts the cursor at the end of the prefilled name.
			mName.setSelection(mName.getText().length());
			mNickName.setText(user.getNickname());
			mMotto.setText(user.getMotto());
			mGender.setText(user.getSex() == 1 ? "男" : "女");
			// The tag keeps the numeric value sent to the server, while the text only shows the
			// label.
			mGender.setTag(user.getSex());
			mAddress.setText(user.getAddress());
		}
	}

	/**
	 * 放弃修改资料
	 */
	private void giveUpToModify() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("提示");
		b.setMessage("是否放弃修改资料？");
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		});
		b.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		b.create().show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sure:
			String name = mName.getText().toString();
			String nickname = mNickName.getText().toString();
			String motto = mMotto.getText().toString();
			int sex = (Integer) mGender.getTag();
			
			// Only the nickname is required. If it is empty, an error is shown on the field and
			// nothing is sent; name and motto may be empty.
			if(TextUtils.isEmpty(nickname)){
				ViewUtils.setError(mNickName,
						getString(R.string.user_error_required_nickname));
				break;
			}
			
			String address = mAddress.getText().toString();
			showProgressDialog("正在修改资料...");
			// With no picked photo the request goes out without an avatar. Otherwise the local
			// file path is uploaded along with the fields.
			if (TextUtils.isEmpty(avatarPath)) {
				UserLogic.modifyProfileNoAvatar(name, nickname, motto, sex,
						address, this);
			} else {
				UserLogic.modifyProfile(avatarPath, name, nickname, motto, sex,
						address, this);
			}
			
			break;
		case R.id.avatar:
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			PickPhotoDialogFragment pick = PickPhotoDialogFragment
					.newInstance(false);
			pick.setCallback(this);
			// Added with no container, so it shows as a dialog. The picked path comes back through
			// OnPickResult.
			transaction.add(pick, "pick_photo");
			transaction.commit();
			break;
		case R.id.gender:
			pickGender();
			break;
		}
	}

	/**
	 * 选择性别
	 */
	private void pickGender() {
		CharSequence[] items = { "男", "女" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				})

				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							mGender.setText("男");
							// The tag follows the same mapping as updateView: 男 is 1, 女 is 0.
							mGender.setTag(1);
							break;
						case 1:
							mGender.setText("女");
							mGender.setTag(0);
							break;
						}
					}
				});

		builder.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down: if THKeybordUtils.isShouldHideInput returns true for mMotto and this
		// event, the keyboard of the focused view is hidden. Otherwise, 200 ms later the scroll
		// view scrolls to 120 dp.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (THKeybordUtils.isShouldHideInput(mMotto, ev)) {
				THKeybordUtils.hideSoftInput(v.getWindowToken(), this);
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mScrollView.scrollTo(0,
								DensityUtil.dip2px(ModifyProfileActivity.this,
										120));
					}
				}, 200);
			}
		}
		// The event is always passed on, so the touched views still get it.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void OnPickResult(String filePath) {
		// Stored even when empty, so an empty pick clears an earlier choice and the avatar again
		// counts as unchanged.
		avatarPath = filePath;
		if (TextUtils.isEmpty(avatarPath)) {
			Toaster.showShort(this, "没有选中的照片");
		} else {
			ViewUtils.setUserAvatarUrl("file://" + avatarPath, mAvatar);
		}
	}

	@Override
	public void onModifyProfileSuccess(User user) {
		dismissProgressDialog();
		Toaster.showShort(this, "修改资料成功");
		// Only the two avatar URLs are copied into the current user here.
		User.getCurrentUser().setAvatar_url(user.getAvatar_url());
		User.getCurrentUser().setAvatar_thumb_url(user.getAvatar_thumb_url());
		// RESULT_OK tells the caller that the profile was saved.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onModifyProfileFailure(int errorCode, String errorMessage) {
		dismissProgressDialog();
		Toaster.showShort(this, errorMessage);
	}

	@Override
	public void onModifyProfileError(Exception error) {
		dismissProgressDialog();
		HandleErrorsLogic.def(this, error);
	}
}
