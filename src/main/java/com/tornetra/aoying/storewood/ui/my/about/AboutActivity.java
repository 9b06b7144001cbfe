/*
 * Shows the about screen with two rows: one opens the service agreement, the other compares the
 * installed version name with the version held in a VersionBean. The comparison chooses between an
 * "already latest" dialog and an update dialog. Confirming the update goes through the base
 * class's storage-permission check and then downloads the APK with ApkUpdater. The title bar's
 * navigation button finishes the activity.
 */
package com.tornetra.aoying.storewood.ui.my.about;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.callback.Callback;
import com.tornetra.aoying.storewood.entity.VersionBean;
import com.tornetra.aoying.storewood.util.ApkUpdater;
import com.tornetra.aoying.storewood.util.ToastHelper;
import com.tornetra.aoying.storewood.ui.register.ServerceAgreenmentActivity;
import com.tornetra.aoying.storewood.weiget.RelativeButton;
import com.tornetra.aoying.storewood.weiget.TitleBar;

/**
 * 关于
 */

public class AboutActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {

    private RelativeButton serviceAgreementButton;  // 服务协议
    private RelativeButton versionButton;           // 版本更新
    private TitleBar titleBar;
    private boolean downloading = false;

    private VersionBean versionBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        // initViews runs after setContentView so findViewById can locate the rows in
        // activity_about.
        initViews();
        titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
    }

    private void initViews() {
        serviceAgreementButton = findViewById(R.id.activity_about_service_agreement_rbtn);
        serviceAgreementButton.setOnClickListener(this);
        versionButton = findViewById(R.id.activity_about_version_rbtn);
        versionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_about_service_agreement_rbtn:
                startActivity(ServerceAgreenmentActivity.class);
                break;
            case R.id.activity_about_version_rbtn:
                checkVersion(versionBean);
                break;
            default:
                break;
        }
    }

    public void checkVersion(VersionBean versionBeanResult) {

        String current_version = getCurrentVersion();

        // Both start at 1 so the loop condition holds on the first pass. If parsing throws before
        // a difference is found, they stay equal and the latest-version dialog is shown.
        int installedPart = 1;
        int remotePart = 1;
        try {
            // Compared part by part, a missing part counting as 0: 1.10 is newer than 1.9.9
            String[] currentParts = current_version.split("\\.");
            String[] remoteParts = versionBeanResult.getCurrent_version().split("\\.");
            // The loop stops at the first part that differs. Example: installed 1.2, remote 1.2.1:
            // parts 1=1 and 2=2 match, then the installed side runs out and counts as 0 against 1,
            // so installedPart 0 < remotePart 1 and the update dialog follows.
            for (int i = 0; i < Math.max(currentParts.length, remoteParts.length) && installedPart == remotePart; i++) {
                int currentPart = i < currentParts.length ? Integer.valueOf(currentParts[i]) : 0;
                remotePart = i < remoteParts.length ? Integer.valueOf(remoteParts[i]) : 0;
                installedPart = currentPart;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Equal versions, or an installed version ahead of the remote one, count as up to date.
        if (installedPart >= remotePart) {
            showLatestVersionDialog();
        } else {
            showUpdateDialog(versionBeanResult.getDown_load_url());
        }
    }

    private void showLatestVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.already_latest_version));
        // The empty listener is enough, because an AlertDialog button dismisses the dialog by
        // itself.
        builder.setNegativeButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }

    private void showUpdateDialog(final String apkUrl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.version_upgrade));
        builder.setMessage(getString(R.string.find_new_version));

        builder.setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The download is deferred to the Callback passed to the base class's permission
                // check. Its onDone fetches apkUrl and passes the remote version string to
                // ApkUpdater.
                checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Callback() {
                    @Override
                    public void onDone() {
                        ApkUpdater updater = new ApkUpdater(AboutActivity.this);
                        updater.downloadApk(apkUrl, versionBean.getCurrent_version());
                        ToastHelper.show(AboutActivity.this, getString(R.string.downloading_latest_version));
                    }
                });
            }
        });
        // A null listener still lets the cancel button dismiss the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * 返回当前版本号
     *
     * @return 返回当前app版本号
     */
    private String getCurrentVersion() {
        // If the package lookup fails, the single-space default is returned. It cannot be parsed
        // as a number, so checkVersion then falls through to the latest-version dialog.
        String versionName = " ";

        try {
            // Flag 0 asks for no extra package details; only versionName is used by the
            // comparison.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.e("TAG", "" + packageInfo.versionCode);
            Log.e("TAG", "" + packageInfo.versionName);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
