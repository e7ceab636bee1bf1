package com.cherish.basekit;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cherish.basekit.permisson.PermissionFragment;
import com.cherish.basekit.permisson.RequestListener;
import com.cherish.basekit.permisson.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an activity. Permissions already held answer {@code onGranted} at once;
 * the rest are asked for, and the user's answer goes to the listener. A host that is no
 * FragmentActivity cannot receive the answer: the system dialog is shown and the listener is told
 * which permissions are not held yet.
 */
public class PermissionKit {

    private final Activity activity;

    private PermissionKit(Activity activity) {
        this.activity = activity;
    }

    public static PermissionKit getInstance(Activity activity) {
        return new PermissionKit(activity);
    }

    public void request(RequestOptions options, RequestListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        if (activity instanceof FragmentActivity) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.setListener(listener);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, PermissionFragment.class.getName())
                    .commitNowAllowingStateLoss();
            fragment.ask(asked);
        } else {
            ActivityCompat.requestPermissions(activity, asked, 0);
            listener.onDenied(missing);
        }
    }
}
