/*
 * Splits a string on one character, keeping empty fields at the start and in the middle but
 * dropping a single empty trailing one; null or empty input gives an empty array. Example: "a##b#"
 * gives ["a", "", "b"], and "#a" gives ["", "a"].
 */
package com.sn.lib.location.util.tqt;

import java.util.ArrayList;

public class TextSplitter {

    public static final String[] split(String s, char sep) {

        if (s == null) {
            return new String[0];
        }
        if (s.length() == 0) {
            return new String[0];
        }
        ArrayList<String> output = new ArrayList<String>();
        int last = 0;
        int index = s.indexOf(sep);
        if (index == -1) {
            return new String[]{s};
        }
        while ((index < s.length()) && (index != -1)) {
            output.add(s.substring(last, index));
            last = index + 1;
            index = s.indexOf(sep, last);
        }
        String tail = s.substring(last);
        if (tail.length() != 0) {
            output.add(tail);
        }
        String[] ret = new String[output.size()];
        output.toArray(ret);
        return ret;
    }
}
