/*
 * Adds image and video files to the external MediaStore collections, or asks the media scanner to
 * index a path. The insert methods share one order: checkFile rejects empty or missing paths,
 * getTimeWrap replaces a non-positive time with the current time, initCommonContentValues builds
 * the shared columns, the resolver insert creates the entry, and save copies the file's bytes into
 * that entry on a new thread. If that copy fails, the entry is deleted again. The static picDir is
 * the folder every entry's DATA column points into, and it is created on first use.
 */
package com.norvavan.avatar.ext;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AlbumInsertUtils {
    public static final String TAG = "AlbumInsertUtils";
    /**
     * Folder under the public Pictures directory; initCommonContentValues creates it when missing,
     * and every inserted entry's DATA path is built inside it.
     */
    private static File picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "头像精灵");

    /**
     * Does not insert anything itself; it only asks the media scanner to index an existing file.
     */
    public static void notifyScanDcim(final Context context, final String path) {
        scanFile(context, path);
    }

    public static void insertVideoToMediaStore(final Context context, final String path, long dateTaken, long duration) {
        insertVideoToMediaStore(context, path, dateTaken, 0, 0, duration);
    }

    public static void insertImageToMediaStore(final Context context, final String path, long dateTaken) {
        insertImageToMediaStore(context, path, dateTaken, 0, 0);
    }

    /**
     * An empty, null or missing path sends no broadcast.
     */
    private static void scanFile(Context ctx, String filePath) {
        if (!checkFile(filePath)) return;
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * DATA names picDir plus the source file's name, while SIZE is read from the source file. The
     * folder is created first and the mkdirs result is ignored. A time of zero or less becomes the
     * current time. time is in milliseconds; the two date columns take seconds.
     */
    private static ContentValues initCommonContentValues(String path, long time) {
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        File oldFile = new File(path);
        File newFile = new File(picDir, oldFile.getName());
        String filePath = newFile.getAbsolutePath();
        time = getTimeWrap(time);
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, oldFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, oldFile.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.MediaColumns.SIZE, oldFile.length());
        return values;
    }

    /**
     * The time is normalised here and again inside initCommonContentValues, which is harmless
     * because the second pass sees a positive value. DATE_TAKEN keeps milliseconds, while the
     * common date columns are in seconds: 5,000 ms gives DATE_ADDED 5. Any exception from insert
     * or save setup is caught and printed, so callers get no failure signal.
     */
    public static void insertImageToMediaStore(final Context context, final String path, long dateTaken, int width, int height) {
        try {
            if (!checkFile(path)) return;
            dateTaken = getTimeWrap(dateTaken);
            final ContentValues values = initCommonContentValues(path, dateTaken);
            // A width or height of zero or less leaves that column unset; the short overload
            // passes 0 for both.
            if (width > 0) {
                values.put(MediaStore.Images.Media.WIDTH, width);
            }
            if (height > 0) {
                values.put(MediaStore.Images.Media.HEIGHT, height);
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, getPhotoMimeType(path));
            values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
            Uri uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            save(context, uri, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the image insert, but there is no try/catch, so an exception from the resolver
     * insert reaches the caller. No DATE_TAKEN column is written.
     */
    public static void insertVideoToMediaStore(final Context context, final String path, long dateTaken, int width, int height, long duration) {
        if (!checkFile(path)) return;
        dateTaken = getTimeWrap(dateTaken);
        final ContentValues values = initCommonContentValues(path, dateTaken);
        if (width > 0) {
            values.put(MediaStore.Video.Media.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.Video.Media.HEIGHT, height);
        }
        values.put(MediaStore.Video.Media.MIME_TYPE, getVideoMimeType(path));
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        save(context, uri, path);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static void save(final Context context, final Uri uri, final String srcPath) {
        if (uri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver conRe = context.getContentResolver();
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    is = new FileInputStream(srcPath);
                    // Opening the entry in "w" mode gives a descriptor. AutoCloseOutputStream
                    // wraps it so that closing os also closes the descriptor.
                    ParcelFileDescriptor parcelFileDescriptor = conRe.openFileDescriptor(uri, "w");
                    os = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);
                    byte[] buffer = new byte[4096];
                    int len;
                    // The file is copied in 4096-byte chunks until read returns -1 at end of file.
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                } catch (Exception e) {
                    Log.e("-----", "sdf error: " + e.toString());
                    e.printStackTrace();
                    // Remove the media entry whose content could not be written
                    conRe.delete(uri, null, null);
                } finally {
                    // Each stream is closed separately, so a failure closing one does not skip the
                    // other.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private static boolean isSystemDcim(String path) {
        // The check is case-insensitive and matches either substring anywhere in the path, not
        // only as a folder name.
        return path.toLowerCase().contains("dcim") || path.toLowerCase().contains("camera");
    }

    /**
     * The type is chosen by the path's ending, without regard to a dot. For example, "a.PNG" gives
     * image/png. Any other ending, such as webp, falls back to image/jpeg.
     */
    private static String getPhotoMimeType(String path) {
        String temp = path.toLowerCase();
        if (temp.endsWith("jpg") || temp.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (temp.endsWith("png")) {
            return "image/png";
        } else if (temp.endsWith("gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    /**
     * For example, "clip.3GP" gives video/3gp. Every unmatched ending is reported as video/mp4.
     */
    private static String getVideoMimeType(String path) {
        String temp = path.toLowerCase();
        if (temp.endsWith("mp4") || temp.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (temp.endsWith("3gp")) {
            return "video/3gp";
        }
        return "video/mp4";
    }

    /**
     * Zero or a negative value means "no time given" and becomes the current time in milliseconds.
     */
    private static long getTimeWrap(long time) {
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    private static boolean checkFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
