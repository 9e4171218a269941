/*
 * Tests the path an offline web package takes from the API to the app. publishPackage builds a zip
 * holding index.html and dialog.html in memory, stores it under hybrid/<name>.zip in the fake
 * server's image bucket, and registers a module entry that points at it, carrying either the
 * bytes' MD5 or a given override. Each test publishes before goHome, which starts the app, and
 * then asks installed() for the unpacked package through HybridFileManager.
 */
package cn.com.garmetra.web;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.hybrid.fragment.HybridDialogFragment;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.module.common.ui.activity.HybridDialogActivity;

import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.manager.HybridFileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The offline web packages the API lists (v1/hbconf/index) are downloaded, checked,
 * unzipped and used; the modal web dialog opens a page from such a package.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest extends WebTestBase {

    private static final String PKG = "biubiu_profile";

    /** Puts a package zip on the file host and lists it in the API's package configuration. */
    private static void publishPackage(String name, String md5Override) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, and the try block closes it
        // before toByteArray runs; bytes read inside the block would form an archive without that
        // directory.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html>profile</html>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("dialog.html"));
            zip.write("<html>dialog</html>".getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = bytes.toByteArray();
        // This key and the pkgUrl below name the same bucket and path, so the app downloads
        // exactly these bytes.
        ApiServer.store().putObject(Store.IMG_BUCKET, "hybrid/" + name + ".zip", data, "application/zip");
        JsonObject module = new JsonObject();
        module.addProperty("name", name);
        module.addProperty("version", "3");
        module.addProperty("pkgUrl", Store.fileUrl(Store.IMG_BUCKET, "hybrid/" + name + ".zip"));
        // With no override, the digest is written as 32 lowercase hex digits. Signum 1 makes
        // BigInteger read the digest as positive, and %032x restores any leading zeros. For
        // example, a digest whose first byte is 0x0a gives a 31-digit number, which is padded back
        // to 32.
        module.addProperty("md5", md5Override != null ? md5Override
                : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
        ApiServer.store().addHybridModule(module);
    }

    private static IZipRes installed(String name) {
        HybridFileManager files = HybridFileManager.getInstance();
        // The package is found through its pool name; the result is null until the package is
        // installed.
        return files.getZipRes(files.getPoolName(name), name);
    }

    @Test
    public void startDownloadsAndUnzipsListedPackages() throws Exception {
        publishPackage(PKG, null);
        goHome();
        // Installation finishes some time after goHome returns, so the test polls instead of
        // checking once.
        waitFor(() -> installed(PKG) != null);
        File index = new File(installed(PKG).getLocalIndexPath());
        assertEquals("index.html", index.getName());
        // Reading dialog.html next to index.html shows that the whole archive was unpacked, not
        // just the entry page.
        assertEquals("<html>dialog</html>", new String(Files.readAllBytes(
                new File(index.getParentFile(), "dialog.html").toPath()), StandardCharsets.UTF_8));
        // The package's path, which a failed page deletes, is the folder it was unzipped to.
        assertEquals(index.getParentFile(), new File(HybridFileManager.getInstance().getPackagePath(PKG)));
    }

    @Test
    public void packageWithWrongMd5IsNotInstalled() throws Exception {
        publishPackage("biubiu_search", "0123456789abcdef0123456789abcdef");
        // A refused package gives nothing to wait for. The test therefore lets queued work run,
        // waits 1.5 s of real time, and runs queued work again before asserting.
        goHome();
        idle(1000);
        Thread.sleep(1500);
        idle(0);
        assertNull(installed("biubiu_search"));
    }

    @Test
    public void pageOpensModalDialogFromItsPackage() throws Exception {
        publishPackage(PKG, null);
        goHome();
        waitFor(() -> installed(PKG) != null);
        HybridWebView web = webView(openWebPage());

        // A path the package lacks must be answered with an error text and must start no screen
        // within 300 ms.
        AtomicReference<String> missing = call(web, "hb.core.showWVModal",
                "{\"pkgName\":\"" + PKG + "\",\"path\":\"nothing.html\"}");
        assertTrue(missing.get(), missing.get().contains("没有资源文件"));
        assertNull(nextStarted(300));

        AtomicReference<String> answer = call(web, "hb.core.showWVModal", "{\"pkgName\":\"" + PKG
                + "\",\"path\":\"dialog.html\",\"display\":{\"height\":\"300\",\"backgroundColor\":\"#102030\",\"opacity\":\"1\"},"
                + "\"message\":{\"id\":\"7\"}}");
        assertNotNull(answer.get());
        Activity dialog = started();
        assertTrue(dialog instanceof HybridDialogActivity);
        assertTrue(hybridFragment(dialog) instanceof HybridDialogFragment);
        // The page's display settings colour the dialog's backdrop.
        android.view.View backdrop = dialog.findViewById(cn.com.garmetra.lib.base.R.id.hybrid_pop_container);
        // Opacity 1 means full alpha, so the expected colour is #102030 with the alpha byte 0xFF
        // in front.
        assertEquals(0xFF102030, ((android.graphics.drawable.ColorDrawable) backdrop.getBackground()).getColor());
    }
}
