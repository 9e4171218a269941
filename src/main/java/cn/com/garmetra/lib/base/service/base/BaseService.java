/*
 * Base class for services that ties the IService lifecycle to two abstract hooks: init calls
 * setupService, and onRelease calls releaseResources. It also posts failures through the
 * ServiceRegistry singleton.
 */
package cn.com.garmetra.lib.base.service.base;

import android.content.Context;
import android.support.annotation.CallSuper;

import cn.com.garmetra.lib.base.action.on.AbsOnAction;

import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.service.IService;

public abstract class BaseService implements IService {
    @CallSuper
    @Override
    public void init(Context context) {
        setupService(context);
    }

    /**
     * Subclasses that override onRelease must call super so that releaseResources still runs.
     */
    @CallSuper
    @Override
    public void onRelease() {
        releaseResources();
    }

    /**
     * Sets the error on the action before sending it, so receivers see it. String.valueOf turns a
     * null msg into the text "null". A null action throws NullPointerException at setError.
     */
    public void sendError(AbsOnAction action, String errorCode, String msg) {
        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
        error.setCode(errorCode);
        error.setMessage(String.valueOf(msg));
        action.setError(error);
        ServiceRegistry.getInstance().sendAction(action);
    }

    /**
     * Falls back to the code "-8001".
     */
    public void sendError(AbsOnAction action, String msg) {
        // 默认错误码
        sendError(action, String.valueOf(-8001), msg);
    }

    public abstract void setupService(Context context);

    public abstract void releaseResources();
}
