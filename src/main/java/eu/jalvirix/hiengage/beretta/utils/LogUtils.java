/*
 * Thin wrappers over android.util.Log that first check the public LOGGING_ENABLED switch, plus
 * helpers that build prefixed tags within a length limit.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.util.Log;

/**
 * Helper class for logging methods.
 */
public class LogUtils {

    /**
     * Public and mutable: setting it to false silences every logging method here at once.
     */
    public static boolean LOGGING_ENABLED = true;

    private static final String LOG_PREFIX = "iosched_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * The tag length limit used by makeLogTag. With the eight-character prefix it leaves 15
     * characters for the name.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Names longer than 15 characters are cut to 14. So a 20-character name gives a 22-character
     * tag, while a 15-character name gives exactly 23.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Unlike the overload that takes a Throwable, this one does not consult Log.isLoggable, so it
     * logs whenever the switch is on.
     */
    public static void LOGD(String tag, String message) {
        if(LOGGING_ENABLED) {
            Log.d(tag, message);
        }
    }

    public static void LOGD(String tag, String message, Throwable cause) {
        if(LOGGING_ENABLED) {
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, message, cause);
            }
        }
    }

    public static void LOGV(String tag, String message) {
        if(LOGGING_ENABLED) {
            if (Log.isLoggable(tag, Log.VERBOSE)) {
                Log.v(tag, message);
            }
        }
    }

    public static void LOGV(String tag, String message, Throwable cause) {
        if(LOGGING_ENABLED) {
            if (Log.isLoggable(tag, Log.VERBOSE)) {
                Log.v(tag, message, cause);
            }
        }
    }

    /**
     * The info, warning and error variants check only the switch, not Log.isLoggable.
     */
    public static void LOGI(String tag, String message) {
        if(LOGGING_ENABLED) {
            Log.i(tag, message);
        }
    }

    public static void LOGI(String tag, String message, Throwable cause) {
        if(LOGGING_ENABLED) {
            Log.i(tag, message, cause);
        }
    }

    public static void LOGW(String tag, String message) {
        if(LOGGING_ENABLED) {
            Log.w(tag, message);
        }
    }

    public static void LOGW(String tag, String message, Throwable cause) {
        if(LOGGING_ENABLED) {
            Log.w(tag, message, cause);
        }
    }

    public static void LOGE(String tag, String message) {
        if(LOGGING_ENABLED) {
            Log.e(tag, message);
        }
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        if(LOGGING_ENABLED) {
            Log.e(tag, message, cause);
        }
    }

    private LogUtils() {
    }
}
