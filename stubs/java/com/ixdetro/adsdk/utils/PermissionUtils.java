package com.ixdetro.adsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions:
 * {@code PermissionUtils.permission(...).rationale(...).callback(...).theme(...).request()}.
 * Permissions already granted are not asked again. The others are asked from
 * {@link PermissionActivity}, a see-through activity started for the request (the theme callback
 * gets it as it is created). If a rationale listener is set and the system says to explain first,
 * the listener decides through {@link OnRationaleListener.ShouldRequest#again(boolean)}.
 * Permissions the manifest does not declare cannot be granted and come back as denied.
 */
public final class PermissionUtils {

    private static final String GROUP_STORAGE = "android.permission-group.STORAGE";
    private static PermissionUtils current;

    private final Set<String> permissions = new LinkedHashSet<>();
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private final List<String> deniedForever = new ArrayList<>();
    private final List<String> toRequest = new ArrayList<>();
    private OnRationaleListener rationaleListener;
    private FullCallback fullCallback;
    private ThemeCallback themeCallback;

    private PermissionUtils(String... permissions) {
        for (String p : permissions) {
            if (GROUP_STORAGE.equals(p)) {
                this.permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                this.permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                this.permissions.add(p);
            }
        }
    }

    /** Permissions or permission groups (android.permission-group.STORAGE) to ask for. */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        rationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        fullCallback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback callback) {
        themeCallback = callback;
        return this;
    }

    public void request() {
        Context context = JUtils.getApp();
        List<String> declared = declaredPermissions(context);
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else if (declared.contains(p)) {
                toRequest.add(p);
            } else {
                denied.add(p);
            }
        }
        if (toRequest.isEmpty()) {
            deliver();
            return;
        }
        current = this;
        context.startActivity(new Intent(context, PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static List<String> declaredPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) return Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            JLog.e(e);
        }
        return new ArrayList<>();
    }

    /** Asks the system, or first the rationale listener when the system says to explain. */
    private void start(final Activity activity) {
        if (rationaleListener != null) {
            for (String p : toRequest) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    rationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                        @Override
                        public void again(boolean again) {
                            if (again) {
                                ask(activity);
                            } else {
                                denied.addAll(toRequest);
                                finish(activity);
                            }
                        }
                    });
                    return;
                }
            }
        }
        ask(activity);
    }

    private void ask(Activity activity) {
        ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[0]), 1);
    }

    private void onResult(Activity activity, String[] asked, int[] results) {
        List<String> askedList = Arrays.asList(asked);
        for (String p : toRequest) {
            int i = askedList.indexOf(p);
            if (i >= 0 && i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                denied.add(p);
                // Refused without the system offering to ask again: "don't ask again" was chosen.
                if (i >= 0 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    deniedForever.add(p);
                }
            }
        }
        finish(activity);
    }

    private void finish(Activity activity) {
        current = null;
        activity.finish();
        deliver();
    }

    private void deliver() {
        if (fullCallback == null) return;
        if (denied.isEmpty()) fullCallback.onGranted(granted);
        else fullCallback.onDenied(deniedForever, denied);
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            /** true: ask the system now; false: give up (the permissions count as denied). */
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        /** permissionsDenied holds all refused permissions, permissionsDeniedForever those of them refused for good. */
        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface ThemeCallback {
        void onActivityCreate(Activity activity);
    }

    /** The see-through activity that holds one permission request. */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            PermissionUtils request = current;
            if (request != null && request.themeCallback != null) request.themeCallback.onActivityCreate(this);
            super.onCreate(savedInstanceState);
            if (request == null) {
                finish();
            } else if (savedInstanceState == null) {
                request.start(this);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionUtils request = current;
            if (request == null) finish();
            else request.onResult(this, permissions, grantResults);
        }
    }
}
