/*
 * Common response envelope; subclasses treat a code of 0 as success.
 */
package com.garlavio.gklibrary.api;

public class BaseBean{

    public String timestamp;
    public int code;
    public String msg;
}
