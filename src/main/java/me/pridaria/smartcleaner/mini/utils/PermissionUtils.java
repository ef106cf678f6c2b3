/*
 * Wraps the runtime permission flow. hasPermissions checks this process's grants, and
 * requestPermissions asks the system, optionally after a rationale dialog. The activity then
 * passes the system's answer to onRequestPermissionsResult, which splits it into granted and
 * denied lists for a receiver that implements PermissionCallbacks.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests; results go back to a PermissionCallbacks receiver.
 */
public final class PermissionUtils {

    public interface PermissionCallbacks {
        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> perms);
    }

    public static boolean hasPermissions(Context context, String[] perms) {
        for (String perm : perms) {
            // Checks against this process's own pid and uid; an empty array gives true.
            if (context.checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With a rationale, the request follows once the user has read it; without one it is made at
     * once.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String[] perms) {
        if (rationale == null) {
            // Activity.requestPermissions exists from API 23; the answer arrives in the activity's
            // onRequestPermissionsResult.
            activity.requestPermissions(perms, requestCode);
            return;
        }
        // The dialog cannot be cancelled, so it ends only through OK, which always leads to the
        // request.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(perms, requestCode);
                    }
                }).show();
    }

    /**
     * grantResults must hold one entry per permission, in the same order.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Example: permissions [A, B] with results [GRANTED, DENIED] give granted [A] and denied
        // [B].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // A receiver that does not implement PermissionCallbacks gets nothing, and the lists are
        // dropped.
        if (!(receiver instanceof PermissionCallbacks)) {
            return;
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
        // Each callback fires only with a non-empty list, granted before denied; a cancelled
        // request with empty arrays calls neither.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(denied);
        }
    }
}
