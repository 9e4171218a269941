/*
 * Single-method callback that delivers one string result to the caller.
 */
package com.sina.hybridlib;

public interface StringListener {
    void onResult(String jsonStr);
}
