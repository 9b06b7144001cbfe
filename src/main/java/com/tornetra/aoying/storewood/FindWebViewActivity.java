/*
 * Hosts a web page in a WebView and turns payment requests made by that page's JavaScript into
 * native Alipay or WeChat Pay payments. The page calls getPay on the bridge object, which posts an
 * amount and a remark to the server. A successful reply either hands a signed order to
 * WeChatHelper or runs the Alipay PayTask on an IO thread. Outcomes arrive through the Alipay
 * result map, onNewIntent or an EventBus PayResultEvent, and lead to showTicketPage on success or
 * cancelOrder on cancellation. onCreate sets up every view before the buttons or page can be used,
 * and onDestroy releases the EventBus registration, the WebView and both stored subscriptions.
 */
package com.tornetra.aoying.storewood;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

import com.alipay.sdk.app.PayTask;
import com.tornetra.aoying.storewood.request.AliPayRemarkApi;
import com.tornetra.aoying.storewood.request.CancelPayApi;
import com.tornetra.aoying.storewood.request.WechatPayRemarkApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.PayResultEvent;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.entity.AliPay;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.WechatPay;
import com.tornetra.aoying.storewood.entity.cencelPay;
import com.tornetra.aoying.storewood.ui.cart.AlipayResultStatus;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.util.WeChatHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindWebViewActivity extends TransparentStatusBarCompatActivity {
    /**
     * Owned by this activity: found in the layout in onCreate, then detached, destroyed and set to
     * null in onDestroy.
     */
    private WebView webView;
    private ImageView rotateButton;
    /**
     * Loaded once in onCreate and reused for every refresh; startRotateAnimation and
     * resetRotateButton reset it before use, so each spin starts from the beginning.
     */
    private Animation rotateAnimation;
    private ImageView homeButton;
    private ContentLoadingProgressBar progressBar;
    private ImageView backButton;
    /**
     * Holds the latest server call started here, which is the WeChat or Alipay order request or
     * the cancel request; each new call overwrites the field, and onDestroy unsubscribes the one
     * held at that time.
     */
    private Subscription loadSubscription;
    /**
     * Holds the Alipay SDK pipeline started by startAlipayPay; onDestroy unsubscribes it so its
     * result is not delivered after the activity is gone.
     */
    private Subscription paySubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_find_pay_discovery);
        webView = findViewById(R.id.web_view);
        rotateButton = findViewById(R.id.rotate_iv);
        homeButton = findViewById(R.id.home_iv);
        progressBar = findViewById(R.id.pb_progress);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.backIv);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.wb_rotate);
        initWebView();
        initListeners();
        // 注册eventbus
        EventBus.getDefault().register(this);
    }

    /**
     * Wires the three toolbar buttons: back walks the web history, refresh reloads and spins, and
     * home closes the activity.
     */
    private void initListeners() {

        // 设置返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        // 设置刷新按钮点击事件
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spin started next is stopped by resetRotateButton once onProgressChanged
                // reports 100, so the icon keeps turning for as long as the reload takes.
                reloadWebView();
                startRotateAnimation();
            }
        });

        // 主页按钮的点击事件
        homeButton.setOnClickListener(new View.OnClickListener() {
            // Unlike the back button, this closes the activity even when the WebView still has
            // history.
            @Override
            public void onClick(View v) {
                // 回到首页
                finish();

            }
        });
    }

    /**
     * Configures the WebView, loads the page with the session token and then exposes JsBridge to
     * the page's scripts.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // Without JavaScript the page could not call the webViewObjMoment bridge, so no payment
        // could be started from it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser, which also builds the history that goBackOrFinish walks.
        webView.setWebViewClient(new WebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. Below 100 the bar is shown if hidden and set to the
                // value, so 35 shows 35. At 100 the bar is hidden and the refresh spin stops.
                if (newProgress < 100) {
                    // show() is called only while the bar is GONE, so repeated progress events do
                    // not restart it.
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.show();
                    }
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.hide();
                    // 加载完毕，复位旋转按钮状态
                    resetRotateButton();
                }

            }
        });

        // The token is appended as the token query parameter by plain concatenation, so a null
        // token becomes the text null in the URL.
        String token = UserSession.getToken();
        String findFragmentUrl = "https://www.webshop.example/my-project/dist/#/home" + "?token=" + token;
        webView.loadUrl(findFragmentUrl);

        // Makes a JsBridge instance visible to the page's JavaScript as the global object
        // webViewObjMoment.
        webView.addJavascriptInterface(new JsBridge(), "webViewObjMoment");
    }

    class JsBridge {
        @JavascriptInterface
        public void getPay(String payType, String value, String remark) {
            // A null or empty payType is ignored. Otherwise the match is case-sensitive, so only
            // weChat and Alipay start a payment and any other value does nothing.
            if (!TextUtils.isEmpty(payType)) {
                if (payType.equals("weChat")) {
                    // value 支付金额
                    // remark 附言
                    requestWechatPay("" + value, remark);

                } else if

                        (payType.equals("Alipay")) {
                    // Prefixing with an empty string turns a null value into the text null instead
                    // of passing null on.
                    requestAliPay("" + value, remark);
                }
            }
        }
    }


    /**
     * Asks the server to create a WeChat Pay order for the amount and remark. The reply goes
     * through handleResult and, on success, its WeixinPayDetailBean goes to startWechatPay. The
     * payment outcome is handled later in onNewIntent or WXCallBack, not here.
     */
    private void requestWechatPay(String value, String remark) {

        loadSubscription = WechatPayRemarkApi.weChatPayWithRemark(value + "", remark + "")
                .subscribe(new Subscriber<Base<WechatPay>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures end up here and show a generic
                        // network-error toast; failures reported by the server are handled in
                        // handleResult instead.
                        showToast("网络异常");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Base<WechatPay> wechatPayBase) {
                        handleResult(wechatPayBase);
                    }

                    /**
                     * 处理微信支付结果
                     *
                     * @param wechatPayBase
                     */
                    private void handleResult(Base<WechatPay> wechatPayBase) {
                        // ResponseUtils.handleResponse decides success; when it returns false, the
                        // server's message is shown and no payment is started.
                        if (!ResponseUtils.handleResponse(wechatPayBase)) {
                            // 失败
                            showToast(wechatPayBase.getMessage());
                        } else {
                            WechatPay.WeixinPayDetailBean weixinPayDetail = wechatPayBase.getData()
                                    .getWeixinPayDetail();
                            // 调起微信支付
                            startWechatPay(weixinPayDetail);
                        }
                    }
                });
    }

    /**
     * Same flow as requestWechatPay, but for Alipay. AliPayRemarkApi runs the request on an IO
     * thread and delivers the reply here on the main thread. The aliPayDetail string from a
     * successful reply goes to startAlipayPay.
     */
    private void requestAliPay(String value, String remark) {
        loadSubscription = AliPayRemarkApi.aliPayWithRemark(value + "", remark + "")
                .subscribe(new Subscriber<Base<AliPay>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("网络异常");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Base<AliPay> aliPayBase) {
                        handleResult(aliPayBase);
                    }

                    /**
                     * 处理请求支付宝结果
                     *
                     * @param aliPayBase
                     */
                    private void handleResult(Base<AliPay> aliPayBase) {
                        if (!ResponseUtils.handleResponse(aliPayBase)) {
                            // 失败
                            showToast(aliPayBase.getMessage());
                        } else {
                            String aliPayDetail = aliPayBase.getData().getAliPayDetail();
                            // 调起支付宝支付
                            startAlipayPay(aliPayDetail);
                        }
                    }
                });
    }

    /**
     * 处理返回键
     */
    public void goBackOrFinish() {
        // Shared by the back button and the system back key. Web history is used up first, and the
        // activity closes only when the WebView has no page left to go back to.
        if (webView.canGoBack()) {
            // webview后退
            webView.goBack();
        } else {
            // 结束当前页面
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * 使用支付宝支付
     *
     * @param aliPayDetail
     */
    private void startAlipayPay(final String aliPayDetail) {
        // 通知支付宝支付
        paySubscription = Observable.just(new Object[]{new PayTask(FindWebViewActivity.this), aliPayDetail}).subscribeOn(Schedulers.io())
                .map(new Func1<Object[], Map<String, String>>() {
                    // Runs on an IO thread because of subscribeOn(Schedulers.io()). payV2 is a
                    // blocking SDK call, so it is kept off the main thread. The PayTask was
                    // created earlier on the calling thread, when the array was built for just().
                    @Override
                    public Map<String, String> call(Object[] objects) {
                        // Slot 0 holds the PayTask and slot 1 holds the order string, matching the
                        // array passed to just(); both casts rely on that order.
                        PayTask payTask = (PayTask) objects[0];
                        String aliPayDetail = (String) objects[1];
                        return payTask.payV2(aliPayDetail, true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // SDK errors are only printed, and the user sees no message.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Map<String, String> resultMap) {
                        handlePayResult(resultMap);
                    }

                    /**
                     * 处理支付结果
                     *
                     * @param resultMap
                     */
                    private void handlePayResult(Map<String, String> resultMap) {
                        // The SDK's result map is wrapped in AlipayResultStatus and its status
                        // string is parsed as an int. A status that is not a decimal integer makes
                        // Integer.valueOf throw before the switch is reached.
                        AlipayResultStatus payResultStatus = new AlipayResultStatus(resultMap);
                        int resultStatus = Integer.valueOf(payResultStatus.getResultStatus());
                        // Success loads the ticket page and user cancellation calls cancelOrder.
                        // The other listed codes only show a toast, and any unlisted code is
                        // ignored.
                        switch (resultStatus) {
                            case 8000: // 订单支付正在处理中
                                showToast(R.string.order_handling);
                                break;
                            case 9000: // 订单支付成功
                                showTicketPage();
                                break;
                            case 4000: // 订单支付失败
                                showToast(R.string.order_pay_failed);
                                break;
                            case 5000: // 重复请求
                                showToast(R.string.re_request);
                                break;
                            case 6001: // 用户中途取消
                                cancelOrder();
                                break;
                            case 6002: // 网络连接出错
                                showToast(R.string.network_error);
                                break;
                            case 6004: // 支付结果未知(有可能已经支付成功)
                                showToast(R.string.order_result_unkown);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 使用微信支付
     *
     * @param weixinPayDetailBean
     */
    private void startWechatPay(WechatPay.WeixinPayDetailBean weixinPayDetailBean) {
        // Passes the server-signed fields of the bean unchanged to WeChatHelper.sendPayRequest,
        // along with the application context and this class's name. This activity reacts to
        // payment outcomes in onNewIntent and WXCallBack.
        WeChatHelper.sendPayRequest(getApplicationContext(), weixinPayDetailBean.getPartnerid(),
                weixinPayDetailBean.getPrepayid(), weixinPayDetailBean.getPackageX(),
                weixinPayDetailBean.getNoncestr(), weixinPayDetailBean.getTimestamp(), weixinPayDetailBean.getSign(), getClass().getName(), true);
    }

    @Override
    public void onResume() {
        // Lets the WebView resume and pause its own processing together with the activity.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Unregisters from EventBus first, so no PayResultEvent reaches a destroyed page. The WebView
     * is removed from its parent before destroy(), since Android expects destroy() to be called on
     * a detached WebView, and then the field is cleared. Both subscriptions are unsubscribed so
     * that pending network or SDK results are not delivered afterwards.
     */
    @Override
    public void onDestroy() {
        // 取消注册eventbus
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.removeAllViews();

            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.destroy();
            webView = null;
        }
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.hide();
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (paySubscription != null && !paySubscription.isUnsubscribed()) {
            paySubscription.unsubscribe();
        }
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeChatHelper.handleIntent(this, intent, new WeChatHelper.WeChatCallback() {
            @Override
            public void onUnsupported() {

            }

            @Override
            public void onSendFailed() {

            }

            @Override
            public void onError() {
                showToast(R.string.unknown_error);
            }

            @Override
            public void onBanned() {

            }

            @Override
            public void onAuthDenied() {

            }

            @Override
            public void onSuccess(BaseResp resp) {
                showTicketPage();
            }

            @Override
            public void onCancelled() {
                showToast(R.string.user_cancel);
            }
        });

    }

    /**
     * 显示支付成功页面
     */
    public void showTicketPage() {
        // Steps back one history entry and then loads the ticket page with the current session
        // token. Called after Alipay success, a WeChat onSuccess callback or an ERR_OK event.
        webView.goBack(); // 返回上一个页面
        String url = "https://www.webshop.example/my-project/dist/#/ticket" + "?token=" + UserSession.getToken();
        webView.loadUrl(url);
    }

    /**
     * Tells the user at once that the payment was cancelled, then posts an empty form through
     * CancelPayApi, so nothing naming the order is sent from here. A successful reply is silent,
     * and the call replaces loadSubscription.
     */
    public void cancelOrder() {
        showToast(R.string.user_cancel);
        loadSubscription = CancelPayApi.updatePayOrderNo().subscribe(new Subscriber<Base<cencelPay>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast("网络异常");
                e.printStackTrace();
            }

            @Override
            public void onNext(Base<cencelPay> cencelPayBase) {
                handleResult(cencelPayBase);
            }

            /**
             * 处理取消支付请求结果
             * @param cencelPayBase
             */
            private void handleResult(Base<cencelPay> cencelPayBase) {
                if (!ResponseUtils.handleResponse(cencelPayBase)) {
                    // 失败
                    showToast(cencelPayBase.getMessage());
                }
            }
        });
    }

    /**
     * EventBus delivers PayResultEvent on the main thread, so the WebView can be used directly.
     * Only events of type 1 are handled: ERR_OK loads the ticket page and ERR_USER_CANCEL calls
     * cancelOrder. Other codes, and a null event, do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void WXCallBack(PayResultEvent resultEvent) {
        if (resultEvent != null) {
            int type = resultEvent.getType();
            if (type == 1) { // 用户是支付发来的的事件
                int code = resultEvent.getCode();
                switch (code) {
                    case BaseResp.ErrCode.ERR_OK: // 成功
                        showTicketPage();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL: // 取消支付
                        cancelOrder();
                        break;
                }
            }
        }
    }

    /**
     * webview重新加载网页
     */
    public void reloadWebView() {
        // Reloads the current page; the refresh spin started alongside it is stopped by
        // onProgressChanged at 100.
        webView.reload();
    }

    /**
     * 复位旋转按钮状态
     */
    public void resetRotateButton() {
        // 复位
        rotateAnimation.reset();
        // 清除动画
        rotateButton.clearAnimation();
        // 恢复背景
        rotateButton.setBackgroundResource(R.mipmap.rotate);
    }

    /**
     * 开启刷新按钮动画
     */
    public void startRotateAnimation() {
        // 复位
        rotateAnimation.reset();
        // 清除动画
        rotateButton.clearAnimation();
        // 刷新背景
        rotateButton.setBackgroundResource(R.mipmap.rotate);
        // 开启动画
        rotateButton.startAnimation(rotateAnimation);
    }
}
