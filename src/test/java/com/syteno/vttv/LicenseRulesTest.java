/*
 * Robolectric tests for two DVTShopLicenseManager helpers: the TV code shown to the user and the
 * device id read from Settings.Secure.ANDROID_ID.
 */
package com.syteno.vttv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseRulesTest {
    @Test
    public void tvCodeIsLastEightUpperCasedOrFallback() {
        assertEquals("NOVAVIP8", DVTShopLicenseManager.getTVCode(null));
        // A seven-character id falls back just as null does.
        assertEquals("NOVAVIP8", DVTShopLicenseManager.getTVCode("abc1234"));
        // Sixteen characters keep the last eight, 89abcdef, upper-cased to 89ABCDEF.
        assertEquals("89ABCDEF", DVTShopLicenseManager.getTVCode("0123456789abcdef"));
    }

    @Test
    public void deviceIdIsUnknownOrLowerCasedAndTrimmed() {
        Context context = RuntimeEnvironment.getApplication();
        // ANDROID_ID is not yet set in this environment, so the helper gives unknown.
        assertEquals("unknown", DVTShopLicenseManager.getDeviceId(context));
        // Surrounding spaces are trimmed and capitals lowered before the id is returned.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, " A1B2C3D4E5F6 ");
        assertEquals("a1b2c3d4e5f6", DVTShopLicenseManager.getDeviceId(context));
    }
}
