/*
 * Downloads one file in the background for a started Android service and reports its progress. A
 * caller fills a Builder, whose build(context) puts the URL, store dir, file name, progress step
 * and broadcast flag into an Intent and starts the service. onStartCommand reads them once and
 * runs a DownloadTask, which calls start() before downloading, update() with percentages while
 * reading, then success(path) or error(). These notify an optional IProgress listener set through
 * the LocalBinder and, when enabled, a local broadcast; both outcomes end with stopSelf(), and
 * onDestroy cancels a running task.
 */
package com.ixdetro.adsdk.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdetro.adsdk.utils.AppUtils;
import com.ixdetro.adsdk.utils.JLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
    public static final String TAG = "DownloadService";
    /**
     * Action of the local broadcast; STATUS carries one of the UPDATE_*_STATUS codes and PROGRESS
     * a percentage, or -1 on error.
     */
    public static final String ACTION = "me.download.DOWNLOAD_APP";
    public static final String PROGRESS = "progress";
    public static final String STATUS = "status";
    private LocalBinder localBinder = new LocalBinder();
    /**
     * Marks that this instance already began its one download.
     */
    private boolean startDownload;
    private IProgress updateProgressListener;
    private LocalBroadcastManager localBroadcastManager;
    private Intent localIntent;

    /**
     * 存储目录
     */
    private String storeDir;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //start down
        if (!startDownload && intent != null) {
            // Set before the task starts so any further start command to this running instance is
            // ignored. A null intent, which the system may pass when restarting the service, is
            // skipped as well.
            startDownload = true;
            String downloadUrl = intent.getStringExtra(DURL);
            storeDir = intent.getStringExtra(STORE_DIR);
            String storeFileName = intent.getStringExtra(STORE_FILE_NAME);
            updateProgress = intent.getIntExtra(UPDATE_PROGRESS, UPDATE_NUMBER_SIZE);
            isSendBroadcast = intent.getBooleanExtra(IS_SEND_BROADCAST, false);
            JLog.d(TAG, "downloadUrl: " + downloadUrl);
            JLog.d(TAG, "storeDir: " + storeDir);
            JLog.d(TAG, "updateProgress: " + updateProgress);
            JLog.d(TAG, "isSendBroadcast: " + isSendBroadcast);
            buildBroadcast();
            downloadTask = new DownloadTask(this);
            downloadTask.execute(downloadUrl, storeFileName);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates the manager and Intent only when broadcasting was requested. sendLocalBroadcast
     * checks localIntent, so it stays silent otherwise and after onDestroy clears it.
     */
    private void buildBroadcast() {
        if(!isSendBroadcast) return;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localIntent = new Intent(ACTION);
    }

    private void sendLocalBroadcast(int status, int progress) {
        if (!isSendBroadcast || localIntent == null) return;
        // The same Intent is reused, its extras overwritten on each send.
        localIntent.putExtra(STATUS, status);
        localIntent.putExtra(PROGRESS, progress);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    public void setUpdateProgressListener(IProgress updateProgressListener) {
        this.updateProgressListener = updateProgressListener;
    }


    public static final int UPDATE_ERROR_STATUS = -1;
    public static final int UPDATE_PROGRESS_STATUS = 0;
    public static final int UPDATE_SUCCESS_STATUS = 1;
    /**
     * 更新进度通知
     */
    public static final int UPDATE_NUMBER_SIZE = 1;
    private static final String DURL = "downloadUrl";
    private static final String STORE_DIR = "storeDir";
    private static final String STORE_FILE_NAME = "storeFileName";
    private static final String UPDATE_PROGRESS = "updateProgress";
    private static final String IS_SEND_BROADCAST = "isSendBroadcast";

    private DownloadTask downloadTask;

    /**
     * Last percentage reported; update() measures the next step from it.
     */
    private int lastProgressNumber;
    private int updateProgress;
    private boolean isSendBroadcast;

    /**
     * Assembles the start Intent; create() rejects a null URL and setUpdateProgress rejects steps
     * below 1. A null file name passes here but makes the task end with error().
     */
    public static class Builder {
        private String downloadUrl;
        private String storeDir;
        private String fileName;
        private int updateProgress = UPDATE_NUMBER_SIZE;
        private boolean isSendBroadcast;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            if (null == downloadUrl) {
                throw new NullPointerException("downloadUrl == null");
            }
            return new Builder(downloadUrl);
        }

        public Builder setUpdateProgress(int updateProgress) {
            if (updateProgress < UPDATE_NUMBER_SIZE) {
                throw new IllegalArgumentException("updateProgress < " + UPDATE_NUMBER_SIZE);
            }

            this.updateProgress = updateProgress;
            return this;
        }

        public Builder setStoreFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setStoreDir(String storeDir) {
            this.storeDir = storeDir;
            return this;
        }

        public Builder setIsSendBroadcast(boolean isSend) {
            this.isSendBroadcast = isSend;
            return this;
        }


        /**
         * The service starts asynchronously; results arrive only through the broadcast or a bound
         * listener.
         */
        public void build(Context context) {
            if (null == context) {
                throw new NullPointerException("context == null");
            }
            Intent intent = new Intent();
            intent.setClass(context, DownloadService.class);
            intent.putExtra(DURL, downloadUrl);
            intent.putExtra(STORE_DIR, storeDir);
            intent.putExtra(STORE_FILE_NAME, fileName);
            intent.putExtra(UPDATE_PROGRESS, updateProgress);
            intent.putExtra(IS_SEND_BROADCAST, isSendBroadcast);
            context.startService(intent);
        }
    }

    /**
     * 获取下载目录
     *
     * @param context Context
     * @return File
     */
    private static File getDownloadDir(DownloadService context) {
        File dir;
        // With external storage mounted, a given storeDir is resolved under the external storage
        // root, otherwise a "download" folder in the external cache dir is used. When storage is
        // not mounted, "download" in the internal cache dir is used, and the chosen folder is
        // created if missing.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (context.storeDir != null) {
                dir = new File(Environment.getExternalStorageDirectory(), context.storeDir);
            } else {
                dir = new File(context.getExternalCacheDir(), "download");
            }
        } else {
            dir = new File(context.getCacheDir(), "download");
        }

        if (!dir.exists()) dir.mkdirs();

        return dir;
    }

    /**
     * 开始下载
     */
    private void start() {
        // Reports the start with progress value 1 (UPDATE_NUMBER_SIZE) before any byte is read.
        sendLocalBroadcast(UPDATE_PROGRESS_STATUS, UPDATE_NUMBER_SIZE);
        if (updateProgressListener != null) updateProgressListener.start();
    }

    private void update(int progress) {
        // Notifies only when progress has risen by more than updateProgress since the last notice.
        // With step 1, 1 is skipped and 2, 4, 6 are sent; with step 5, 6, 12, 18. A final 100 may
        // be skipped here, but success() broadcasts 100.
        if (progress - lastProgressNumber > updateProgress) {
            lastProgressNumber = progress;
            sendLocalBroadcast(UPDATE_PROGRESS_STATUS, progress);
            if (updateProgressListener != null) updateProgressListener.update(progress);
        }
    }

    private void success(String filePath) {
        sendLocalBroadcast(UPDATE_SUCCESS_STATUS, 100);
        if (updateProgressListener != null) updateProgressListener.success(filePath);
        // An .apk result goes to AppUtils.installApp with the application context before the
        // service stops.
        if (filePath.endsWith(".apk"))AppUtils.installApp(getApplicationContext(),filePath);
        stopSelf();
    }

    private void error() {
        sendLocalBroadcast(UPDATE_ERROR_STATUS, -1);
        if (updateProgressListener != null) updateProgressListener.error();
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind when clients bind again after all had
        // unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
        // onPostExecute, so neither success nor error is reported.
        if (downloadTask != null) downloadTask.cancel(true);
        if (updateProgressListener != null) updateProgressListener = null;
        localIntent = null;
        super.onDestroy();
    }

    /**
     * Holds the service weakly so a pending task does not keep it reachable; each main-thread
     * callback does nothing once the service is gone.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        private WeakReference<DownloadService> updateServiceWeakReference;

        DownloadTask(DownloadService updateService) {
            updateServiceWeakReference = new WeakReference<>(updateService);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DownloadService updateService = updateServiceWeakReference.get();
            if (updateService != null) updateService.start();

        }

        @Override
        protected String doInBackground(String... params) {
            String downloadUrl = params[0];

            String storeFileName = params[1];
            // Without a file name nothing is fetched, and the null result becomes error().
            if (storeFileName == null) return null;

            File file = new File(getDownloadDir(updateServiceWeakReference.get()),
                    storeFileName);
            JLog.d(TAG, "download url is " + downloadUrl);
            JLog.d(TAG, "download apk cache at " + file.getAbsolutePath());
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = null;
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            try {
                URL url = new URL(downloadUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(20 * 1000);
                urlConnection.setReadTimeout(20 * 1000);
                JLog.d(TAG, "download status code: " + urlConnection.getResponseCode());
                // Any status other than 200 falls through to the final return null.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int totalSize = urlConnection.getContentLength();
                    // An existing file whose length equals the reported content length counts as
                    // complete and is returned without downloading. Any other length is deleted
                    // first; with an unknown length (-1) an existing file never matches.
                    if (file.exists()) {
                        if (totalSize == file.length()) {
                            // 下载完成
                            return file.getAbsolutePath();
                        } else {
                            file.delete();
                        }
                    }
                    file.createNewFile();
                    is = urlConnection.getInputStream();

                    fos = new FileOutputStream(file, false);
                    byte[] buffer = new byte[1024 * 4];
                    int len;
                    int total = 0;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        total += len;
                        // 计算当前的下载进度
                        if (totalSize > 0) {
                            // The multiply is done in long: 30,000,000 bytes times 100 is
                            // 3,000,000,000, above Integer.MAX_VALUE, while as a long it gives 30
                            // for a 100,000,000-byte total.
                            int progress = (int) (total * 100L / totalSize);
                            publishProgress(progress);
                        }
                    }
                    return file.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early return for a complete file; close
                // failures are only printed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            JLog.d(TAG, "current progress is " + values[0]);
            DownloadService updateService = updateServiceWeakReference.get();
            if (updateService != null) updateService.update(values[0]);
        }

        /**
         * A non-null path means success; null covers a missing file name, a non-200 status and any
         * exception.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            DownloadService updateService = updateServiceWeakReference.get();
            if (updateService != null) {
                if (s != null) {
                    updateService.success(s);
                } else {
                    updateService.error();
                }
            }
        }
    }

    /**
     * Returned from onBind so a bound client can register its IProgress listener on this service
     * instance.
     */
    public class LocalBinder extends Binder {
        public void setUpdateProgressListener(IProgress update) {
            DownloadService.this.setUpdateProgressListener(update);
        }
    }
}
