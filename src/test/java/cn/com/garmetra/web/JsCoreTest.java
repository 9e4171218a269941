/*
 * Checks the JS core started with the app: with gate r26 on, the launcher runs main_bundle.js
 * through an application runner exposing a native storage module, and downloads an engine package
 * listed in the API's hybrid module configuration. The test publishes that package as a zip
 * holding a replacement bundle, exercises the module's storage directly, then restarts the app
 * from the same Application and expects the new runner to load the downloaded bundle.
 */
package cn.com.garmetra.web;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.jscore.JsCoreManager;
import cn.com.garmetra.lib.base.jscore.handlers.SNJSApplicationHandler;
import cn.com.garmetra.lib.base.jscore.runners.SNJSApplicationRunner;

import com.google.gson.JsonObject;
import com.sina.news.jscore.SNJSRunner;
import com.sina.news.jscore.SNJsCore;
import com.sina.hybridlib.manager.HybridFileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The JS core: at the app's start JsCoreManager runs main_bundle.js (the asset, or the
 * one of the installed engine package) in the JS core with its native module (storage, logs); the
 * GK gate r26 switches it.
 */
@RunWith(RobolectricTestRunner.class)
public class JsCoreTest extends WebTestBase {

    /**
     * Package name under which the engine zip is listed and later looked up in the common pool.
     */
    private static final String ENGINE_PKG = "appjsengineexporthb/biubiu_main";

    /**
     * Pulls the native module instance out of the JS core's handler map by its registered name, so
     * its storage calls can be made directly from Java.
     */
    private static SNJSApplicationHandler module() throws Exception {
        Field handlers = SNJsCore.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        return (SNJSApplicationHandler) ((Map<?, ?>) handlers.get(SNJsCore.get())).get("SNJSApplicationHandler");
    }

    /** Lists an engine package holding its own main_bundle.js in the API's package configuration. */
    private static void publishEngineBundle(String script) throws Exception {
        // Builds the zip in memory with one main_bundle.js entry at its root.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("main_bundle.js"));
            zip.write(script.getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = bytes.toByteArray();
        ApiServer.store().putObject(Store.IMG_BUCKET, "hybrid/biubiu_main.zip", data, "application/zip");
        JsonObject module = new JsonObject();
        module.addProperty("name", ENGINE_PKG);
        module.addProperty("version", "2");
        module.addProperty("pkgUrl", Store.fileUrl(Store.IMG_BUCKET, "hybrid/biubiu_main.zip"));
        // The md5 is the hex digest of the zip bytes padded to 32 digits; %032x keeps leading
        // zeros, so a digest whose first byte is 0x0a prints as 0a followed by 30 digits rather
        // than as a 31-digit string.
        module.addProperty("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
        ApiServer.store().addHybridModule(module);
    }

    @Test
    public void startRunsMainBundleWithItsStorageModuleThenTheDownloadedOne() throws Exception {
        // Gate and package are set up before goHome so the launcher sees them on its first start.
        ApiServer.store().setGate("r26", true);
        publishEngineBundle("var mainBundle = {version: \"2.0.0\"};");
        goHome();
        waitFor(() -> SNJsCore.get().getRunner() != null);
        SNJSRunner runner = SNJsCore.get().getRunner();
        assertTrue(runner instanceof SNJSApplicationRunner);
        // The first runner uses the bundle at the plain asset path, not the package folder.
        assertEquals("main_bundle.js", runner.getJsSource().getPath());
        assertTrue(runner.getJsSource().getScript().contains("mainBundle"));
        assertNotNull(runner.getJsEngine().getScriptObj("SNJSApplicationHandler"));

        SNJSApplicationHandler module = module();
        // setItem and removeItem report success; a removed key reads as null, and removing it
        // again returns false.
        assertTrue(module.setItem("greeting", "hello"));
        assertEquals("hello", module.getItem("greeting"));
        assertTrue(module.removeItem("greeting"));
        assertNull(module.getItem("greeting"));
        assertFalse(module.removeItem("greeting"));

        // The launcher downloaded the engine package; the next start of the process runs its bundle.
        waitFor(() -> HybridFileManager.getInstance().getZipRes("COMMON_POOL", ENGINE_PKG) != null);
        JsCoreManager.setSwitchOn(false);
        startFromThisApplication();
        // Compared by identity: a different runner object shows the core was started again.
        waitFor(() -> SNJsCore.get().getRunner() != runner);
        SNJSRunner next = SNJsCore.get().getRunner();
        // The path now ends in the package folder's bundle, and the script is the published one
        // carrying version 2.0.0.
        assertTrue(next.getJsSource().getPath(), next.getJsSource().getPath().endsWith("biubiu_main/main_bundle.js"));
        assertTrue(next.getJsSource().getScript().contains("2.0.0"));
    }
}
