/*
 * Empty class that declares no fields or methods.
 */
package com.sina.configcenter.base;

public class ConfigPlaceholder {

}
