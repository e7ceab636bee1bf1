package com.cherish.basekit.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/** Between image files and their Uris. */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The file path behind a Uri: a plain path or file:// Uri gives its path, a media-store or
     * document Uri the path the media store records; null for anything else (e.g. http).
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme) || context == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length == 2
                    && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
                Uri table;
                if ("image".equals(split[0])) {
                    table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryData(context, table, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        return queryData(context, uri, null, null);
    }

    /**
     * The media-store Uri of an image file, registering the file when the store does not know it
     * yet; null when the file does not exist. Where no media store answers (no provider), the
     * file:// Uri of the file.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        String path = imageFile.getAbsolutePath();
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(table, new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
            if (cursor == null) {
                return Uri.fromFile(imageFile);
            }
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return ContentUris.withAppendedId(table, id);
            }
        } catch (RuntimeException e) {
            return Uri.fromFile(imageFile);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            Uri inserted = context.getContentResolver().insert(table, values);
            return inserted != null ? inserted : Uri.fromFile(imageFile);
        } catch (RuntimeException e) {
            return Uri.fromFile(imageFile);
        }
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
