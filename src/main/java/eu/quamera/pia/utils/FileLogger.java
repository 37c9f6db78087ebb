package eu.quamera.pia.utils;

/**
 * Logs a step of a screen: its tag, the method and what happened.
 */
public class FileLogger {

    public static void log(String tag, String method, String message) {
        LogUtils.logD(tag, "[" + method + "] " + message);
    }

    public static void log(String tag, String method, String message, String details) {
        LogUtils.logD(tag, "[" + method + "] " + message + ": " + details);
    }
}
