/*
 * Turns a named call carrying a JSON parameter string into a ServiceResult instance and hands it
 * to ServiceRegistry. The name is looked up in the action table and the on-action table filled by
 * FluxActionLoader. The matching meta supplies the class to instantiate and an optional data class
 * for the parsed parameters. Names found in neither table are wrapped in an OnHybridDefaultAction
 * instead.
 */
package cn.com.garmetra.lib.base.flux.dispatch;

import cn.com.garmetra.lib.base.action.on.OnHybridDefaultAction;
import cn.com.garmetra.lib.base.bean.on.OnHybridDefaultBean;
import cn.com.garmetra.lib.base.flux.FluxActionClassHouse;
import cn.com.garmetra.lib.base.util.NavigationUtil;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.modal.ActionMeta;
import com.sina.modal.OnActionMeta;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * dispatch javascript call request to native source.
 */
public class FluxActionDispatcher {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns true once an action has been handed to the registry, including the default one, and
     * false when building or dispatching a found action threw. When a PatchProxy patch is
     * supported, its result replaces all of this.
     */
    public static boolean dispatch(String name, String jsonParams) {
        PatchProxyResult proxy = PatchProxy
            .proxy(new Object[]{name, jsonParams}, null, changeQuickRedirect, true, 168,
                new Class[]{String.class, String.class}, boolean.class);
        if (proxy.isSupported) {
            return (boolean) proxy.result;
        }

        ActionMeta actionMeta = FluxActionClassHouse.sActionsReverse.get(name);
        OnActionMeta onActionMeta = FluxActionClassHouse.sOnActionsReverse.get(name);
        //build a default
        if (actionMeta == null && onActionMeta == null) {
            OnHybridDefaultBean dataBean = new OnHybridDefaultBean();
            dataBean.setActionName(name);
            dataBean.setActionParams(jsonParams);
            OnHybridDefaultAction action = new OnHybridDefaultAction(
                NavigationUtil.class.getName(), dataBean);
            ServiceRegistry.getInstance().dispatch(action);
            return true;
        }
        // When a name exists in both tables, the action meta wins and the on-action meta is
        // ignored.
        if (actionMeta != null) {
            return dispatchMeta(actionMeta, jsonParams);
        } else {

            return dispatchOnMeta(onActionMeta, jsonParams);
        }
    }

    /**
     * Instantiates the meta's action class reflectively, passing this dispatcher's class name as
     * the first constructor argument.
     */
    private static boolean dispatchMeta(ActionMeta actionMeta, String jsonParams) {
        PatchProxyResult proxy = PatchProxy
            .proxy(new Object[]{actionMeta, jsonParams},
                null,
                changeQuickRedirect,
                true,
                169,
                new Class[]{ActionMeta.class, String.class},
                boolean.class);
        if (proxy.isSupported) {
            return (boolean) proxy.result;
        }
        Class actionType = actionMeta
            .getActionType();
        Class actionDataType = actionMeta
            .getActionDataType();
        ServiceResult serviceAction = null;
        actionMeta.getiService();
        try {
            // The (String, data class) constructor is used only when a data class is declared and
            // the JSON is non-empty. With jsonParams "" or no data class, the String-only
            // constructor is looked up instead, so a class lacking it fails with
            // NoSuchMethodException and the method returns false.
            if (actionDataType != null && !StringUtils.isEmpty(jsonParams)) {
                serviceAction = (ServiceResult) actionType
                    .getConstructor(String.class, actionDataType)
                    .newInstance(FluxActionDispatcher.class.getName(),
                        GsonUtils.fromJson(jsonParams, actionDataType));
            } else {
                serviceAction = (ServiceResult) actionType.getConstructor(String.class)
                    .newInstance(FluxActionDispatcher.class.getName());
            }

            // Dispatch happens only after construction succeeds. Any exception from reflection,
            // JSON parsing or the dispatch call itself is printed and reported as false.
            ServiceRegistry.getInstance().dispatch(serviceAction);
            return true;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same construction and dispatch steps as dispatchMeta, but the class pair is read from an
     * OnActionMeta.
     */
    private static boolean dispatchOnMeta(OnActionMeta onActionMeta, String jsonParams) {
        PatchProxyResult proxy = PatchProxy
            .proxy(new Object[]{onActionMeta, jsonParams},
                null,
                changeQuickRedirect,
                true,
                170,
                new Class[]{OnActionMeta.class, String.class},
                boolean.class);
        if (proxy.isSupported) {
            return (boolean) proxy.result;
        }
        Class actionType = onActionMeta
            .getOnActionType();
        Class actionDataType = onActionMeta
            .getOnActionDataType();
        ServiceResult serviceAction = null;
        try {
            if (actionDataType != null && !StringUtils.isEmpty(jsonParams)) {
                serviceAction = (ServiceResult) actionType
                    .getConstructor(String.class, actionDataType)
                    .newInstance(FluxActionDispatcher.class.getName(),
                        GsonUtils.fromJson(jsonParams, actionDataType));
            } else {
                serviceAction = (ServiceResult) actionType.getConstructor(String.class)
                    .newInstance(FluxActionDispatcher.class.getName());
            }

            ServiceRegistry.getInstance().dispatch(serviceAction);
            return true;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
