/*
 * Drives ActivityUtils against a Robolectric activity and reads back the intents it fires through
 * the activity's shadow. One test checks that goHome replaces the whole task and finishes the
 * caller. The other checks that a map of extras keeps each value's type and that the request code
 * reaches the for-result start.
 */
package com.calvidor.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvidor.app.ui.GuidePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void goHomeStartsTheTargetAsTheTasksOnlyScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.goHome(activity, GuidePageActivity.class);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GuidePageActivity.class.getName(), intent.getComponent().getClassName());
        // Masking the flags checks that both are set while letting any other flags pass.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, intent.getFlags() & flags);
        // goHome must also finish the calling activity, not only start the target.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasKeepTheirTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The double-brace HashMap is an anonymous subclass. Its literal 12 is boxed as an Integer
        // and "{}" stays a String.
        ActivityUtils.startActivity(activity, GuidePageActivity.class, new HashMap<String, Object>() {{
            put("extra_order_id", 12);
            put("extra_order", "{}");
        }}, 9000);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        // getIntExtra gives back 12 only if the extra was stored as an int; a different type would
        // return the default 0.
        assertEquals(12, intent.getIntExtra("extra_order_id", 0));
        assertEquals("{}", intent.getStringExtra("extra_order"));
        // A request code of 9000 shows the start went through the for-result path with the code
        // that was passed in.
        assertEquals(9000, Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
