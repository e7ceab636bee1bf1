package com.cherish.basekit.permisson;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A view-less fragment that asks for permissions on behalf of its activity and removes itself once
 * the answer is in. Recreated without a listener (process death), it just removes itself.
 */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x7E1;

    private RequestListener listener;

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener == null) {
            remove();
        }
    }

    @SuppressWarnings("deprecation")
    public void ask(String[] permissions) {
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        RequestListener target = listener;
        listener = null;
        remove();
        if (target != null) {
            if (denied.isEmpty()) {
                target.onGranted();
            } else {
                target.onDenied(denied);
            }
        }
    }

    private void remove() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
