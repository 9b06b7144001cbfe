/*
 * Fragment base on top of LazyFragment. It keeps the host FragmentActivity captured in onAttach
 * and uses it as the context for toasts, drawables, activity starts and the waiting dialog.
 * onActivityCreated sets up JShareInterface and stores the fragment manager. After recreation it
 * looks up the previous waiting dialog by its "waiting_dialog" tag, so dismissWaitingDialog can
 * still reach it. Toasts go through one static Toast shared by all instances. onFirstResume is an
 * empty hook that subclasses override to run work once.
 */
package com.tornetra.aoying.storewood.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatformConfig;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.dialog.WaitingDialogFragment;
import com.tornetra.aoying.storewood.base.fragment.LazyFragment;

public class BaseFragment extends LazyFragment {

    /**
     * Static and shared by every instance, so each call updates and reshows the same Toast. It is
     * built from the application context, so it holds no fragment's activity.
     */
    private static Toast toast = null;
    private FragmentActivity activity;
    private WaitingDialogFragment waitingDialog;
    private boolean hasResumed;
    private boolean isLoadSuppressed;
    private FragmentManager fragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity. getContext
        // returns this field, so it is null before attach.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onFirstResume runs only once, on the first resume that finds isLoadSuppressed false.
        if (!hasResumed && !isLoadSuppressed) {
            hasResumed = true;
            onFirstResume();
        }
    }

    protected void onFirstResume() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        JShareInterface.setDebugMode(true);
        PlatformConfig config = new PlatformConfig().setWechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        JShareInterface.init(getContext(), config);
        JShareInterface.setDebugMode(true);
        JShareInterface.init(getContext());
        // showWaitingDialog uses this manager, so calling it before this line throws
        // NullPointerException.
        fragmentManager = getFragmentManager();
        if (savedInstanceState != null) {
            // Picks up the dialog the framework restored under the same tag, so it can still be
            // dismissed after recreation; the result is null if none was showing.
            waitingDialog = (WaitingDialogFragment) fragmentManager.findFragmentByTag("waiting_dialog");
        }
    }


    protected Drawable getDrawableCompat(@DrawableRes int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    protected void startActivity(Class<?> cls) {
        Intent intent = new Intent(getContext(), cls);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public android.content.Context getAppContext() {
        return activity.getApplicationContext();
    }

    protected void showToastRes(@StringRes int id) {
        showToast(getContext().getText(id));
    }

    protected void showToast(CharSequence toastText) {
        showToastWithDuration(toastText, Toast.LENGTH_SHORT);
    }

    protected void showLongToast(CharSequence toastText) {
        showToastWithDuration(toastText, Toast.LENGTH_LONG);
    }

    private void showToastWithDuration(CharSequence toastText, int duration) {
        // Null or empty text shows nothing. The first call creates the toast; later calls reuse it
        // with new text and duration.
        if (!TextUtils.isEmpty(toastText)) {
            if (!TextUtils.isEmpty(toastText)) {
                if (toast == null) {
                    toast = Toast.makeText(getAppContext(), toastText, duration);
                } else {
                    toast.setText(toastText);
                    toast.setDuration(duration);
                }
                toast.show();
            }
        }
    }

    protected void showWaitingDialog(CharSequence subMessage) {
        // Each call creates a new dialog and overwrites the field, so only the latest one is
        // tracked for dismissal.
        waitingDialog = WaitingDialogFragment.newInstance(getContext().getText(R.string.waiting));
        waitingDialog.setSubMessage(subMessage);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(waitingDialog, "waiting_dialog");
        // A state-loss commit lets the dialog be added even after onSaveInstanceState has run.
        transaction.commitAllowingStateLoss();
    }

    protected void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismissAllowingStateLoss();
        }
    }

    protected boolean isWaitingDialogShowing() {
        return waitingDialog != null;
    }
}
