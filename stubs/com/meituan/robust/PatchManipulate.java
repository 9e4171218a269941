// Stand-in for Meituan Robust's patch source (the Robust SDK is not on Maven Central): the app
// subclasses it to say which patches exist and whether each may be applied.
package com.meituan.robust;

import android.content.Context;

import java.util.List;

public abstract class PatchManipulate {

    protected abstract List<Patch> fetchPatchList(Context context);

    protected abstract boolean verifyPatch(Context context, Patch patch);

    protected abstract boolean ensurePatchExist(Patch patch);
}
