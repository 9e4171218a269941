/*
 * Serializable root that the configuration beans extend, with no members of its own.
 */
package com.sina.configcenter.base;

import java.io.Serializable;

public class BaseBean implements Serializable {

}
