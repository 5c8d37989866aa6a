/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: asks for runtime
 * permissions and calls back with the user's answer.
 */
package xyz.truenight.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Each request gets its own request code and remembers its Response. The screen that asked
 * passes its onRequestPermissionsResult here, which finds the Response by the code. Requests made
 * for a FragmentActivity go through a hidden fragment that routes the result by itself.
 */
public class PermissionRequest {

    /**
     * Request codes must fit in 16 bits for support fragments; this range keeps clear of the
     * small codes the app uses itself.
     */
    private static final int FIRST_CODE = 0x7000;
    private static final int LAST_CODE = 0xFFFF;
    private static final String FRAGMENT_TAG = "xyz.truenight.utils.PermissionRequest";

    private static final Map<Integer, Response> sPending = new HashMap<>();
    private static int sNextCode = FIRST_CODE;

    /**
     * The answer to one request: exactly one of the two is called.
     */
    public interface Response {
        void permissionGranted();

        void permissionDenied();
    }

    public static boolean hasAllPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAllPermission(Fragment fragment, String... permissions) {
        Context context = fragment.getContext();
        return hasAllPermission(context != null ? context : BaseApplication.getInstance(), permissions);
    }

    public static void getPermission(Activity activity, String permission, Response response) {
        getPermission(activity, new String[]{permission}, response);
    }

    /**
     * Calls permissionGranted at once when everything is already granted, otherwise shows the
     * system dialog.
     */
    public static void getPermission(Activity activity, String[] permissions, Response response) {
        if (hasAllPermission(activity, permissions)) {
            response.permissionGranted();
            return;
        }
        int code = register(response);
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            fragment.requestPermissions(permissions, code);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, code);
        }
    }

    public static void getPermission(Fragment fragment, String permission, Response response) {
        getPermission(fragment, new String[]{permission}, response);
    }

    /**
     * The fragment must pass its onRequestPermissionsResult to
     * {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    public static void getPermission(Fragment fragment, String[] permissions, Response response) {
        if (hasAllPermission(fragment, permissions)) {
            response.permissionGranted();
            return;
        }
        fragment.requestPermissions(permissions, register(response));
    }

    /**
     * Calls the Response registered under the code: granted only when every permission was
     * granted. Codes this class did not hand out are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Response response;
        synchronized (sPending) {
            response = sPending.remove(requestCode);
        }
        if (response == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            response.permissionGranted();
        } else {
            response.permissionDenied();
        }
    }

    private static int register(Response response) {
        synchronized (sPending) {
            int code = sNextCode;
            sNextCode = sNextCode >= LAST_CODE ? FIRST_CODE : sNextCode + 1;
            sPending.put(code, response);
            return code;
        }
    }

    /**
     * Hidden fragment that asks on an activity's behalf and routes the answer back.
     */
    public static class RequestFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
