/*
 * Shows an update prompt and then either opens the app's store page or downloads and installs a
 * new APK, all driven by the UpdateConfig given to the constructor. onCreate picks a layout by
 * style number, fills title, size and release notes, and sizes the window; the update button leads
 * to toMarket or download. When the installed version code is below the config's minimum, the
 * update is forced: both this dialog and the progress dialog cannot be cancelled. download
 * delegates the transfer to DownloadManager and reacts through its callback.
 */
package com.ixdetro.polymers.common.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdetro.polymers.common.R;
import com.ixdetro.polymers.common.download.DownloadCallback;
import com.ixdetro.polymers.common.download.DownloadManager;
import com.ixdetro.polymers.common.model.UpdateConfig;
import com.ixdetro.polymers.common.utils.AppUtils;

import java.io.File;

/**
 * 下载提示的dialog
 */
public class DownlandDialog extends Dialog {
    private Context mContext;
    private UpdateConfig mUpdateConfig;
    private DownloadManager mDownloadManager;

    /**
     * Style codes compared with getDialogStyle(): 0 to 3 pick layouts style1 to style4, and any
     * other value falls back to style1.
     */
    private int STYLE_BLUE = 0;
    private int STYLE_YELLOW = 1;
    private int STYLE_YELLOW_LIGHT = 2;
    private int STYLE_RED = 3;

    public DownlandDialog(@NonNull Context context, @NonNull UpdateConfig updateConfig,
                          @NonNull DownloadManager downloadManager) {
        super(context, R.style.UpdateDialog);
        mContext = context;
        mUpdateConfig = updateConfig;
        mDownloadManager = downloadManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mUpdateConfig.getDialogStyle() == STYLE_BLUE) {
            setContentView(R.layout.sdk_dialog_update_style1);
        } else if (mUpdateConfig.getDialogStyle() == STYLE_YELLOW) {
            setContentView(R.layout.sdk_dialog_update_style2);
        } else if (mUpdateConfig.getDialogStyle() == STYLE_YELLOW_LIGHT) {
            setContentView(R.layout.sdk_dialog_update_style3);
        } else if (mUpdateConfig.getDialogStyle() == STYLE_RED) {
            setContentView(R.layout.sdk_dialog_update_style4);
        } else {    // 默认使用STYLE_BLUE
            setContentView(R.layout.sdk_dialog_update_style1);
        }

        // Called after setContentView; it edits this dialog's window layout params directly.
        setWidth();

        // init view
        ImageButton closeBtn = findViewById(R.id.ib_close);
        Button downBtn = findViewById(R.id.btn_update);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvSize = findViewById(R.id.tv_size);
        TextView tvDesc = findViewById(R.id.tv_description);
        View line = findViewById(R.id.line);

        // Forced update: hiding the close button and divider and blocking back-key and
        // outside-touch cancel leaves the update button as the only way out.
        if (AppUtils.getVersionCode(mContext) < mUpdateConfig.getUpdateVersionMin()) {
            line.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        // Only the two yellow styles get black button text; every other value, unknown ones
        // included, gets white.
        if (mUpdateConfig.getDialogStyle() == STYLE_YELLOW || mUpdateConfig.getDialogStyle() ==
                STYLE_YELLOW_LIGHT) {
            downBtn.setTextColor(Color.BLACK);
        } else {
            downBtn.setTextColor(Color.WHITE);
        }

        // The title message is a format string taking the version name, e.g. "New version %s" with
        // "2.1.0" gives "New version 2.1.0"; if either is empty the layout's own title text stays.
        if (!TextUtils.isEmpty(mUpdateConfig.getTitleMessage()) &&
                !TextUtils.isEmpty(mUpdateConfig.getUpdateVersionName())) {
            String text = String.format(mUpdateConfig.getTitleMessage(),
                    mUpdateConfig.getUpdateVersionName());
            tvTitle.setText(text);
        }

        // The size line is shown only when a size string is set; otherwise it keeps the visibility
        // the layout gives it.
        if (!TextUtils.isEmpty(mUpdateConfig.getApkSize())) {
            tvSize.setText(String.format(mContext.getString(R.string.sdk_download_apk_size),
                    mUpdateConfig.getApkSize()));
            tvSize.setVisibility(View.VISIBLE);
        }

        // Release notes may carry the two characters backslash and n; these become real line
        // breaks.
        String noteContent = mUpdateConfig.getReleaseNote().replace("\\n", "\n");
        tvDesc.setText(noteContent);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no in-app download is needed the user is sent to the store instead.
                if (!mUpdateConfig.isNeedDownland()) {
                    dismiss();
                    toMarket();
                } else {
                    download();
                }
            }
        });
    }

    private void download() {
        // The prompt is closed first in both branches below.
        dismiss();
        // A file already at the save path is taken as the finished download and installed without
        // fetching again.
        if (new File(mUpdateConfig.getFileSavePath()).exists()) {
            AppUtils.installApk(mContext, mUpdateConfig.getFileSavePath());
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // With max 100, the value passed to onProgress is shown on a 0 to 100 scale, e.g. 40
            // fills 40% of the bar.
            progressDialog.setMax(100);
            progressDialog.setTitle(R.string.sdk_download_processing);
            // Same forced-update rule as onCreate, so the progress dialog cannot be cancelled
            // either.
            if (AppUtils.getVersionCode(mContext) < mUpdateConfig.getUpdateVersionMin()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();

            mDownloadManager.download(mUpdateConfig.getDownlandUrl(), mUpdateConfig.getFileSavePath(),
                    new DownloadCallback() {
                        @Override
                        public void onProgress(int progress) {
                            progressDialog.setProgress(progress);
                        }

                        @Override
                        public void onCompleted() {
                            progressDialog.dismiss();
                            AppUtils.installApk(mContext, mUpdateConfig.getFileSavePath());
                        }

                        @Override
                        public void onError() {
                            // Only the progress dialog closes here; the prompt was dismissed
                            // before the download began.
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * 设置dialog宽度
     */
    private void setWidth() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 75% of the screen, e.g. 1080 px gives 810 px; height wraps content and the
        // window is centred.
        lp.width = (int) (getScreenWidth(getContext()) * 0.75f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    /**
     * @return 屏幕宽度
     */
    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the width comes from the resources' display metrics instead.
        if (wm == null) {
            return context.getResources().getDisplayMetrics().widthPixels;
        } else {
            Point point = new Point();
            // From API 17 getRealSize reports the full display size without subtracting system
            // decorations; older releases use getSize.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
            return point.x;
        }
    }

    /**
     * 跳到应用市场
     */
    private void toMarket(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A market URI built from this app's package name; if no activity can handle it, the
        // exception is only printed and nothing else happens.
        intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
