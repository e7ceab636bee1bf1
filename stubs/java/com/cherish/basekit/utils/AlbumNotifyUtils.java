package com.cherish.basekit.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

/** Tells the gallery about saved images. */
public final class AlbumNotifyUtils {

    private AlbumNotifyUtils() {
    }

    /**
     * Registers an existing image file in the media store (path, name, type, size, time taken and,
     * when positive, its size in pixels). Where the store refuses the row, the media scanner is
     * asked to scan the file instead.
     */
    public static void insertImageToMediaStore(Context context, String path, long createTime, int width, int height) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        long time = createTime > 0 ? createTime : System.currentTimeMillis();
        String mimeType = mimeTypeOf(file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        if (width > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        boolean inserted;
        try {
            inserted = context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null;
        } catch (RuntimeException e) {
            inserted = false;
        }
        if (!inserted) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
        }
    }

    private static String mimeTypeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "image/jpeg";
    }
}
