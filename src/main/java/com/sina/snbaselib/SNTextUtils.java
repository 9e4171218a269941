/*
 * Text helpers: null-safe emptiness and blankness checks, plus two private serializable
 * comparators for ordinary and case-insensitive String ordering.
 */
package com.sina.snbaselib;

import java.io.Serializable;
import java.util.Comparator;

public class SNTextUtils {

  private static StringComparatorIgnoreCase IGNORE_CASE_COMPARATOR =
          new StringComparatorIgnoreCase();
  private static StringComparator COMPARATOR = new StringComparator();

  public static boolean isEmpty(CharSequence str) {
    // Null and zero-length count as empty; unlike isBlank, a string of spaces such as "  " is not
    // empty.
    return str == null || str.toString().length() == 0;
  }

  /**
   * Null, zero-length and whitespace-only text all count as blank.
   */
  public static boolean isBlank(CharSequence str) {
    return str == null || str.toString().trim().length() == 0;
  }


  /**
   * Serializable so a sorted collection holding it can be serialized too; a null argument throws
   * NullPointerException.
   */
  private static class StringComparator implements Serializable, Comparator<String> {
    private static final long serialVersionUID = 4900701236481733031L;

    @Override
    public int compare(String lhs, String rhs) {

      return lhs.compareTo(rhs);
    }

  }

  private static class StringComparatorIgnoreCase implements Serializable, Comparator<String> {
    private static final long serialVersionUID = -7885288744567606076L;

    @Override
    public int compare(String lhs, String rhs) {

      return lhs.compareToIgnoreCase(rhs);
    }
  }


}
