/*
 * Renders a throwable's stack trace into a string, returning an empty string for null or if
 * printing fails.
 */
package com.sina.hybridlib.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils {
    public static String stackTraceToString(Throwable e) {
        String stackTrace = "";
        if(e != null){
            StringWriter writer = null;
            PrintWriter out = null;
            try {
                writer = new StringWriter();
                out = new PrintWriter(writer);
                e.printStackTrace(out);

                // Read before closing; closing out also closes the StringWriter, which leaves its
                // buffer intact.
                stackTrace = writer.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return stackTrace;
    }
}
