/*
 * Thin wrappers over Android's Log that send debug and error messages under the caller's tag.
 */
package eu.quamera.pia.utils;

import android.util.Log;

public class LogUtils {

    public static void logD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }
}
