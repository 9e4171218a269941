/*
 * Receives a match result per id, one method per result kind; the hit may be null.
 */
package com.garlavio.gklibrary.api;

import android.support.annotation.Nullable;

import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.bean.QEItemBean;

public interface HitListener {
    void onGkHit(String id, @Nullable GkItemBean.HitRes hit);
    void onQeHit(String id, @Nullable QEItemBean.HitRes hit);
}
