/*
 * Stand-in for the analytics SDK's agent and its online-parameters service, which is not served.
 * updateOnlineConfig reads the params, a flat JSON object of strings, from the file that the
 * system property "umeng.config" names, later on the main thread; it keeps them in the app's
 * preferences and hands them to the listener. Without that property no config arrives.
 * onPause and onResume only log the session's state.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONObject;

public class MobclickAgent {
    static final String TAG = "MobclickAgent";
    private static final String PREFS = "online_config";
    private static UmengOnlineConfigureListener sListener;

    public static void updateOnlineConfig(final Context context) {
        final String path = System.getProperty("umeng.config");
        if (path == null || path.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
                    SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
                    for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                        String key = keys.next();
                        editor.putString(key, data.getString(key));
                    }
                    editor.commit();
                    if (sListener != null) {
                        sListener.onDataReceived(data);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "online config not read from " + path, e);
                }
            }
        });
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        sListener = listener;
    }

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }
}
