/*
 * Fallback proxy for any other target; it adds nothing to EventProxy.
 */
package com.sina.news.event.creator.proxy;

public class DefaultEventProxy extends EventProxy {

    protected DefaultEventProxy(Object target, EventProxyHelper helper) {
        super(target, helper);
    }

}
