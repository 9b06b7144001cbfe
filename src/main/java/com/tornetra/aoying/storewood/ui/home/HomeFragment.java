/*
 * Shows a server-supplied QR code and an ad image on the home screen, opens the scanner, and
 * reports each scanned item in a popup. onCreate registers the fragment with EventBus and with a
 * local broadcast receiver. onCreateView and onViewCreated bind the views, onActivityCreated
 * starts the first QR load, and every onResume reloads the ad. loadQrCode lets only one request
 * run at a time, and the reply's tcode selects one outcome: a toast, the unpaid-order state kept
 * in AppPrefs, or a newly drawn code. The unpaid and scan popups share the single popupWindow
 * field with the back-key handler and the pay event.
 */
package com.tornetra.aoying.storewood.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.jiguang.share.android.api.JShareInterface;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.BaseFragment;
import com.tornetra.aoying.storewood.entity.Advise;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.QrCode;
import com.tornetra.aoying.storewood.event.GoToPayEvent;
import com.tornetra.aoying.storewood.event.UnPayEvent;
import com.tornetra.aoying.storewood.request.AdviseApi;
import com.tornetra.aoying.storewood.request.QrCodeApi;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.ImageLoader;
import com.tornetra.aoying.storewood.util.QrCodeGenerator;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.util.StringUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; it is set true in onResume and false in onPause.
     */
    public static boolean resumed = false;
    private ImageView adImage;
    private ImageView qrCodeImage;
    private TextView clickRefreshText;
    private PopupWindow popupWindow;
    /**
     * True while a QR request is outstanding. It is cleared on error, on any reply, and in
     * onDestroyView, so a later call can start a new request.
     */
    private boolean requesting;
    private MessageReceiver messageReceiver;
    private Subscription qrCodeSubscription;
    private Subscription adSubscription;
    /**
     * Overwritten on every loadQrCode call, even one that starts no request, so an in-flight
     * request's error toast follows the latest caller.
     */
    private boolean manualRefresh;
    private TextView scanText;
    private View overlayView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this fragment for its whole
        // lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
        initShare();
        registerMessageReceiver();
    }

    private void initShare() {
        JShareInterface.init(getAppContext());
    }

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.tornetra.aoying.storewood.MESSAGE_RECEIVED_ACTION");
        // Only intents sent through the same LocalBroadcastManager with this action reach the
        // receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception while reading the extras is swallowed, so the receiver never throws.
            try {
                if ("com.tornetra.aoying.storewood.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                    String messge = intent.getStringExtra("message");
                    String extras = intent.getStringExtra("extras");
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    // The message line is always added (a null message becomes "null"), but the
                    // extras line is added only when extras is non-empty; for example, message
                    // "hi" without extras gives "message : hi\n".
                    if (!StringUtils.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    logMessage(showMsg.toString());
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void logMessage(String msg) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run here, before onActivityCreated, because loadQrCode reads overlayView and
        // scanText.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clickRefreshText = view.findViewById(R.id.fragment_home_click_refresh_tv);
        qrCodeImage = view.findViewById(R.id.fragment_home_qr_code_iv);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A tap passes true, so its failure shows a toast; the automatic first load passes false
        // and fails silently.
        clickRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQrCode(true);
            }
        });
        loadQrCode(false);
    }

    /**
     * 加载二维码
     *
     */
    private void loadQrCode(boolean refresh) {
        // The overlay and scan text are shown and refresh is re-enabled on every call, even when a
        // request is already running; only the 201 branch hides them again.
        overlayView.setVisibility(View.VISIBLE);
        scanText.setVisibility(View.VISIBLE);
        clickRefreshText.setEnabled(true);

        manualRefresh = refresh;
        // While a request is in flight, a call only resets the views and manualRefresh and does
        // not send a second request.
        if (!requesting) {
            requesting = true;
            qrCodeSubscription = QrCodeApi.getQrCode("")
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing requesting here lets the next tap retry after a failure.
                            if (manualRefresh) showToastRes(R.string.update_failed);
                            e.printStackTrace();
                            requesting = false;
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw Subscriber delivers Object, so the reply is cast unchecked
                            // to Base<QrCode>.
                            onQrCodeResult((Base<QrCode>) o);
                        }

                        public void onQrCodeResult(Base<QrCode> qrCodeBase) {
                            // Cleared before any check, so a rejected reply also allows the next
                            // request.
                            requesting = false;
                            // When handleResponse returns false, the server message is shown and
                            // neither the views nor the AppPrefs flag change.
                            if (!ResponseUtils.handleResponse(qrCodeBase)) {
                                showToast(qrCodeBase.getMessage());
                                return;
                            }
                            QrCode qrCode = qrCodeBase.getData();
                            String tcode = qrCode.getTcode();

                            // tcode is compared as a string; "1000" only shows a toast and leaves
                            // the views and the no-pay flag as they were.
                            if (tcode.equals("1000")) {
                                showLongToast("\u672a\u767b\u5f55\u6216\u4ee5\u8fc7\u671f");
                            } else if (tcode.equals("201")){
                                // "201" hides the overlay and scan text and disables the refresh
                                // tap until the next loadQrCode call re-enables it.
                                overlayView.setVisibility(View.GONE);
                                scanText.setVisibility(View.GONE);
                                clickRefreshText.setEnabled(false);
                                // A 201 reply sets the flag and every other non-1000 reply, except
                                // a 200 without a code, clears it. The popup therefore appears on
                                // the first 201 after a code; later 201 replies change only the
                                // refresh text.
                                if (!AppPrefs.isNoPay()) {
                                    showLongToast("\u6709\u672a\u652f\u4ed8\u8ba2\u5355");
                                    showUnPayPopup();
                                } else {
                                    clickRefreshText.setText("\u60a8\u6709\u4e00\u4e2a\u672a\u652f\u4ed8\u8ba2\u5355");
                                }
                                // The flag is written after the check above, so that check always
                                // sees the value left by the previous reply.
                                AppPrefs.setNoPay(true);
                            } else {
                                // Any tcode other than "1000" or "201" lands here, but only "200"
                                // draws a code.
                                if (tcode.equals("200")) {
                                    String code = qrCode.getCode();
                                    // An empty code keeps whatever image qrCodeImage already
                                    // shows.
                                    if (TextUtils.isEmpty(code)) {
                                        return;
                                    }
                                    // The code is encoded at size 400 with the decoded code_logo
                                    // bitmap; a null result falls back to the placeholder image.
                                    Bitmap qrCodeBitmap = QrCodeGenerator
                                            .generateQrCode(code, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.code_logo), 0);
                                    if (qrCodeBitmap != null) {
                                        qrCodeImage.setImageBitmap(qrCodeBitmap);
                                    } else {
                                        qrCodeImage.setImageResource(R.mipmap.zhanweitu1);
                                    }
                                }

                                AppPrefs.setNoPay(false);
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
        // The ad reloads on each resume; adSubscription keeps only the latest subscription, which
        // onDestroy releases.
        loadAdvise();
        // The root view is made focusable and given focus so its key listener receives key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the release of the back key is consumed, and only while popupWindow is
                // showing; every other key returns false and is handled as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        return true;
                    }
                }
                return false;

            }
        });
    }

    /**
     * Errors are ignored. An unsuccessful Advise shows its message, and a successful one loads
     * advise.getData() into adImage.
     */
    private void loadAdvise() {
        adSubscription = AdviseApi.fetchAdvise()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onAdviseResult((Advise) o);
                    }

                    public void onAdviseResult(Advise advise) {
                        if (!advise.isSuccess()) {
                            showLongToast(advise.getMessage());
                            return;
                        }
                        ImageLoader.loadImage(getContext(), adImage, advise.getData());
                    }
                });
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToPayEvent(GoToPayEvent event) {
        // Dismisses whichever popup popupWindow currently refers to; the pay button in the unpaid
        // popup posts this same event.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unPayEvent(UnPayEvent event) {
    }

    /**
     * 显示未完成订单提示框
     */
    private void showUnPayPopup() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null, false);
        // Each call creates a new window and overwrites popupWindow. The back-key check and
        // onGoToPayEvent then see only this latest popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The constructor makes the window focusable, but it is then turned off on the window and
        // its content, so the popup does not take key focus and the fragment's back-key listener
        // can block Back while it shows.
        popupWindow.setFocusable(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        Button button = view.findViewById(R.id.go_to_pay);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new GoToPayEvent());
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        if (!popupWindow.isShowing()) {
            // qrCodeImage serves only as the anchor for the window, which is placed at the bottom
            // with no offset.
            popupWindow.showAtLocation(qrCodeImage, Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        super.onDestroy();
        if (adSubscription != null && !adSubscription.isUnsubscribed()) {
            adSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // The QR subscription ends with the view, and requesting is reset so the next view's first
        // load is not blocked by a request that will never report back.
        if (qrCodeSubscription != null && !qrCodeSubscription.isUnsubscribed()) {
            qrCodeSubscription.unsubscribe();
        }
        requesting = false;
        super.onDestroyView();
    }

    private void bindViews(View view) {
        overlayView = view.findViewById(R.id.view);
        scanText = view.findViewById(R.id.scan_tv);
        adImage = view.findViewById(R.id.image_iv);
        // The scan button is routed to this fragment's onClick.
        view.findViewById(R.id.fragment_home_scan_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_home_scan_btn:
                // Request code 1 is never checked on return; onActivityResult looks only at the
                // result code.
                startActivityForResult(new Intent(getContext(), ScanActivity.class), 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the code ScanActivity sets for a non-empty scan, and its text is stored under the
        // "result" extra.
        if (resultCode == 100) {
            String result = data.getStringExtra("result");
            showScanSuccessPopup(result);
        }
    }

    /**
     * 扫描成功提示
     */
    private void showScanSuccessPopup(String productName) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_scan, null, false);
        // Overwrites popupWindow just as the unpaid popup does, so the back-key check and
        // onGoToPayEvent then refer to this scan popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Unlike the unpaid popup, this window and its content stay focusable.
        popupWindow.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        TextView nameTv = view.findViewById(R.id.name_tv);
        // The scanned text is shown followed by a fixed suffix.
        nameTv.setText(productName + "\u5df2\u6210\u529f\u52a0\u5165\u8d2d\u7269\u8f66");

        Button button = view.findViewById(R.id.sure_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button only closes the popup.
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(qrCodeImage, Gravity.CENTER, 0, 0);
        } else {
            popupWindow.dismiss();
        }
    }
}
