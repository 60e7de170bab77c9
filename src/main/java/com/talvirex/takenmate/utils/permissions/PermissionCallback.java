package com.talvirex.takenmate.utils.permissions;

/**
 * Outcome of a PermissionManager request: onGranted when every permission is granted, otherwise
 * onDenied with the first one refused.
 */
public interface PermissionCallback {

    public void onGranted();
    public void onDenied(String permission);
}
