package com.sina.news.jsbridge;

/**
 * The handler type used by page fragments; same contract as JsBridgeHandler.
 */
public interface JsHandler extends JsBridgeHandler {
}
