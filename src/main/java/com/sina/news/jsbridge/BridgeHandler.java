package com.sina.news.jsbridge;

/**
 * The handler type used by the hybrid library's own handlers; same contract as JsBridgeHandler.
 */
public interface BridgeHandler extends JsBridgeHandler {
}
