/*
 * One entry of the permission dialog: the system permission string, its display name and an icon
 * resource, held in public fields.
 */
package com.sn.lib.permission;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

/**
 * <p>权限说明项:权限名、展示给用户的名称及图标
 * </p>
 */

public class PermissionItem implements Serializable
{
    public String permission;
    public String permissionName;
    /**
     * Zero means no icon, and the dialog item then shows only the name.
     */
    @DrawableRes
    public int permissionIconRes;

    public PermissionItem(String permission, String permissionName, @DrawableRes int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
