/*
 * Extends the transparent-status-bar base with SDK setup, view binding, soft-keyboard padding and
 * runtime permission checks. onCreate initializes JShareInterface and JPushInterface and binds
 * ButterKnife. On KitKat and later it watches global layout and pads the content view's bottom by
 * the part of the screen hidden below the visible frame. checkAndRequestPermissions stores its
 * callback in a public field and requests only the missing permissions with request code 1. If
 * none are missing, it calls the callback at once.
 */
package com.tornetra.aoying.storewood.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatformConfig;
import cn.jpush.android.api.JPushInterface;

import com.tornetra.aoying.storewood.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class TransparentStatusBarCompatActivity extends TransparentStatusBarActivity {
    protected Activity currentActivity;
    public Callback permissionCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JShareInterface.setDebugMode(true);
        PlatformConfig config = new PlatformConfig().setWechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        JShareInterface.init(this, config);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            final View contentView = findViewById(android.R.id.content);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);
                    Context context = decorView.getContext();
                    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                    // Screen height minus the visible frame's bottom is the covered part. For
                    // example, a 1920 px screen with a visible bottom at 1100 gives 820 px of
                    // padding, and the result is 0 when nothing covers the screen.
                    int heightDifference = screenHeight - r.bottom;
                    // Add the padding to the content the screen can still be used eventhough the softkeyboard is being shown.
                    if (heightDifference != 0) {
                        // Padding changes only when the value differs, so the layout pass that
                        // setPadding triggers does not redo the same update over and over.
                        if (contentView.getPaddingBottom() != heightDifference) {
                            contentView.setPadding(0, 0, 0, heightDifference);
                        }
                    }
                    else {
                        if (contentView.getPaddingBottom() != 0) {
                            // Any other padding on the content view is set to 0 in both branches.
                            contentView.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            });
        }
    }

    public void checkAndRequestPermissions(String[] permissions, Callback callback) {
        permissionCallback = callback;
        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }
        if (!needPermissions.isEmpty()) {
            // The callback is kept in permissionCallback because this class does not handle the
            // permission result itself.
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), 1);
        } else if (callback != null) {
            // With nothing missing, the callback runs synchronously here; a null callback is
            // skipped.
            callback.onDone();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so it is non-null only between onResume and onPause.
        currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivity = null;
    }
}
