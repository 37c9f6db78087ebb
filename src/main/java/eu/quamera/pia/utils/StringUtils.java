package eu.quamera.pia.utils;

/**
 * String helpers for the card fields.
 */
public class StringUtils {

    /**
     * What a formatted field holds, without the spaces and slashes the text watchers insert.
     */
    public static String cleanPatternFromContent(String content) {
        return content == null ? "" : content.replaceAll("[\\s/]", "");
    }

    /**
     * A substring whose bounds are first kept inside the string; null gives "".
     */
    public static String safeSubString(String value, int start, int end) {
        if (value == null) return "";
        int from = Math.max(0, Math.min(start, value.length()));
        int to = Math.max(from, Math.min(end, value.length()));
        return value.substring(from, to);
    }
}
