/*
 * Reports plugin manifest updates: state and progress, the loaded PluginManifestModel, or an error
 * message.
 */
package com.sina.hybridlib;

import com.sina.hybridlib.bean.PluginManifestModel;

/**
 * PluginManifest 更新回调接口
 */

public interface PluginManifestListener {

    void onProgressChanged(int state, int progress);

    void onManifestLoaded(PluginManifestModel pluginManifestModel);

    void onFailed(String error);
}
