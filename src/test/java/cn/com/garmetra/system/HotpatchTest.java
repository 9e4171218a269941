/*
 * Builds a Robust patch jar at run time, serves it through the config centre and the object store,
 * and checks what the app's hotpatch code does with it. patchJar compiles PATCH_SOURCE and packs
 * the classes. publishPatch stores the jar and sets the item to a version one above the stored
 * one. startAndRunSyncService empties the patch directory, starts the app, waits for the item and
 * then runs the download service the app asked to start by hand. The @After step clears the
 * redirect so a patch applied in one test doesn't answer in the next.
 */
package cn.com.garmetra.system;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.service.IMusicPlayService;
import cn.com.garmetra.service.system.manager.MusicPlayManager;

import com.sina.snbaselib.FileUtils;
import com.sina.sngrape.router.Navigator;
import com.sina.configcenter.ConfigCenter;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sina.snhotpatch.data.HotpatchDataStore;
import com.sina.snhotpatch.data.SNHotpatchData;
import com.sina.snhotpatch.service.SNHotpatchDownloadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The config centre's "HotXiuFu" item names a patch; the download service fetches it,
 * checks its md5 and the Robust executor applies it. The patch is a jar built here whose
 * PatchesInfoImpl redirects MusicPlayManager.getDuration (Robust method number 3919) to 42.
 */
@RunWith(RobolectricTestRunner.class)
public class HotpatchTest extends SystemTestBase {

    /**
     * The redirect answers only for method number 3919 of MusicPlayManager and returns 42 for it;
     * any other method of that class runs unpatched.
     */
    private static final String PATCH_SOURCE = "package com.meituan.robust.patch;\n"
            + "import com.meituan.robust.ChangeQuickRedirect;\n"
            + "import java.util.*;\n"
            + "public class PatchesInfoImpl implements java.util.concurrent.Callable<Map<String, ChangeQuickRedirect>> {\n"
            + "  public Map<String, ChangeQuickRedirect> call() {\n"
            + "    Map<String, ChangeQuickRedirect> m = new HashMap<>();\n"
            + "    m.put(\"cn.com.garmetra.service.system.manager.MusicPlayManager\", new ChangeQuickRedirect() {\n"
            + "      public boolean isSupported(Object r, int n, Object[] a) { return n == 3919; }\n"
            + "      public Object dispatch(Object r, int n, Object[] a) { return 42; }\n"
            + "    });\n"
            + "    return m;\n"
            + "  }\n"
            + "}\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpatch() {
        MusicPlayManager.changeQuickRedirect = null;
    }

    /**
     * Compiles the patch source and packs its classes in a jar, whose comment is picked so that
     * the jar's md5 starts with a zero, as one patch in sixteen does.
     */
    private byte[] patchJar() throws Exception {
        Path src = tmp.newFolder("src").toPath().resolve("PatchesInfoImpl.java");
        Files.write(src, PATCH_SOURCE.getBytes("UTF-8"));
        File out = tmp.newFolder("out");
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // javac.run returns 0 on success; the classpath must supply
        // com.meituan.robust.ChangeQuickRedirect, or the source doesn't compile.
        assertEquals(0, javac.run(null, null, null, "-classpath", new File("target/classes").getAbsolutePath(),
                "-d", out.getPath(), src.toString()));
        byte[] jar;
        int comment = 0;
        // Only the jar comment changes from one try to the next (0, 1, 2, ...), which changes the
        // bytes and so the md5; the loop stops at the first jar whose md5 starts with 0, after
        // sixteen tries on average.
        do {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (JarOutputStream zip = new JarOutputStream(bytes)) {
                zip.setComment(String.valueOf(comment++));
                // listFiles takes every class file of the package, so the anonymous redirect's
                // class goes in beside PatchesInfoImpl's.
                for (File c : new File(out, "com/meituan/robust/patch").listFiles()) {
                    zip.putNextEntry(new JarEntry("com/meituan/robust/patch/" + c.getName()));
                    zip.write(Files.readAllBytes(c.toPath()));
                    zip.closeEntry();
                }
            }
            jar = bytes.toByteArray();
        } while (!md5(jar).startsWith("0"));
        return jar;
    }

    private static String md5(byte[] data) throws Exception {
        // %032x pads with leading zeros, so a digest whose first byte is below 0x10 still gives 32
        // hex digits beginning with 0; BigInteger alone would drop that zero and the check in
        // patchJar would never see it.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** Serves the patch under a version newer than the app knows, with the given md5; returns its url. */
    private static String publishPatch(byte[] jar, String md5) {
        // nanoTime keeps each published key distinct, so one test's patch never overwrites
        // another's.
        String key = "patch/patch_" + System.nanoTime() + ".jar";
        ApiServer.store().putObject(Store.IMG_BUCKET, key, jar, "application/java-archive");
        JsonObject item = new JsonObject();
        item.addProperty("url", Store.fileUrl(Store.IMG_BUCKET, key));
        item.addProperty("md5", md5);
        String known = HotpatchDataStore.getInstance().getData().getBean().version;
        // A null or empty stored version counts as 0, so the first patch is published as "1", and
        // a stored "7" gives "8".
        item.addProperty("version", String.valueOf((known == null || known.isEmpty() ? 0 : Integer.parseInt(known)) + 1));
        ApiServer.store().setConfigItem("HotXiuFu", item);
        return Store.fileUrl(Store.IMG_BUCKET, key);
    }

    /** Starts the app and, once the config item has come, runs the download service its listener started. */
    private void startAndRunSyncService(String url) throws InterruptedException {
        // The download continues a patch.jar left in the patch directory by an earlier patch; this
        // device has none yet.
        File[] left = FileUtils.getPatchDir() == null ? null : FileUtils.getPatchDir().listFiles();
        // A missing patch directory or a failed listing leaves nothing to delete.
        for (File f : left == null ? new File[0] : left) {
            f.delete();
        }
        // Returning from the background makes the app fetch its config items again, the new
        // HotXiuFu item among them.
        backgroundAndReturn(grantPermissionsAndGoHome(startLauncher()));
        waitFor(() -> {
            ConfigItemBean item = ConfigCenter.getInstance().getConfigItem("HotXiuFu");
            // The data is searched for this publish's url, so an item left over from an earlier
            // test doesn't end the wait.
            return item != null && String.valueOf(item.getData()).contains(url);
        });
        // The short idle gives the item's listener time to ask for the download service before the
        // started services are read.
        idle(100);
        Intent sync = null;
        // Drains every recorded service start and keeps the last one for the download service,
        // skipping the others the app started.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (SNHotpatchDownloadService.class.getName().equals(next.getComponent().getClassName())) {
                sync = next;
            }
        }
        assertNotNull("download service not started", sync);
        // Robolectric records a service start but doesn't run the service, so it is created and
        // given its start command here.
        Robolectric.buildService(SNHotpatchDownloadService.class, sync).create().startCommand(0, 1);
    }

    @Test
    public void patchIsDownloadedCheckedAndApplied() throws Exception {
        byte[] jar = patchJar();
        String url = publishPatch(jar, md5(jar));
        startAndRunSyncService(url);
        // The redirect field is set only when the patch is applied, so this waits for the whole
        // chain from download to apply.
        waitFor(() -> MusicPlayManager.changeQuickRedirect != null);
        SNHotpatchData data = HotpatchDataStore.getInstance().getData();
        assertEquals(SNHotpatchData.STATUS_DOWNLOAD_FINISH, data.patchStatus);
        // The file saved at patchPath must hold the same bytes as the served jar, compared by md5.
        assertEquals(md5(jar), md5(Files.readAllBytes(new File(data.patchPath).toPath())));
        // The patched method answers from the patch.
        assertEquals(42, Navigator.getInstance().getService(IMusicPlayService.class).getDuration());
    }

    @Test
    public void patchWithWrongMd5IsNotApplied() throws Exception {
        byte[] jar = patchJar();
        // The served md5 is that of other bytes, so the downloaded jar must fail the check.
        startAndRunSyncService(publishPatch(jar, md5("another file".getBytes())));
        waitFor(() -> HotpatchDataStore.getInstance().getData().patchStatus == SNHotpatchData.STATUS_MD5_ERROR);
        // The extra idle gives a wrongly applied patch time to show before the redirect is
        // checked.
        idle(500);
        assertNull(MusicPlayManager.changeQuickRedirect);
        // The item's url stays stored after the failed check.
        assertNotNull(HotpatchDataStore.getInstance().getData().getBean().url);
    }
}
