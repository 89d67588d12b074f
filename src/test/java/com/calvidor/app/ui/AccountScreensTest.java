/*
 * Drives the account screens under Robolectric against the local server: typing into their fields,
 * clicking their buttons and waiting with TestBackend.waitFor until the screen finishes or the
 * server shows the effect. logsIn performs a login through UserLogic and reports whether it was
 * accepted; it both sets up a user for screens that need one and checks which password the server
 * now takes. nextScreen reads the intent a screen started. The tests cover login, sign-up and
 * password reset with SMS codes, logout, password change, profile editing and avatar upload.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Each test starts with the server reset and no current user.
        server = TestBackend.start();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity removes the recorded intent, so calling this twice on one activity
     * returns successive starts; null means the screen started nothing.
     */
    private static String nextScreen(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static boolean logsIn(String mobile, String password) {
        // Null until a callback answers; the reference lets the callback's thread publish the
        // value to the polling thread.
        AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
        UserLogic.login(Robolectric.setupActivity(Activity.class), mobile, password, new UserLogic.SimpleLoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                ok.set(true);
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMessage) {
                ok.set(false);
            }
        });
        TestBackend.waitFor(() -> ok.get() != null);
        // Unboxing is only reached after the wait has seen a non-null value.
        return ok.get();
    }

    @Test
    public void logInGoesHome() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.mobile, "13800000001");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        // The login screen finishes itself after a successful login, so isFinishing marks the end
        // of the request.
        TestBackend.waitFor(login::isFinishing);
        assertEquals(HomeNewActivity.class.getName(), nextScreen(login));
        assertEquals("小明", User.getCurrentUser().getNickname());
    }

    @Test
    public void signUpWithTheSmsCode() {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        type(signUp, R.id.name, "新学员");
        // The mobile is typed with dashes, but the code is looked up below under the bare digits,
        // so the stored number has the dashes removed.
        type(signUp, R.id.mobile, "137-0000-0008");
        signUp.findViewById(R.id.get_verify_code).performClick();
        // The SMS request is asynchronous, so the wait lasts until the server has stored a code
        // for this number.
        TestBackend.waitFor(() -> server.store().smsCode("13700000008") != null);
        type(signUp, R.id.verify_code, server.store().smsCode("13700000008"));
        type(signUp, R.id.password, "secret1");
        signUp.findViewById(R.id.sign_up).performClick();
        TestBackend.waitFor(signUp::isFinishing);
        assertEquals("新学员", User.getCurrentUser().getNickname());
        assertEquals(HomeNewActivity.class.getName(), nextScreen(signUp));
    }

    @Test
    public void resetThePasswordWithTheSmsCode() {
        ForgetPasswordActivity reset = Robolectric.setupActivity(ForgetPasswordActivity.class);
        type(reset, R.id.mobile, "13800000001");
        reset.findViewById(R.id.get_verification_code).performClick();
        TestBackend.waitFor(() -> server.store().smsCode("13800000001") != null);
        type(reset, R.id.verification_code, server.store().smsCode("13800000001"));
        type(reset, R.id.new_password, "newpass1");
        type(reset, R.id.confirm_password, "newpass1");
        reset.findViewById(R.id.sure).performClick();
        TestBackend.waitFor(reset::isFinishing);
        // The new password logs in and the old one is refused, so the reset changed the stored
        // password.
        assertTrue(logsIn("13800000001", "newpass1"));
        assertFalse(logsIn("13800000001", "123456"));
    }

    @Test
    public void logOutKeepsOnlyTheMobile() {
        assertTrue(logsIn("13800000001", "123456"));
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.logout).performClick();
        // Logout first asks for confirmation; the positive button of the latest dialog confirms
        // it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> User.getCurrentUser() == null);
        assertEquals("13800000001", AppConfig.getUsername());
        // The username is kept while the saved password is cleared to an empty string, and the
        // user is sent to the login screen.
        assertEquals("", AppConfig.getPassword());
        assertEquals(LoginActivity.class.getName(), nextScreen(settings));
    }

    @Test
    public void changeThePasswordAfterItsRulesAndTheServersCheck() {
        assertTrue(logsIn("13800000001", "123456"));
        ChangePasswordActivity change = Robolectric.setupActivity(ChangePasswordActivity.class);
        type(change, R.id.old_password, "123456");
        type(change, R.id.new_password, "short");
        type(change, R.id.confirm_password, "short");
        change.findViewById(R.id.sure).performClick();
        // The error is read right after the click, without waiting, so the new password is
        // rejected on the device before any request.
        assertEquals(change.getString(R.string.error_incorrect_new_password),
                ((EditText) change.findViewById(R.id.new_password)).getError().toString());

        type(change, R.id.old_password, "wrong1");
        type(change, R.id.new_password, "newpass2");
        type(change, R.id.confirm_password, "newpass2");
        change.findViewById(R.id.sure).performClick();
        // A wrong old password is refused by the server; the message appears as a toast and the
        // screen stays open.
        TestBackend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        // Only the old password is retyped; the new password fields still hold the earlier valid
        // value.
        type(change, R.id.old_password, "123456");
        change.findViewById(R.id.sure).performClick();
        TestBackend.waitFor(change::isFinishing);
        // A successful change also saves the new password in AppConfig.
        assertEquals("newpass2", AppConfig.getPassword());
        assertTrue(logsIn("13800000001", "newpass2"));
    }

    @Test
    public void editTheProfile() {
        assertTrue(logsIn("13800000001", "123456"));
        ModifyProfileActivity profile = Robolectric.setupActivity(ModifyProfileActivity.class);
        type(profile, R.id.nick_name, "");
        profile.findViewById(R.id.sure).performClick();
        // An empty nickname is rejected on the field itself, again without any request.
        assertEquals(profile.getString(R.string.user_error_required_nickname),
                ((EditText) profile.findViewById(R.id.nick_name)).getError().toString());

        type(profile, R.id.nick_name, "明明");
        profile.findViewById(R.id.sure).performClick();
        TestBackend.waitFor(profile::isFinishing);
        // The server's user row now holds the new nickname.
        assertEquals("明明", server.store().find("users", 1).getString("nickname"));
    }

    @Test
    public void changeTheAvatarThroughThePickerAndTheUpload() throws Exception {
        // A small file placed in the public pictures directory gives the image picker an item to
        // list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        assertTrue(logsIn("13800000001", "123456"));
        ModifyProfileActivity profile = Robolectric.setupActivity(ModifyProfileActivity.class);
        profile.findViewById(R.id.avatar).performClick();
        // Idling lets the click's dialog fragment be attached before it is looked up by its tag.
        TestBackend.waitFor(() -> true);
        android.support.v4.app.DialogFragment pick = (android.support.v4.app.DialogFragment)
                profile.getSupportFragmentManager().findFragmentByTag("pick_photo");
        pick.getDialog().findViewById(R.id.pick_by_album).performClick();
        // peek leaves the recorded intent in place; it is used both to build the picker and to
        // route its result back.
        Intent toPicker = Shadows.shadowOf(profile).peekNextStartedActivityForResult().intent;

        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, toPicker).setup().get();
        // The list is reached by position inside the picker's content view: the second child of
        // the root's first child.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Clicking the first item picks the photo written above, and the picker sets its result
        // intent.
        list.performItemClick(null, 0, 0);
        // The picker's result is handed to the profile screen as its activity result for the
        // picker intent.
        Shadows.shadowOf(profile).receiveResult(toPicker, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());

        profile.findViewById(R.id.sure).performClick();
        TestBackend.waitFor(profile::isFinishing);
        String key = server.store().find("users", 1).getString("avatar_key");
        // The server stores the upload under a key starting with "avatar/a_", and the current
        // user's avatar URL ends with that key.
        assertTrue(key.startsWith("avatar/a_"));
        assertTrue(User.getCurrentUser().getAvatar_url().endsWith(key));
    }
}
