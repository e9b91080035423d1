/*
 * Gates an Activity behind device activation by deriving an 8-character code from the Android ID
 * and unlocking at once when a stored flag says the device is active, otherwise asking a license
 * server. Server checks run on fresh background threads and hand results to the main looper.
 * There, an active answer dismisses the lock dialog, stops polling and reflectively calls a static
 * q method on the activity. A locked answer shows a non-cancelable full-screen dialog with the
 * code and polls every 3 seconds until the server says active. The dialog, poll handler and
 * polling flag are static, so there is one lock screen and one poll loop per process.
 */
package com.syteno.vttv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class DVTShopLicenseManager {

    private static final String TAG = "NOVA_License";
    // API Server remote license check
    private static final String API_URL = "https://license.example/iptv/license_api.php";
    /**
     * Preferences file holding the activation flag; the shown code only ever writes true to it, so
     * once set it stays set.
     */
    private static final String PREF_NAME = "DVT_SHOP_LICENSE";
    private static final String KEY_ACTIVE = "is_activated";

    /**
     * Shared by showLockDialog and dismissLockDialog so a second lock request while one dialog is
     * showing does not stack another.
     */
    private static Dialog lockDialog = null;
    private static Handler pollHandler = null;
    /**
     * Guards startPolling against starting a second loop and is cleared by stopPolling to end the
     * running one.
     */
    private static boolean isPolling = false;

    // The system property license.api.url points both requests at another server.
    static String apiUrl() {
        // Read on every request, so a changed property takes effect on the next check; LicenseTask
        // uses the same address.
        return System.getProperty("license.api.url", API_URL);
    }

    public static String getDeviceId(Context context) {
        try {
            // Any failure, including a missing resolver, falls back to the literal unknown rather
            // than propagating.
            String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return id != null ? id.toLowerCase().trim() : "unknown";
        } catch (Throwable t) {
            return "unknown";
        }
    }

    public static String getTVCode(String serial) {
        // Returns the last 8 characters upper-cased, so 9774d56d682e549c gives 682E549C; unknown
        // has only 7 characters and so yields the fixed fallback code.
        if (serial == null || serial.length() < 8) return "NOVAVIP8";
        return serial.substring(serial.length() - 8).toUpperCase();
    }

    /**
     * Check license activation locally & via remote server
     */
    public static void check(final Activity activity) {
        // getApplicationContext is used for preferences here, while the server thread uses the
        // activity; both name the same preferences file.
        if (activity == null) return;
        Context context = activity.getApplicationContext();
        String serial = getDeviceId(context);
        String tvcode = getTVCode(serial);

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean isLocalActive = prefs.getBoolean(KEY_ACTIVE, false);

        if (isLocalActive) {
            Log.d(TAG, "Device " + tvcode + " already active locally. Unlocking TV.");
            // Unlocks before any network traffic. The follow-up check passes false so that a
            // non-active or failed answer never brings up the lock screen over an already unlocked
            // device.
            unlockAndPlay(activity);
            
            // Background check with the remote server to validate
            doAsyncServerCheck(activity, serial, tvcode, false);
            return;
        }

        // Local preference is false. Check with the server immediately.
        doAsyncServerCheck(activity, serial, tvcode, true);
    }

    /**
     * Each call starts its own thread. Only a 200 response is parsed, and any other status code
     * ends the check with no dialog even when showDialogIfLocked is true. Network and JSON errors
     * show the dialog only if showDialogIfLocked is set.
     */
    private static void doAsyncServerCheck(final Activity activity, final String serial, final String tvcode, final boolean showDialogIfLocked) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String model = (Build.MODEL != null) ? Build.MODEL : "AndroidTV";
                    String encodedModel = URLEncoder.encode(model, "UTF-8");
                    // Only the model is URL-encoded; the device id and code are appended as they
                    // are.
                    String requestUrl = apiUrl() + "?action=check&device_id=" + serial + "&tv_code=" + tvcode + "&model=" + encodedModel;
                    
                    URL url = new URL(requestUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "NOVA_TV_Client/1.0");

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder responseStr = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            responseStr.append(line);
                        }
                        reader.close();

                        JSONObject json = new JSONObject(responseStr.toString());
                        // A missing status field counts as pending, which takes the locked branch.
                        String status = json.optString("status", "pending");

                        // Matching ignores case, so Active or ACTIVE also unlock.
                        if ("active".equalsIgnoreCase(status)) {
                            Log.d(TAG, "Server confirmed ACTIVE for TV Code: " + tvcode);
                            
                            // Lưu lại trạng thái local
                            SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                            // Persisted before unlocking, so the next check() unlocks locally
                            // without waiting on the network.
                            prefs.edit().putBoolean(KEY_ACTIVE, true).apply();

                            // Mở khóa và chạy App
                            new Handler(Looper.getMainLooper()).post(new UnlockRunnable(activity));
                            return;
                        } else {
                            Log.d(TAG, "Server returned status: " + status + " for TV Code: " + tvcode);
                            if (showDialogIfLocked) {
                                new Handler(Looper.getMainLooper()).post(new ShowDialogRunnable(activity, serial, tvcode));
                            }
                        }
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Network check error: " + t.getMessage());
                    if (showDialogIfLocked) {
                        new Handler(Looper.getMainLooper()).post(new ShowDialogRunnable(activity, serial, tvcode));
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread and closes the dialog before unlockAndPlay stops polling, so no
     * later poll reopens it.
     */
    private static class UnlockRunnable implements Runnable {
        private final Activity activity;
        public UnlockRunnable(Activity activity) { this.activity = activity; }
        @Override public void run() {
            dismissLockDialog();
            unlockAndPlay(activity);
        }
    }

    private static class ShowDialogRunnable implements Runnable {
        private final Activity activity;
        private final String serial;
        private final String tvcode;
        public ShowDialogRunnable(Activity activity, String serial, String tvcode) {
            this.activity = activity;
            this.serial = serial;
            this.tvcode = tvcode;
        }
        /**
         * Polling starts even if showLockDialog returned early, for example because the activity
         * was finishing.
         */
        @Override public void run() {
            showLockDialog(activity, tvcode);
            startPolling(activity, serial, tvcode);
        }
    }

    /**
     * Calls while a loop is running are ignored. The first poll fires 3000 ms after the dialog
     * appears, not immediately.
     */
    private static void startPolling(final Activity activity, final String serial, final String tvcode) {
        if (isPolling) return;
        isPolling = true;
        pollHandler = new Handler(Looper.getMainLooper());
        
        // Polling mỗi 3 giây
        pollHandler.postDelayed(new PollTask(activity, serial, tvcode), 3000);
    }

    private static class PollTask implements Runnable {
        private final Activity activity;
        private final String serial;
        private final String tvcode;

        public PollTask(Activity activity, String serial, String tvcode) {
            this.activity = activity;
            this.serial = serial;
            this.tvcode = tvcode;
        }

        @Override
        public void run() {
            if (!isPolling) return;
            // Passes false because the dialog is already up. The check is asynchronous, so the
            // next poll is scheduled without waiting for this request to finish.
            doAsyncServerCheck(activity, serial, tvcode, false);
            // Poll every 3s
            if (pollHandler != null && isPolling) {
                pollHandler.postDelayed(this, 3000);
            }
        }
    }

    private static void stopPolling() {
        isPolling = false;
        if (pollHandler != null) {
            // A null token removes every pending post on this handler, including the queued
            // PollTask.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
    }

    private static void unlockAndPlay(final Activity activity) {
        stopPolling();
        try {
            // Gọi static q(Activity, String) với "vtv1"
            java.lang.reflect.Method qMethod = activity.getClass().getMethod("q", activity.getClass(), String.class);
            // The receiver is null, so q must be static; a missing method or an exception thrown
            // inside it is only logged and the activity stays as it is.
            qMethod.invoke(null, activity, "vtv1");
        } catch (Throwable e) {
            Log.e(TAG, "Error invoking q: " + e.getMessage());
        }
    }

    private static void showLockDialog(final Activity activity, final String tvcode) {
        if (activity == null || activity.isFinishing()) return;
        // isDestroyed exists only from API 17, so on older devices only the finishing check
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return;
        if (lockDialog != null && lockDialog.isShowing()) return;

        try {
            lockDialog = new Dialog(activity);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancel and outside-touch cancel off, the back key and taps cannot close the
            // lock screen; only dismissLockDialog does.
            lockDialog.setCancelable(false);
            lockDialog.setCanceledOnTouchOutside(false);
            
            if (lockDialog.getWindow() != null) {
                // A transparent window background lets the translucent full-screen layout below
                // act as the overlay instead of the default dialog frame.
                lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(Color.parseColor("#EE091428")); // Dạng trong suốt overlay mờ
            // setPadding takes raw pixels, so the margins do not scale with screen density, unlike
            // the sp text sizes below.
            layout.setPadding(80, 50, 80, 50);

            // Container chính
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            content.setPadding(60, 40, 60, 50);
            
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#15243E"));
            shape.setCornerRadius(24);
            shape.setStroke(3, Color.parseColor("#00E5FF"));
            content.setBackground(shape);

            // Tiêu đề
            TextView title = new TextView(activity);
            title.setText("NOVA STORE TV - KÍCH HOẠT THIẾT BỊ");
            title.setTextColor(Color.WHITE);
            title.setTextSize(26);
            title.setTypeface(null, Typeface.BOLD);
            title.setGravity(Gravity.CENTER);
            content.addView(title);

            TextView desc = new TextView(activity);
            desc.setText("Cung cấp mã thiết bị dưới đây cho Nova Store để mở khóa xem 1000 kênh:");
            desc.setTextColor(Color.parseColor("#B0BEC5"));
            desc.setTextSize(16);
            desc.setGravity(Gravity.CENTER);
            desc.setPadding(0, 20, 0, 30);
            content.addView(desc);

            // Khung TV Code
            TextView codeView = new TextView(activity);
            // Shows the code from getTVCode, the same value sent as tv_code to the server.
            codeView.setText(tvcode);
            codeView.setTextColor(Color.parseColor("#00E5FF")); // Màu Neon xanh ngọc
            codeView.setTextSize(48);
            codeView.setTypeface(null, Typeface.BOLD);
            codeView.setGravity(Gravity.CENTER);
            // setLetterSpacing exists only from API 21, so older devices show the code with normal
            // spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                codeView.setLetterSpacing(0.15f);
            }
            
            GradientDrawable codeShape = new GradientDrawable();
            codeShape.setColor(Color.parseColor("#0A1220"));
            codeShape.setCornerRadius(16);
            codeShape.setStroke(2, Color.parseColor("#00E5FF"));
            codeView.setBackground(codeShape);
            codeView.setPadding(60, 20, 60, 20);
            content.addView(codeView);

            // Hướng dẫn
            TextView instruct = new TextView(activity);
            instruct.setText("⏳ Đang chờ NOVA TV Admin duyệt... (Tự động mở khi được kích hoạt)");
            instruct.setTextColor(Color.parseColor("#FFD54F")); // Màu vàng cam
            instruct.setTextSize(14);
            instruct.setGravity(Gravity.CENTER);
            instruct.setPadding(0, 30, 0, 10);
            content.addView(instruct);

            // Hotline
            TextView hotline = new TextView(activity);
            hotline.setText("Hotline / Zalo Nova Store: 0900.000.000");
            hotline.setTextColor(Color.parseColor("#90CAF9"));
            hotline.setTextSize(15);
            hotline.setTypeface(null, Typeface.BOLD);
            hotline.setGravity(Gravity.CENTER);
            content.addView(hotline);

            layout.addView(content);
            // MATCH_PARENT on both axes makes the overlay fill the dialog window, with the
            // bordered card centered by the outer gravity.
            lockDialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            lockDialog.show();
        } catch (Throwable t) {
            Log.e(TAG, "Error showing lock dialog", t);
        }
    }

    private static void dismissLockDialog() {
        try {
            // The reference is cleared only when a showing dialog is dismissed; a dialog that is
            // no longer showing keeps its reference until the next showLockDialog replaces it.
            if (lockDialog != null && lockDialog.isShowing()) {
                lockDialog.dismiss();
                lockDialog = null;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error dismissing lock dialog", t);
        }
    }
}
