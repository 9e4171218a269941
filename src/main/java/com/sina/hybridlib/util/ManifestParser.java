/*
 * Reads manifest.json from a package folder into a PluginManifestModel through JsonUtils.
 */
package com.sina.hybridlib.util;

import com.sina.hybridlib.bean.PluginManifestModel;

import java.io.File;

public class ManifestParser {
    /**
     * 读取资源包中的manifest.json
     *
     * @return
     */
    public static PluginManifestModel parseManifest(File folder) {
        try {
            PluginManifestModel model = null;
            File file = new File(folder, "manifest.json");
            // A missing or empty file leaves model null, so the caller gets null rather than a
            // blank model.
            if (file.length() > 0 && file.exists()) {
                String json = FileUtils.readFile(file);
                model = JsonUtils.fromJson(json, PluginManifestModel.class);
                // Unparseable content still yields an empty model, separating a present-but-bad
                // manifest from a missing one.
                if (model == null) {
                    model = new PluginManifestModel();
                }
            }
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
