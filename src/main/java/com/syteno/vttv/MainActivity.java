/*
 * Launch activity: onCreate runs LicenseTask.check and then DVTShopLicenseManager.check on this
 * activity and sets no content view itself, so the screen stays blank until q replaces it with a
 * single TextView.
 */
package com.syteno.vttv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks run on every creation, re-creation included, since savedInstanceState is
        // never examined.
        LicenseTask.check(this);
        DVTShopLicenseManager.check(this);
    }

    /**
     * Called by DVTShopLicenseManager once the device is active. Stands in for the player, which is
     * not part of this code: it shows the name of the channel it is given.
     */
    public static void q(MainActivity activity, String channel) {
        TextView view = new TextView(activity);
        view.setText(channel);
        activity.setContentView(view);
    }
}
