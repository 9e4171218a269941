// Stand-in for Meituan Robust's patch loader (the Robust SDK is not on Maven Central): a small
// working replacement. It asks the PatchManipulate for the patches, checks each one, loads the
// patch file as a jar and sets each patched class's static ChangeQuickRedirect field, so that
// PatchProxy sends those classes' calls to the patch. The class named by
// Patch.getPatchesInfoImplClassFullName() must be a Callable giving a map from patched class
// name to its ChangeQuickRedirect.
package com.meituan.robust;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PatchExecutor extends Thread {

    private final Context context;
    private final PatchManipulate manipulate;
    private final RobustCallBack callBack;

    public PatchExecutor(Context context, PatchManipulate manipulate, RobustCallBack callBack) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manipulate = manipulate;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        try {
            List<Patch> patches = manipulate.fetchPatchList(context);
            callBack.onPatchListFetched(patches != null, false, patches);
            if (patches == null) {
                return;
            }
            for (Patch patch : patches) {
                boolean exists = manipulate.ensurePatchExist(patch);
                callBack.onPatchFetched(exists, false, patch);
                if (exists) {
                    callBack.onPatchApplied(manipulate.verifyPatch(context, patch) && apply(patch), patch);
                }
            }
        } catch (Throwable t) {
            callBack.exceptionNotify(t, "PatchExecutor.run");
        }
    }

    @SuppressWarnings("unchecked")
    private boolean apply(Patch patch) {
        try {
            File file = new File(patch.getLocalPath());
            ClassLoader parent = PatchExecutor.class.getClassLoader();
            ClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, parent);
            Object info = loader.loadClass(patch.getPatchesInfoImplClassFullName()).newInstance();
            Map<String, ChangeQuickRedirect> redirects = ((Callable<Map<String, ChangeQuickRedirect>>) info).call();
            for (Map.Entry<String, ChangeQuickRedirect> entry : redirects.entrySet()) {
                for (Field field : Class.forName(entry.getKey(), true, parent).getDeclaredFields()) {
                    if (field.getType() == ChangeQuickRedirect.class && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, entry.getValue());
                    }
                }
            }
            return true;
        } catch (Throwable t) {
            callBack.exceptionNotify(t, "PatchExecutor.apply");
            return false;
        }
    }
}
