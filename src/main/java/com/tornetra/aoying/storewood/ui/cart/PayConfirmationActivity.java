/*
 * Lets the user confirm an order's amount and pay it through Alipay or WeChat Pay. onCreate reads
 * the order number, amount, cabinet name and coupon id from the launching intent. Clicks on either
 * radio button or its row check one payment method and uncheck the other, and the pay button asks
 * the server for payment parameters for the checked method. For Alipay, those parameters go to the
 * SDK's PayTask on an IO thread and the result code is handled back on the main thread. For
 * WeChat, they go to WeChatHelper.sendPayRequest, and onNewIntent passes later intents to
 * WeChatHelper.handleIntent. A success on either path saves a flag in AppPrefs, opens
 * GoodsActivity and finishes this screen, and onDestroy cancels pending subscriptions.
 */
package com.tornetra.aoying.storewood.ui.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import com.alipay.sdk.app.PayTask;
import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.AliPay;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.WechatPay;
import com.tornetra.aoying.storewood.request.AliPayApi;
import com.tornetra.aoying.storewood.request.WechatPayApi;
import com.tornetra.aoying.storewood.ui.my.goods.GoodsActivity;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.util.WeChatHelper;
import com.tornetra.aoying.storewood.weiget.RelativeButton;
import com.tornetra.aoying.storewood.weiget.TitleBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

public class PayConfirmationActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private TextView moneyText;
    private TextView cabinetText;

    private RelativeButton alipayButton;
    private RadioButton alipayRadio;

    private RelativeButton wechatButton;
    private RadioButton wechatRadio;

    private TextView payText;

    /**
     * Copied from the intent extras in onCreate. orderNo must be non-empty for either payment
     * request to be sent, and money is sent as its string form.
     */
    private String orderNo;
    private double money;
    private String cabinetName;
    /**
     * Both server requests assign to orderSubscription, so it holds only the most recent one.
     * alipaySubscription holds the PayTask call, and onDestroy cancels both.
     */
    private Subscription orderSubscription;
    private Subscription alipaySubscription;
    private String couponId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirmation);
        moneyText = findViewById(R.id.activity_pay_confirmation_money_tv);
        cabinetText = findViewById(R.id.activity_pay_confirmation_cabinet_tv);
        payText = findViewById(R.id.activity_pay_confirmation_pay_tv);

        alipayButton = findViewById(R.id.activity_pay_confirmation_alipay_rbtn);
        alipayRadio = findViewById(R.id.activity_pay_confirmation_alipay_radio_btn);

        wechatButton = findViewById(R.id.activity_pay_confirmation_wechat_rbtn);
        wechatRadio = findViewById(R.id.activity_pay_confirmation_wechat_radio_btn);

        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.confirmation_pay);
        titleBar.setNavEnable(true);

        cabinetName = getIntent().getStringExtra("name");
        // Defaults to 0 when the extra is absent, and is shown through the amount_format string.
        money = getIntent().getDoubleExtra("money", 0);
        orderNo = getIntent().getStringExtra("OrderNo");
        couponId = getIntent().getStringExtra("couponId");

        moneyText.setText(String.format(getString(R.string.amount_format), money));
        cabinetText.setText(cabinetName);

        // Navigation simply finishes the activity; any request still running is cancelled later by
        // onDestroy.
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {

            @Override
            public void onNavigationClick() {
                finish();
            }
        });

        // The pay text, both rows and both radio buttons all route to onClick, which manages the
        // radio pair's checked state by hand.
        payText.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        alipayRadio.setOnClickListener(this);
        wechatRadio.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each radio button and its row set the same checked pair, so one method ends up checked
        // and the other unchecked. Ids that are not listed fall to default and do nothing.
        switch (v.getId()) {
            default:
                break;
            case R.id.activity_pay_confirmation_alipay_radio_btn: {
                alipayRadio.setChecked(true);
                wechatRadio.setChecked(false);
                break;
            }
            case R.id.activity_pay_confirmation_wechat_radio_btn: {
                alipayRadio.setChecked(false);
                wechatRadio.setChecked(true);
                break;
            }
            case R.id.activity_pay_confirmation_alipay_rbtn: {
                alipayRadio.setChecked(true);
                wechatRadio.setChecked(false);
                break;
            }
            case R.id.activity_pay_confirmation_wechat_rbtn: {
                alipayRadio.setChecked(false);
                wechatRadio.setChecked(true);
                break;
            }
            case R.id.activity_pay_confirmation_pay_tv: {
                // WeChat is tested first. If neither radio button is checked, nothing is
                // requested. WeChat also needs its app installed, otherwise a toast is shown and
                // no request is made.
                if (wechatRadio.isChecked()) {
                    if (!WeChatHelper.isWeChatInstalled(this)) {
                        showToast(R.string.wechat_not_installed);
                        return;
                    }
                    requestWechatPay();
                } else if (alipayRadio.isChecked()) {
                    requestAliPay();
                }
                break;
            }
        }
    }

    private void requestWechatPay() {

        // With a null or empty orderNo nothing happens, and no waiting dialog is shown.
        if (!TextUtils.isEmpty(orderNo)) {
            showWaitingDialog(null);
            // money is turned into text by concatenation, e.g. 12.0 is sent as "12.0" and 12.5 as
            // "12.5".
            orderSubscription = WechatPayApi.wechatPay(money + "", orderNo, couponId + "")
                    .subscribe(new Subscriber() {

                        // Nothing to do here; the waiting dialog is dismissed in onNext or in
                        // onError.
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissWaitingDialog();
                            showToast(R.string.network_error);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw Subscriber receives an Object, so the item is cast to Base
                            // and passed to the typed handler below.
                            handleResponse((Base) o);
                        }

                        public void handleResponse(Base<WechatPay> response) {
                            dismissWaitingDialog();
                            // ResponseUtils decides whether the server reported success. On
                            // failure the server's message is shown as a toast; on success the
                            // WeChat pay detail inside the data goes to launchWechatPay.
                            if (!ResponseUtils.handleResponse(response)) {
                                showToast(response.getMessage());
                            } else {
                                launchWechatPay(response.getData().getWeixinPayDetail());
                            }
                        }
                    });
        }
    }

    private void requestAliPay() {
        if (!TextUtils.isEmpty(orderNo)) {
            showWaitingDialog(null);
            // Same flow as requestWechatPay, but through the Alipay endpoint. On success the
            // Alipay parameter string is passed to startAliPay.
            orderSubscription = AliPayApi.aliPayUser(money + "", orderNo + "", couponId + "").subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            dismissWaitingDialog();
                            showToast(R.string.network_error);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((Base) o);
                        }

                        public void handleResponse(Base<AliPay> response) {
                            dismissWaitingDialog();
                            if (!ResponseUtils.handleResponse(response)) {
                                showToast(response.getMessage());
                            } else {
                                startAliPay(response.getData().getAliPayDetail());
                            }
                        }
                    });
        }
    }

    private void startAliPay(String paramsString) {
        // The PayTask and the parameter string travel together in one array so the map step can
        // unpack them on an IO thread. payV2 blocks until the Alipay flow ends, so it must stay
        // off the main thread, and observeOn delivers the result map back on the main thread for
        // toasts and navigation.
        alipaySubscription = Observable.just(new Object[] { new PayTask(this), paramsString })
                .subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<Object[], Map<String, String>>() {

                    @Override
                    public Map<String, String> call(final Object[] param) {
                        return ((PayTask) param[0]).payV2((String) param[1], true);
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from payV2 or the map step arrive here on the main thread and
                        // show a generic error. The waiting dialog was already dismissed before
                        // this call started.
                        e.printStackTrace();
                        showToast(R.string.unknown_error);
                    }

                    @Override
                    public void onNext(Object o) {
                        handlePayResult((Map) o);
                    }

                    public void handlePayResult(final Map<String, String> response) {
                        // The result map is wrapped so its status string can be parsed to an int
                        // and switched on. Codes that are not listed reach the empty default and
                        // show nothing.
                        final AlipayResultStatus status = new AlipayResultStatus(response);
                        // Alipay result status codes
                        switch (Integer.valueOf(status.getResultStatus())) {
                            default: {

                            }
                            break;
                            // 9000 is the only code treated as success. Like the WeChat success
                            // path in onNewIntent, it saves the flag, opens GoodsActivity and
                            // finishes this screen, so going back from GoodsActivity does not
                            // return here.
                            case 9000: {
                                showLongToast(R.string.pay_success);
                                AppPrefs.saveNoPay(true);
                                Intent intent = new Intent(PayConfirmationActivity.this,
                                        GoodsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            break;
                            // The remaining codes only show a toast. The screen stays open with
                            // the pay button still active.
                            case 8000: {
                                showToast(R.string.order_handling);
                            }
                            break;
                            case 4000: {
                                showToast(R.string.order_pay_failed);
                            }
                            break;
                            case 5000: {
                                showToast(R.string.re_request);
                            }
                            break;
                            case 6001: {
                                showToast(R.string.user_cancel);
                            }
                            break;
                            case 6002: {
                                showToast(R.string.network_error);
                            }
                            break;
                            case 6004: {
                                showToast(R.string.order_result_unkown);
                            }
                            break;
                        }
                    }
                });
    }

    /**
     * Forwards the server's prepay fields to WeChatHelper, together with this activity's fully
     * qualified class name and false as the last flag.
     */
    private void launchWechatPay(WechatPay.WeixinPayDetailBean wechatPay) {
        WeChatHelper.sendPayRequest(getApplicationContext(), wechatPay.getPartnerid(), wechatPay.getPrepayid(), wechatPay
                .getPackageX(), wechatPay.getNoncestr(), wechatPay.getTimestamp(), wechatPay.getSign(), this.getClass
                ().getName(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions that are still active are cancelled so their callbacks do not run after
        // the activity is gone; ones already finished or cancelled are skipped.
        if (orderSubscription != null && !orderSubscription.isUnsubscribed()) {
            orderSubscription.unsubscribe();
        }
        if (alipaySubscription != null && !alipaySubscription.isUnsubscribed()) {
            alipaySubscription.unsubscribe();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Only two outcomes act: success repeats the Alipay 9000 path, and error shows a generic
        // toast. Unsupported, denied, send-failed, banned and cancelled outcomes are ignored,
        // which leaves the screen as it was.
        WeChatHelper.handleIntent(this, intent, new WeChatHelper.WeChatCallback() {

            @Override
            public void onUnsupported() {
            }

            @Override
            public void onAuthDenied() {
            }

            @Override
            public void onError() {
                showToast(R.string.unknown_error);
            }

            @Override
            public void onSuccess(final BaseResp resp) {
                AppPrefs.saveNoPay(true);
                Intent intent = new Intent(PayConfirmationActivity.this, GoodsActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSendFailed() {
            }

            @Override
            public void onBanned() {
            }

            @Override
            public void onCancelled() {
            }
        });
    }
}
