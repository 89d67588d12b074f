/*
 * Checks that AppConfig.isFirstStart answers true on its first call and false on the second, so
 * the flag is used up by the first check.
 */
package com.calvidor.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void firstStartIsTrueOncePerVersionCode() {
        assertTrue(AppConfig.isFirstStart());
        assertFalse(AppConfig.isFirstStart());
    }
}
