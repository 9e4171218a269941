/*
 * Reads the top stack frame of an exception to report where it was thrown. It returns the frame's
 * line number, or -1 for an empty trace. It returns the frame's method name, or an empty string
 * for an empty trace.
 */
package cn.com.garmetra.lib.base.util;

public class ExceptionUtil {

    public static int getLineNumber(Exception ex) {
        StackTraceElement[] stackTraceElements = ex.getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length > 0) {
            return stackTraceElements[0].getLineNumber();
        }
        return -1;
    }

    public static String getMethodName(Exception ex) {
        StackTraceElement[] stackTraceElements = ex.getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length > 0) {
            return stackTraceElements[0].getMethodName();
        }
        return "";
    }
}
