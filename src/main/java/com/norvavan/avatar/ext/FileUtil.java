/*
 * Static file-system helpers with no shared state. They delete files or directory trees, split
 * path strings, copy a file through FileChannel, add up sizes and format them as text, and write a
 * Bitmap or byte array to a path. Most failures are turned into a boolean or size result, or are
 * printed, instead of being thrown. The formatting methods build on getFileSize, and saveBitmap
 * uses getSuffix to choose the compression format.
 */
package com.norvavan.avatar.ext;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return 删除是否成功
     */
    public static boolean deleteFile(String path) {
        // An empty or null path, or a file that does not exist, returns false without touching the
        // disk.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        }

        return false;
    }

    public static void deleteDirectoryAllFile(String path) {
        final File file = new File(path);
        deleteDirectoryAllFile(file);
    }

    /**
     * The first delete succeeds for a plain file or an empty directory. Otherwise the children are
     * removed, and subdirectories are emptied recursively before their own delete. path itself is
     * only deleted by that first attempt.
     */
    public static void deleteDirectoryAllFile(File path) {
        if (!path.exists())
            return;
        boolean bool = path.delete();
        if (!bool) {
            File[] f = path.listFiles();
            if (f == null)
                return;
            int index = f.length - 1;
            for (int i = 0; i <= index; i++) {
                if (f[i].isDirectory()) {
                    deleteDirectoryAllFile(f[i]);
                }
                bool = f[i].delete();
            }
        }
    }

    /**
     * The suffix is compared without the dot and is case-sensitive, so "a.JPG" with suffix "jpg"
     * is kept. In a directory, only direct child files are checked. The method returns true even
     * when nothing matched, and false for null arguments or when an exception is thrown, for
     * example when list() returns null.
     */
    public static boolean deleteEndFile(String filePath, String suffix) {
        if (filePath == null || suffix == null) {
            return false;
        }
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {
                String[] tempList = file.list();
                File temp;
                int len = tempList.length;
                for (int i = 0; i < len; i++) {
                    temp = new File(filePath + File.separator + tempList[i]);
                    if (temp.isFile()) {
                        deleteEndFile(temp.toString(), suffix);
                    }
                }
            } else if (file.isFile() && file.toString().contains(".")) {
                String fileName = file.toString();
                if (fileName.substring(fileName.lastIndexOf(".") + 1).equals(suffix)) {
                    file.delete();
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A non-directory is deleted directly. In a directory, child files are deleted, child
     * directories are passed to deleteFile, and then the directory itself is deleted. The result
     * reports only whether an exception occurred, not whether the deletions succeeded.
     */
    public static boolean deleteAllFile(String path) {
        boolean flag = false;
        try {
            File file = new File(path);
            if (!file.isDirectory()) {
                file.delete();
            } else if (file.isDirectory()) {
                String[] tempList = file.list();
                File temp;
                int len = tempList.length;
                for (int i = 0; i < len; i++) {
                    temp = new File(path + File.separator + tempList[i]);
                    if (!temp.isDirectory()) {
                        temp.delete();
                    } else if (temp.isDirectory()) {
                        deleteFile(path + File.separator + tempList[i]);
                    }
                }
                file.delete();
            }
            flag = true;
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving the
     * remaining entries in place. It returns true only when the directory itself is finally
     * deleted. A missing path or one that is not a directory returns false.
     */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            // The trailing separator is appended before building the File; the recursive calls
            // pass absolute paths without one.
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }
            File dirFile = new File(path);
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                return false;
            } else {
                boolean flag = true;
                File files[] = dirFile.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            flag = deleteFile(files[i].getAbsolutePath());
                            if (!flag) {
                                break;
                            }
                        } else {
                            flag = deleteDirectory(files[i].getAbsolutePath());
                            if (!flag) {
                                break;
                            }
                        }
                    }

                }
                if (!flag) {
                    return false;
                }
                if (dirFile.delete()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * The result is the text after the last dot. For example, "a.tar.gz" gives "gz". "name." and
     * "name" both give "".
     */
    public static String getSuffix(String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        if (index <= -1 || index >= fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index + 1);
    }

    /**
     * The trailing slash is kept: "/sdcard/a/b.png" gives "/sdcard/a/". A path with no "/" gives
     * "".
     */
    public static String getFileDir(String absolutePath) {
        if (absolutePath.lastIndexOf("/") == -1) {
            return "";
        }
        int last = absolutePath.lastIndexOf("/");
        return absolutePath.substring(0, last + 1);
    }

    /**
     * Splits on File.separator. A path without one is returned whole, because lastIndexOf gives -1
     * and the substring starts at 0.
     */
    public static String getFileName(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    /**
     * "/x/photo.png" gives "photo", while a name without a dot, such as "README", gives "" rather
     * than the name.
     */
    public static String getFileNameWithoutSuffix(String path) {
        String name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
        int suffixIndex = name.lastIndexOf(".");
        if (suffixIndex == -1) {
            return "";
        }
        return name.substring(0, suffixIndex);
    }

    /**
     * The destination is split at its last separator into a folder, which is created if needed,
     * and a file name. If the destination has no separator, substring(0, -1) throws and the method
     * returns 0.
     */
    public static long copyFile(String srcFilePath, String destFilePath) {
        try {
            int sep = destFilePath.lastIndexOf(File.separator);
            String destDirPath = destFilePath.substring(0, sep);
            String newFileName = destFilePath.substring(sep + 1);
            File f = new File(destDirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return copyFile(new File(srcFilePath), new File(destDirPath), newFileName);
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * 复制文件到制定的目录
     *
     * @param destDir     文件夹
     */
    public static long copyFile(final File file, final File destDir, String newFileName) {
        if (!file.exists() || !destDir.exists() || newFileName == null) {
            return -1;// 目标文件夹不存在则直接返回
        }

        FileChannel filein = null;
        FileChannel fileout = null;
        long size = -1;

        try {
            filein = new FileInputStream(file).getChannel();
            File destFile = new File(destDir, newFileName);
            fileout = new FileOutputStream(destFile).getChannel();
            size = filein.size();
            filein.transferTo(0, filein.size(), fileout);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            size = 0;
        } catch (IOException e) {
            e.printStackTrace();
            size = 0;
        } finally {
            try {
                if (filein != null) {
                    filein.close();
                }
                if (fileout != null) {
                    fileout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    /**
     * Directories are summed recursively from the lengths of their files. If listFiles returns
     * null, the exception is caught and the size so far, 0, is returned.
     */
    public static long getFileSize(File f) {
        if (f.isDirectory()) {
            long size = 0;
            try {
                File flist[] = f.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    File file = flist[i];
                    if (file != null) {
                        size = size + (file.isDirectory() ? getFileSize(file) : file.length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return size;
        } else {
            return f.length();
        }
    }

    public static String getAutoFileOrFilesSize(File file) {

        if (file == null) {
            return "0B";
        }
        long fileS = getFileSize(file);

        return FormetFileSize(fileS);
    }

    /**
     * The thresholds are powers of 1024: 1024, 1048576 and 1073741824. For example, 1536 gives
     * "1.50KB" and 0 gives "0B". The "#.00" pattern always prints two decimals.
     */
    public static String FormetFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Never reports bytes or GB: anything below 1048576 is shown in KB. For example, 1536 gives
     * "1.5KB" and 3145728 gives "3MB".
     */
    public static String transfSize(long s) {
        DecimalFormat df = new DecimalFormat("###.##");
        if (s < 1048576) {
            float f = (float) s / 1024;
            return (df.format(f) + "KB");
        } else {
            float f = (float) s / 1048576;
            return (df.format(f) + "MB");
        }
    }

    /**
     * 保存文件
     */
    public static void saveBitmap(Bitmap bm, String dir) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.PNG;
        if (getSuffix(dir).toLowerCase().equals("webp")) {
            mFormat = Bitmap.CompressFormat.WEBP;
        }
        else if (FileUtil.getSuffix(dir).toLowerCase().equals("jpg") || FileUtil.getSuffix(dir).toLowerCase().equals("jpeg")) {
            mFormat = Bitmap.CompressFormat.JPEG;
        }
        bm.compress(mFormat, 100, baos);
        byte[] result = baos.toByteArray();
        try {
            File dirFile = new File(dir);
            try (FileOutputStream fos = new FileOutputStream(dirFile)) {
                fos.write(result);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * dir names the target file, and any existing content is replaced. I/O errors are printed, not
     * returned.
     */
    public static void saveBytes(byte[] result, String dir) {
        try {
            File dirFile = new File(dir);
            try (FileOutputStream fos = new FileOutputStream(dirFile)) {
                fos.write(result);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
