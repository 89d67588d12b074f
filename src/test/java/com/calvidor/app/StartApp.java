/*
 * Launches the app twice through the splash screen under Robolectric and prints the visible texts
 * of whatever screen the splash starts next. afterSplash builds AppStartNew, advances the main
 * looper three seconds, then builds the activity named by the intent the splash recorded. show
 * walks that activity's view tree. Before the second launch, credentials are saved in AppConfig,
 * so the test waits for a current user before printing the nickname. TestBackend.start must run
 * first so the app's base URLs point at the local server.
 */
package com.calvidor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvidor.app.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * Starts the app in Robolectric against the backend stand-in and prints what the screen after
 * the splash shows: a guest's first start, then a start with a saved user. Run it with
 * mvn -q test -Dtest=StartApp (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestBackend.start();
        System.out.println("== First start, as a guest");
        show(afterSplash());

        AppConfig.setUsername("13800000001");
        AppConfig.setPassword("123456");
        System.out.println("== Next start, with the saved user 13800000001");
        Activity home = afterSplash();
        // The login from saved credentials completes asynchronously, so the current user is only
        // set once the server's reply has been handled.
        TestBackend.waitFor(() -> User.getCurrentUser() != null);
        System.out.println("logged in as " + User.getCurrentUser().getNickname());
        show(home);
    }

    private static Activity afterSplash() {
        AppStartNew splash = Robolectric.buildActivity(AppStartNew.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen;
        try {
            // The intent carries the next screen only as a class name, so it is loaded by
            // reflection; if the splash started nothing, next is null and this throws.
            screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // An always-true condition still idles the main looper for 20 ms and then fully, which
        // lets queued callbacks such as posted network replies run.
        TestBackend.waitFor(() -> true);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with its whole subtree, so only what the screen
        // shows is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Children recurse with the same indent, so the output is a flat list in layout order
        // rather than a tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
