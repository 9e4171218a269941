/*
 * Base for a consumer of one named configuration item: subclasses implement onUpdate, and update
 * calls it only when the incoming item's version differs from the last item seen.
 */
package com.sina.configcenter.base;

import android.text.TextUtils;

import com.sina.configcenter.bean.ConfigItemBean;

public abstract class ConfigBusiness {

    private String name;
    private ConfigItemBean currentItem;

    public ConfigBusiness(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void onUpdate(ConfigItemBean newItem);

    protected boolean isSameVersion(ConfigItemBean newItem) {
        if (newItem == null || TextUtils.isEmpty(newItem.getVer())) return false;

        if (currentItem == null || TextUtils.isEmpty(currentItem.getVer())) return false;

        return currentItem.getVer().equals(newItem.getVer());
    }

    public void update(ConfigItemBean item) {

        if (item == null || TextUtils.isEmpty(item.getItemName())) {

            return;

        }

        if (!isSameVersion(item)) {

            onUpdate(item);
        }

        // The item is kept even when onUpdate was skipped, and an empty version never counts as
        // the same, so such items always reach onUpdate.
        currentItem = item;

    }

}
