package com.cherish.basekit.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** Shares local files through the system share sheet. */
public final class LocalShareHelper {

    private LocalShareHelper() {
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private String fileType = "*/*";
        private int requestCode = -1;
        private final ArrayList<Uri> uris = new ArrayList<>();

        public Builder from(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** MIME type of the shared files, e.g. "image/jpg". */
        public Builder setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        /** Request code the share sheet is started with; its result comes back to the activity. */
        public Builder to(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder addImageUri(Uri uri) {
            if (uri != null) {
                uris.add(uri);
            }
            return this;
        }

        /** Opens the share sheet; does nothing without an activity or a file. */
        public void launch() {
            if (activity == null || uris.isEmpty()) {
                return;
            }
            Intent send;
            if (uris.size() == 1) {
                send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                send = new Intent(Intent.ACTION_SEND_MULTIPLE);
                send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            send.setType(fileType);
            ClipData clip = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clip.addItem(new ClipData.Item(uris.get(i)));
            }
            send.setClipData(clip);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(send, null);
            if (requestCode >= 0) {
                activity.startActivityForResult(chooser, requestCode);
            } else {
                activity.startActivity(chooser);
            }
        }
    }
}
