/*
 * Fields Gson fills from a plugin package's manifest.json, matched by name.
 */
package com.sina.hybridlib.bean;

import java.util.Map;

public class PluginManifestModel {

    public String specVersion;

    public String miniJsSDKVersion;

    public String version;

    public Map display;

    public Map widget;
}
