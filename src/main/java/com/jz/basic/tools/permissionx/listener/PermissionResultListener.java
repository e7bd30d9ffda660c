package com.jz.basic.tools.permissionx.listener;

/** The outcome of a permission request: exactly one of the two is called. */
public interface PermissionResultListener {
    void GrantedPermission();

    void DeniedPermission();
}
