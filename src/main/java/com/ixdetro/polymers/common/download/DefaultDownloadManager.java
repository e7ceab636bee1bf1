/*
 * Default DownloadManager that downloads a file with the Kalle library into the directory and file
 * name taken from savePath. It forwards progress, completion and failure to a DownloadCallback
 * when one is given.
 */
package com.ixdetro.polymers.common.download;

import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.download.Callback;
import com.yanzhenjie.kalle.download.Download;

import java.io.File;

public class DefaultDownloadManager implements DownloadManager {
    @Override
    public void download(String fileUrl, final String savePath, final DownloadCallback callback) {

        // savePath must contain a parent directory, because getParentFile is dereferenced to
        // choose the target folder.
        File file = new File(savePath);
        Kalle.Download.get(fileUrl)
                .directory(file.getParentFile().getAbsolutePath())
                .fileName(file.getName())
                .onProgress(new Download.ProgressBar() {
                    @Override
                    public void onProgress(int progress, long byteCount, long speed) {
                        // Passes on only the progress value; byte count and speed are dropped.
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }
                }).perform(new Callback() {
            // Start, cancel and end events are ignored, so a cancelled download reports neither
            // completion nor error to the callback.
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(String path) {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onException(Exception e) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onEnd() {

            }
        });
    }
}
