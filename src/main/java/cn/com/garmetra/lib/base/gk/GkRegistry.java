/*
 * On construction, registers GkHitListener, GkDefaultProvider and the "r26" and "r50" keywords.
 */
package cn.com.garmetra.lib.base.gk;

import com.garlavio.gklibrary.manager.KeywordHistory;

/**
 * GK插件
 *
 */

public class GkRegistry extends KeywordHistory {

  public GkRegistry() {
    addListener(new GkHitListener());
    setConfig(new GkDefaultProvider());
    addKeywords("r26", "r50");
  }
}
