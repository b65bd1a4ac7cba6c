/*
 * Runs runtime permission requests and reports each outcome through a callback. requestPermissions
 * stores the callback under a fresh request code. It then answers at once when every permission is
 * already held, or asks the system otherwise. onRequestPermissionsResult looks that code up and
 * removes it, so the callback fires once, with a success flag and granted and denied lists. The
 * system delivers results to the activity, whose own handler has to pass them here.
 */
package app.drawing;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionHelper {

    public interface PermissionCallback {
        void onResult(boolean success,
                      int requestCode,
                      ArrayList<String> grantedPermissions,
                      ArrayList<String> deniedPermissions);
    }

    private static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    /**
     * The first code handed out is 1001, and each request adds one.
     */
    private static int requestCounter = 1000;

    private static int nextRequestCode() {
        requestCounter++;
        return requestCounter;
    }

    /**
     * An empty array, from a dismissed or interrupted request, counts as not granted.
     */
    private static boolean allGranted(int[] arr, int ofResult) {
        // Any single non-grant fails the whole request, even if the others were granted.
        for (int p : arr) {
            if (p != ofResult) return false;
        }
        return arr.length > 0;
    }

    private static boolean hasPermissions(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {

        // Codes with no stored callback, such as those from other requests in the same activity,
        // are ignored.
        PermissionCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callbacks.remove(requestCode);
            ArrayList<String> granted = new ArrayList<>();
            ArrayList<String> denied = new ArrayList<>();
            splitResults(permissions, grantResults, granted, denied);
            int ofGrant = PackageManager.PERMISSION_GRANTED;
            callback.onResult(allGranted(grantResults, ofGrant), requestCode, granted, denied);
        }
    }

    public static void requestPermissions(Activity activity,
                                          String[] permissions,
                                          PermissionCallback callback) {

        int requestCode = nextRequestCode();
        callbacks.put(requestCode, callback);
        // When everything is already held, grant results are built locally and the callback runs
        // synchronously, before this method returns. An empty permissions array also takes this
        // path, and the callback then gets false with empty lists.
        if (hasPermissions(activity, permissions)) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private static void splitResults(String[] permissions, int[] grantResults, ArrayList<String> granted, ArrayList<String> denied) {
        // If permissions is null or the lengths differ, both lists stay empty, while success is
        // still computed from grantResults alone.
        if (permissions != null && permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }
        }
    }
}
