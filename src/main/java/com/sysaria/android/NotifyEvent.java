package com.sysaria.android;

import android.app.Activity;

import com.sysaria.android.util.LogTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the engine's named events on the activity and reads files from the APK's assets for it.
 */
public class NotifyEvent {
    private static final String TAG = "NotifyEvent";
    public static String packageName;

    private final Activity mActivity;

    public NotifyEvent(Activity activity) {
        mActivity = activity;
    }

    /**
     * Calls the activity's public method named event, which takes the param and answers a string.
     * An event with no such method is logged and answers "".
     */
    public String notify(String event, String param) {
        try {
            // Only a public method taking exactly one String matches, and it may be inherited. A
            // void handler answers null. An exception thrown by the handler comes wrapped in
            // InvocationTargetException, so it is logged and answers "" like a missing one.
            return (String) mActivity.getClass().getMethod(event, String.class).invoke(mActivity, param);
        } catch (ReflectiveOperationException e) {
            LogTools.logE(TAG, "no handler for event " + event + ": " + e);
            return "";
        }
    }

    /**
     * Returns the bytes of an asset, or null when it can't be read.
     */
    public byte[] readFile(String fileName) {
        try (InputStream in = mActivity.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read answers -1. The try-with-resources closes the asset
            // on success and on failure.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogTools.logE(TAG, "can't read " + fileName + ": " + e);
            return null;
        }
    }
}
