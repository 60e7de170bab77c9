package com.talvirex.takenmate.utils.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions through ActivityCompat. The host activity forwards its
 * onRequestPermissionsResult here; a result is matched to its request by the permission names,
 * so the request code does not matter and a result forwarded twice is answered once.
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 7001;

    private static PermissionManager instance;

    private final List<PendingRequest> pendingRequests = new ArrayList<>();

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls back at once when everything is already granted; otherwise asks for the missing
     * permissions and calls back when the result is forwarded.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        String[] toRequest = missing.toArray(new String[missing.size()]);
        synchronized (pendingRequests) {
            pendingRequests.add(new PendingRequest(toRequest, callback));
        }
        ActivityCompat.requestPermissions(activity, toRequest, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        PendingRequest request = null;
        synchronized (pendingRequests) {
            Iterator<PendingRequest> iterator = pendingRequests.iterator();
            while (iterator.hasNext()) {
                PendingRequest pending = iterator.next();
                if (pending.matches(permissions)) {
                    request = pending;
                    iterator.remove();
                    break;
                }
            }
        }
        if (request == null || request.callback == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                request.callback.onDenied(permissions[i]);
                return;
            }
        }
        // An interrupted request comes back with no permissions at all.
        if (permissions.length == 0) {
            request.callback.onDenied(request.permissions.length > 0 ? request.permissions[0] : null);
            return;
        }
        request.callback.onGranted();
    }

    private static class PendingRequest {
        final String[] permissions;
        final PermissionCallback callback;

        PendingRequest(String[] permissions, PermissionCallback callback) {
            this.permissions = permissions;
            this.callback = callback;
        }

        boolean matches(String[] resultPermissions) {
            if (resultPermissions.length == 0) {
                return true;
            }
            List<String> asked = Arrays.asList(permissions);
            List<String> answered = Arrays.asList(resultPermissions);
            return asked.containsAll(answered) && answered.containsAll(asked);
        }
    }
}
