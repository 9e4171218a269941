package com.sina.user.sdk.bean;

import java.io.Serializable;

/**
 * Serializable base of the account SDK's response beans.
 */
public class BaseBean implements Serializable {
}
