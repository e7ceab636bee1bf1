package com.cherish.basekit.utils;

import android.util.Log;

/** Logcat lines tagged with the calling class; several values are joined with spaces. */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(Object... contents) {
        log(Log.DEBUG, contents);
    }

    public static void i(Object... contents) {
        log(Log.INFO, contents);
    }

    public static void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    private static void log(int priority, Object[] contents) {
        StringBuilder message = new StringBuilder();
        if (contents == null) {
            message.append("null");
        } else {
            for (int i = 0; i < contents.length; i++) {
                if (i > 0) {
                    message.append(' ');
                }
                Object content = contents[i];
                if (content instanceof Throwable) {
                    message.append(Log.getStackTraceString((Throwable) content));
                } else {
                    message.append(content);
                }
            }
        }
        Log.println(priority, callerTag(), message.toString());
    }

    private static String callerTag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String name = element.getClassName();
            if (!name.equals(LogUtils.class.getName())) {
                String simple = name.substring(name.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                return inner > 0 ? simple.substring(0, inner) : simple;
            }
        }
        return "LogUtils";
    }
}
