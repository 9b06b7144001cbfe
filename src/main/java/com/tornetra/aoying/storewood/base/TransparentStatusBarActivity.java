/*
 * FragmentActivity base that makes the status bar translucent on KitKat and later. It gives
 * subclasses shared helpers: toasts through one static Toast, a waiting dialog tracked by the
 * "waiting_dialog" tag, and a start-by-class shortcut. Resume and pause are forwarded to
 * JPushManager, onDestroy hands the Application to ResourceReleaser, and a back press also
 * dismisses the waiting dialog. onFirstResume is a hook run on the first onResume of each
 * instance.
 */
package com.tornetra.aoying.storewood.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.dialog.WaitingDialogFragment;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.util.ResourceReleaser;

public class TransparentStatusBarActivity extends FragmentActivity {

    private static Toast toast = null;
    private boolean hasResumed;
    private FragmentManager fragmentManager;
    private WaitingDialogFragment waitingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // After recreation, recovers the dialog the fragment manager restored, so
            // dismissWaitingDialog can still remove it.
            waitingDialog = (WaitingDialogFragment) fragmentManager.findFragmentByTag("waiting_dialog");
        }
    }

    public void showToast(@StringRes int id) {
        showToast(getText(id));
    }

    public void showToast(CharSequence toastText) {
        showToastWithDuration(toastText, Toast.LENGTH_SHORT);
    }

    public void showLongToast(@StringRes int id) {
        showLongToast(getText(id));
    }


    public void showLongToast(CharSequence toastText) {
        showToastWithDuration(toastText, Toast.LENGTH_LONG);
    }

    private void showToastWithDuration(CharSequence toastText, int duration) {
        if (!TextUtils.isEmpty(toastText)) {
            // The first call creates the shared toast with the application context. Later calls,
            // from any activity, reuse it with new text and duration.
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), toastText, duration);
            } else {
                toast.setText(toastText);
                toast.setDuration(duration);
            }
            toast.show();
        }
    }

    public void showWaitingDialog(@StringRes int msgId) {
        showWaitingDialog(getText(msgId));
    }

    public void showWaitingDialog(CharSequence subMessage) {
        waitingDialog = WaitingDialogFragment.newInstance(getText(R.string.waiting));
        waitingDialog.setSubMessage(subMessage);
        // commitAllowingStateLoss lets the dialog be added even after state has been saved.
        fragmentManager.beginTransaction().add(waitingDialog, "waiting_dialog").commitAllowingStateLoss();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            // Removes the dialog through a transaction. It does nothing if no dialog was ever
            // shown or recovered.
            fragmentManager.beginTransaction().remove(waitingDialog).commitAllowingStateLoss();
        }
    }

    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // hasResumed is per instance, so a recreated activity runs onFirstResume again.
        if (!hasResumed) {
            hasResumed = true;
            onFirstResume();
        }
        JPushManager.onResume(this);
    }

    protected void onFirstResume() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResourceReleaser.release(getApplication());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the dialog is removed even when that handling
        // finishes the activity.
        dismissWaitingDialog();
    }
}
