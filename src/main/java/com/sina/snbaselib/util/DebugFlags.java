/*
 * Process-wide mutable debug switches; AppContext.setConfig sets enabled from its debug argument.
 */
package com.sina.snbaselib.util;

public class DebugFlags {

  public static boolean verbose = false;

  public static boolean enabled = false;

}
