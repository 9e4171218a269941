package com.sn.lib.permission;

/**
 * <p>权限申请回调
 * </p>
 */

public interface PermissionCallback
{
    /**
     * 用户关闭了权限说明弹窗,未发起申请
     *
     * @param permissions 未获得的权限,以逗号分隔
     */
    void onClose(String permissions);

    /**
     * 申请流程结束(不论是否全部获得)
     */
    void onFinish();

    /**
     * 某项权限被拒绝
     *
     * @param permission 权限
     * @param position   在申请列表中的位置
     */
    void onDeny(String permission, int position);

    /**
     * 某项权限已获得
     *
     * @param permission 权限
     * @param position   在申请列表中的位置
     */
    void onGuarantee(String permission, int position);
}
