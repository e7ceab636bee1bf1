/*
 * Static entry points that decide whether to show a store-rating prompt or an app-update dialog,
 * based on remotely loaded settings. showRate reads a lazily built RateConfig and checks a
 * cooldown, a remaining show count and a persisted rated flag. It then picks a dialog class by the
 * context's activity type and records the show. showUpdate compares the installed version code
 * with a lazily built UpdateConfig and hands off to DownlandDialog with a DownloadManager, falling
 * back to DefaultDownloadManager. All state sits in static fields, so the in-memory cooldown and
 * counters start over with each new process.
 */
package com.ixdetro.polymers.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixdetro.polymers.common.download.DefaultDownloadManager;
import com.ixdetro.polymers.common.download.DownloadManager;
import com.ixdetro.polymers.common.listener.OnRateListener;
import com.ixdetro.polymers.common.listener.OnUpdateListener;
import com.ixdetro.polymers.common.model.RateConfig;
import com.ixdetro.polymers.common.model.UpdateConfig;
import com.ixdetro.polymers.common.utils.AppUtils;
import com.ixdetro.polymers.common.view.DownlandDialog;

import java.util.Date;

public class CommonTool {

    /**
     * Created on the first getInstance call; the instance holds no state of its own, since every
     * field is static.
     */
    private static CommonTool commonTool;
    /**
     * Built once from the first context passed to showRate and then reused, so the in-memory
     * trigger time and remaining show count carry across calls.
     */
    private static RateConfig rateConfig;
    private static UpdateConfig updateConfig;
    /**
     * Shared by setDownloadManager and the two-argument showUpdate; it stays null until one of
     * them assigns it.
     */
    private static DownloadManager downloadManager;

    public static CommonTool getInstance() {
        if (commonTool == null) {
            commonTool = new CommonTool();
        }
        return commonTool;
    }

    /**
     * 配置下载管理器，有默认 不需要调用。
     * 可以用第三方下载库，自己查阅下载库使用方法
     */
    public CommonTool setDownloadManager(@NonNull DownloadManager downloadManager) {
        // Assigns the static field, so the choice applies to every later two-argument showUpdate
        // call.
        CommonTool.downloadManager = downloadManager;
        return this;
    }

    /**
     * 显示评分对话框
     */
    public static void showRate(@NonNull final Context context) {
        showRate(context, null);
    }

    public static void showRate(@NonNull final Context context, @Nullable final OnRateListener listener) {


        final RateConfig rateConfig = getRateConfig(context);

        //验证显示时间
        long curTime = new Date().getTime();
        // Cooldown check: the last show time plus the spacing must be earlier than now. With the
        // default spacing of 10000 ms and a trigger time of 0 on a fresh config, the first call
        // passes. After a show at time t, the next call passes only once now exceeds t + 10000.
        boolean isTimeOnly = (rateConfig.getTriggerTime() + rateConfig.getSpaceTime()) < curTime;

        //显示条件
        boolean isShow = isTimeOnly
                && rateConfig.isEnable()
                && rateConfig.getLimitTime() > 0
                && !rateConfig.isRated();

        // All four conditions must hold: the cooldown has passed, the prompt is enabled remotely,
        // at least one show is left and the app is not yet rated. The listener still gets
        // rateDismiss when nothing is shown, so callers can continue their flow either way.
        if (!isShow) {
            if (listener != null) {
                listener.rateDismiss();
            }
            return;
        }

        // AppCompatActivity is tested before Activity because it is a subclass of Activity; it
        // gets the androidx dialog, while plain activities get the framework one.
        if (context instanceof AppCompatActivity) {
            new AlertDialog.Builder(context)
                    .setTitle(rateConfig.getTitleMessage())
                    .setNegativeButton(rateConfig.getCancelMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (listener != null) {
                                listener.rateDismiss();
                            }
                        }
                    })
                    .setPositiveButton(rateConfig.getConfirmMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the store listing for this app's own package through the
                                // market scheme.
                                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                                context.startActivity(intent);

                                // Marked rated only after startActivity returns; if it throws,
                                // this line is skipped and the prompt stays eligible for later
                                // calls.
                                rateConfig.setRated(context, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whether or not the store opened, so the listener hears back
                                // once per positive click.
                                if (listener != null) {
                                    listener.rateDismiss();
                                }
                            }
                        }

                    })
                    .show();
        } else if (context instanceof Activity) {
            new android.app.AlertDialog.Builder(context)
                    .setTitle(rateConfig.getTitleMessage())
                    .setNegativeButton(rateConfig.getCancelMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (listener != null) {
                                listener.rateDismiss();
                            }
                        }
                    })
                    .setPositiveButton(rateConfig.getConfirmMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                                context.startActivity(intent);

                                rateConfig.setRated(context, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (listener != null) {
                                    listener.rateDismiss();
                                }
                            }
                        }

                    })
                    .show();
        } else {
            // Contexts that are not activities get no dialog; returning here leaves the trigger
            // time and show count untouched.
            if (listener != null) {
                listener.rateDismiss();
            }
            return;
        }

        //设置已经触发显示过
        rateConfig.setTriggerTime(curTime);
        // Uses up one remaining show; this and the trigger time above are set as soon as the
        // dialog is shown, before the user answers, and live only in the cached object.
        rateConfig.setLimitTime(rateConfig.getLimitTime() - 1);
    }

    /**
     * 显示更新对话框
     */
    public static void showUpdate(@NonNull final Context context) {
        showUpdate(context, null);
    }

    public static void showUpdate(@NonNull final Context context, @Nullable final OnUpdateListener listener) {
        if (downloadManager == null) {
            // Lazily falls back to the built-in downloader and stores it, so later calls reuse the
            // same instance.
            downloadManager = new DefaultDownloadManager();
        }
        showUpdate(context, downloadManager, listener);
    }

    /**
     * 显示更新对话框
     *
     * @param downloadManager 自己的下载器
     */
    public static void showUpdate(@NonNull final Context context, @NonNull DownloadManager downloadManager, @Nullable final OnUpdateListener listener) {
        UpdateConfig updateConfig = getUpdateConfig();
        // The dialog appears only when the installed version code is strictly below the remote
        // one. For example, installed 12 against remote 13 shows it, while 13 against 13 calls
        // onFinish(13, 13).
        int version = AppUtils.getVersionCode(context);
        if (version < updateConfig.getUpdateVersionCode()) {
            DownlandDialog dialog = new DownlandDialog(context, updateConfig, downloadManager);
            dialog.show();
        } else {
            // The listener is notified only on this no-update path; when the dialog is shown, the
            // method returns without invoking it.
            if (listener != null) {
                listener.onFinish(version, updateConfig.getUpdateVersionCode());
            }
        }
    }

    private static RateConfig getRateConfig(Context context) {
        if (rateConfig == null) {
            // The context given here fixes the fallback strings and the preference lookup for the
            // life of the cached config.
            rateConfig = new RateConfig(context);
        }
        return rateConfig;
    }

    private static UpdateConfig getUpdateConfig() {
        if (updateConfig == null) {
            // Reads the remote config map once; the values are copied into fields at construction,
            // so later changes to the map do not reach the cached instance.
            updateConfig = new UpdateConfig();
        }
        return updateConfig;
    }
}
