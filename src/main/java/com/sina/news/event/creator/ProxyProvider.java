/*
 * Lets an object hand out the EventProxyHelper it works with.
 */
package com.sina.news.event.creator;

import com.sina.news.event.creator.proxy.EventProxyHelper;

public interface ProxyProvider {
    EventProxyHelper getProxy();
}
