/*
 * Opens a full-screen camera scanner and returns the first non-empty decoded text to its caller.
 * onCreate sets the layout, makes the title bar's navigation button finish the activity, and
 * registers this class as the decode delegate. onStart starts the camera and recognition, onStop
 * stops the camera, and onDestroy releases the scan view. Each decode vibrates and shows the text
 * in a toast, and the outcome depends on whether the text is empty.
 */
package com.tornetra.aoying.storewood.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

public class ScanActivity extends TransparentStatusBarCompatActivity implements QRCodeView.Delegate {

    private ZXingView scanView;
    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        bindViews();
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        // The delegate is set before onStart begins recognition, so every decode reaches
        // onScanQRCodeSuccess.
        scanView.setDelegate(this);
    }

    private void bindViews() {
        scanView = findViewById(R.id.zxingview);
        titleBar = findViewById(R.id.titlebar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        scanView.startCamera();// 打开摄像头预览
        // Recognition starts only after the camera preview has been started.
        scanView.startSpot();// 开始识别
    }

    @Override
    protected void onStop() {
        super.onStop();
        scanView.stopCamera();// 关闭摄像头预览
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanView.onDestroy();// 销毁二维码扫描控件
    }

    /**
     * 震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        onScanResult(result);
    }

    private void onScanResult(String result) {
/**
 * 震动提示
 */
        vibrate();

        Toast.makeText(ScanActivity.this,
                result, Toast.LENGTH_SHORT).show();

        // A non-empty result such as "ABC" is returned with result code 100 under "result", and
        // the activity closes; an empty result restarts recognition and keeps the activity open.
        if (!TextUtils.isEmpty(result)) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(100, intent);
            finish();
        } else {
            scanView.startSpot();// 继续识别
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera error only shows a toast, and the activity stays open.
        showLongToast("\u6253\u5f00\u76f8\u673a\u51fa\u9519");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
