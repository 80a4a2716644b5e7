package com.solralio.vmf;

/**
 * Logging for the VMF classes over android.util.Log. Callers often pass an exception's message,
 * which may be null, so a null message is logged as "null" instead of throwing.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
