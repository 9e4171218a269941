/*
 * Formats up to the first ten stack frames of a throwable, one per line, each followed by a
 * newline; a null throwable yields an empty string.
 */
package com.sina.snhotpatch.util;

public class StackTraces {

    public static String formatStackTrace(Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        if (throwable != null) {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null) {
                int count = 10;
                // When there are fewer frames, for example three, all of them are printed.
                if (stackTraceElements.length < count) {
                    count = stackTraceElements.length;
                }
                for (int i = 0; i < count; i++) {
                    builder.append(stackTraceElements[i].toString());
                    builder.append("\n");
                }
            }
        }
        return builder.toString();
    }
}
