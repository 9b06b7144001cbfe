/*
 * Downloads an APK through the system DownloadManager and, once the download succeeds, starts the
 * package installer on it. downloadApk must run first, because it stores the file name, manager
 * and download id that onDownloadComplete and installApk later read. It also registers
 * downloadReceiver for completion broadcasts. If the system download provider is disabled, nothing
 * is enqueued and a dialog offers to open that provider's settings page instead. One instance
 * tracks one download at a time, since each call overwrites the stored id and name.
 */
package com.tornetra.aoying.storewood.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.tornetra.aoying.storewood.R;

import java.io.File;

/**
 * APK下载安装工具类
 */
public class ApkUpdater {
    private Context context;
    /**
     * Id returned by enqueue. Completion is checked by querying this id, not by reading the
     * broadcast's extras.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private String apkFileName;

    /**
     * Registered only after a download is enqueued, and unregistered only when that download ends
     * as successful or failed.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete();
        }
    };

    public ApkUpdater(Context context) {
        this.context = context;
    }

    /**
     * 下载APK
     *
     * @param url     下载路劲
     * @param version 版本标识
     */
    public void downloadApk(String url, String version) {
        PackageManager pm = context.getPackageManager();
        // Any of the three disabled states means DownloadManager cannot run, so enqueuing is
        // skipped; the default and enabled states both proceed.
        int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            // The same name serves as the notification title and as the file name under the public
            // Downloads folder; for version 1.2 and an app name of App it is App1.2.apk.
            apkFileName = DeviceInfo.getString(R.string.app_name) + version + ".apk";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedOverRoaming(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(apkFileName);
            request.setDescription(DeviceInfo.getString(R.string.download_loading));
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = downloadManager.enqueue(request);
            // Registering after enqueue means downloadId is already set when onDownloadComplete
            // queries it.
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            new AlertDialog.Builder(context).setTitle("温馨提示")
                                            .setMessage("系统下载管理器被禁止，需手动打开")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();

                                                    // Some devices have no app-details screen for this
                                                    // package, so ActivityNotFoundException falls back
                                                    // to the general app list.
                                                    try {
                                                        // Open the specific App Info page:
                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                                        context.startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        // Open the generic Apps page:
                                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .create()
                                            .show();
        }
    }

    /**
     * 下载回调
     */
    private void onDownloadComplete() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // Any status other than successful or failed, or no row for the id, leaves the receiver
        // registered, so a later broadcast is checked again.
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_SUCCESSFUL:// 下载完成
                    // The receiver is dropped first so that a further broadcast does not start the
                    // installer again.
                    context.unregisterReceiver(downloadReceiver);
                    installApk();
                    break;
                case DownloadManager.STATUS_FAILED:// 下载失败
                    context.unregisterReceiver(downloadReceiver);
                    DeviceInfo.showToast(DeviceInfo.getString(R.string.failed_download_version));
                    break;
            }
        }
        cursor.close();
    }

    /**
     * 安装APK
     */
    private void installApk() {
        // Rebuilds the path from apkFileName, which must still hold the name set in downloadApk so
        // that it matches the request's destination.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
