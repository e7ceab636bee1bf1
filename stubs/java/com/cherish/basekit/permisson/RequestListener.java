package com.cherish.basekit.permisson;

import java.util.List;

/** The answer to a {@link com.cherish.basekit.PermissionKit} request. */
public interface RequestListener {

    /** Every requested permission is granted. */
    void onGranted();

    /** The permissions still not granted. */
    void onDenied(List<String> permissions);
}
