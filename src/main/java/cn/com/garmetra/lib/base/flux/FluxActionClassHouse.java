/*
 * Holds the process-wide lookup tables that FluxActionLoader fills from generated classes and
 * FluxActionDispatcher reads by action name; clear() empties all three tables together.
 */
package cn.com.garmetra.lib.base.flux;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.modal.ActionMeta;
import com.sina.modal.OnActionMeta;

import java.util.HashMap;
import java.util.Map;

public class FluxActionClassHouse {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 所有自定义的Action type与name映射map
     */
    public static final Map<Class, String> sAllActionsTypeByName = new HashMap<>();

    /**
     * all flux-on-action mapped by name
     */
    public static final Map<String, OnActionMeta> sOnActionsReverse = new HashMap<>();

    /**
     * all flux-action mapped by name
     */
    public static final Map<String, ActionMeta> sActionsReverse = new HashMap<>();

    /**
     * Package-private. Returns early when a PatchProxy patch handles the call; otherwise it
     * empties every table together so the name and type indexes stay consistent with each other.
     */
    static void clear() {
        if (PatchProxy
            .proxy(new Object[0], null, changeQuickRedirect, true, 155, new Class[0], Void.TYPE)
            .isSupported) {
            return;
        }
        sAllActionsTypeByName.clear();
        sActionsReverse.clear();
        sOnActionsReverse.clear();
    }

}
