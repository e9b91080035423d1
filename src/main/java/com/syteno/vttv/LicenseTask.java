/*
 * Reports the Android ID and device model to the license server with action=check_device on a
 * background thread, without any UI. Its result is never read, and every error is swallowed. It
 * shares the server address with DVTShopLicenseManager.apiUrl.
 */
package com.syteno.vttv;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gửi device_id và model tới license API (action=check_device) trong một thread riêng,
 * không hiển thị giao diện.
 */
public class LicenseTask {

    public static void check(final Context context) {
        if (context == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 1. Lấy Android ID
                    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (deviceId == null || deviceId.isEmpty()) {
                        deviceId = "unknown";
                    }

                    // 2. URL kiểm tra (action=check_device)
                    String urlStr = DVTShopLicenseManager.apiUrl() + "?action=check_device&device_id=" 
                            + deviceId + "&model=" + URLEncoder.encode(Build.MODEL != null ? Build.MODEL : "Android TV", "UTF-8");

                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // These timeouts are 6 seconds, against 5 seconds in DVTShopLicenseManager.
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(6000);
                    conn.setRequestProperty("User-Agent", "NOVA_TV_Client/1.0");

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        byte[] buffer = new byte[1024];
                        // The body is read to the end and thrown away; only the request reaching
                        // the server matters.
                        while (is.read(buffer) != -1) {
                            // Bỏ qua dữ liệu trả về
                        }
                        is.close();
                    }
                    // Reached only when no exception was thrown earlier; a non-200 response still
                    // disconnects without reading a body.
                    conn.disconnect();
                } catch (Exception e) {
                    // Bỏ qua lỗi
                }
            }
        }).start();
    }
}
