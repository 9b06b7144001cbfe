/*
 * Shows the shop's user page in a WebView, passing the session token as a query parameter, and
 * exposes two JavaScript bridges. Through them the page can share a referral link to WeChat
 * friends or Moments through JShare, or open FindWebViewActivity. Share listeners report their
 * outcome as a String posted to messageHandler, which shows a Toast and closes progressDialog if
 * it is showing. A local broadcast receiver is registered in onCreate and unregistered in
 * onDestroy. onCreateView binds the views, onActivityCreated configures and loads the WebView, and
 * onDestroy detaches and destroys it.
 */
package com.tornetra.aoying.storewood.ui.discovery;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.tornetra.aoying.storewood.FindWebViewActivity;
import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.BaseFragment;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.util.StringUtils;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.HashMap;

public class DiscoveryFragment extends BaseFragment {
    // The phone of the user logged in at the time of sharing is appended
    public static String shareUrl =
            "http://www.shop.example/src/present.html?phone=";
    //分享文本
    public static String shareText = "我要的，我现在就要";
    //分享标题
    public static String shareTitle = " 您的好友送您1张5折优惠卷快去使用吧！";
    //分享的图片地址
    public static String shareImageUrl =
            "http://images.example/share_icon.jpg";

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced in between.
     */
    private MessageReceiver messageReceiver;
    private WebView webView;
    private ContentLoadingProgressBar progressBar;
    private TitleBar titleBar;
    private ProgressDialog progressDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Share callbacks therefore post here instead of showing a Toast from whatever thread they run
     * on.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every sender in this class puts a String in obj, so the cast holds only as long as
            // new senders do the same.
            String text = (String) msg.obj;
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            // progressDialog is dismissed only when it exists and is visible, so a message with no
            // dialog open just shows the Toast.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // JShare is initialised before any bridge call can reach JShareInterface.share.
        initShare();
        registerMessageReceiver();
    }

    private void initShare() {
        //极光分享初始化
        JShareInterface.init((getAppContext()));
    }


    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // The filter matches this single action, and onReceive checks the same string again.
        filter.addAction("com.tornetra.aoying.storewood.MESSAGE_RECEIVED_ACTION");
        // Through LocalBroadcastManager, only broadcasts sent with the same manager inside this
        // process reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, filter);
    }


    private void showMessage(String message) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        // Binding must happen here, because onActivityCreated uses titleBar, webView and
        // progressBar right away.
        initViews(view);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.setTitle("发现");
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                super.onNavigationClick();

                // The navigation button only steps back in page history; with no history it does
                // nothing, unlike goBackOrFinish.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        WebSettings settings = webView.getSettings();
        // JavaScript is required for the page to call the bridges registered below.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown if hidden and updated, so 40 shows it at 40; reaching
                // 100 hides it.
                if (newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.show();
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.hide();
                }
            }
        });


        // The token is appended as-is to the query string, so the page receives exactly what
        // UserSession returns.
        String token = UserSession.getToken();
        webView.loadUrl("https://www.shop.example/shopUser/index.html?token=" + token);

        // The page calls these objects as webViewObj.androidShare() and as
        // webViewObjMoment.androidShareMoments() or webViewObjMoment.order().
        webView.addJavascriptInterface(new ShareBridge(), "webViewObj");

        webView.addJavascriptInterface(new MomentsShareBridge(), "webViewObjMoment");

    }

    /**
     * If the page has history it goes back one step; otherwise the whole host activity is closed.
     */
    public void goBackOrFinish() {
        //获取webview是否有上个页面可以返回
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            //直接关闭这个activity
            getHostActivity().finish();
        }
    }

    @Override
    public void onResume() {
        // The WebView resumes its timers and media alongside the fragment, and onPause pauses them
        // after super.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy, and the field is nulled so a
        // second pass skips this block.
        if (webView != null) {
            webView.removeAllViews();
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        // The bar is hidden if a load was still in progress at teardown.
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.hide();
        }
        // This balances the registration in onCreate, so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    private void initViews(View view) {
        webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.pb_progress);
        progressBar = view.findViewById(R.id.progress_bar);
        titleBar = view.findViewById(R.id.titlebar);

    }

    //分享到微信好友
    class ShareBridge {

        @JavascriptInterface
        public void androidShare() {
            final ShareParams shareParams = new ShareParams();
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            shareParams.setTitle(shareTitle);
            shareParams.setText(shareText);
            shareParams.setUrl(shareUrl + UserSession.getSavedPhone());
            shareParams.setImageUrl(shareImageUrl);
            // Wechat.Name targets a chat with a friend; the listener turns each of the three
            // outcomes into one Toast message.
            JShareInterface.share(Wechat.Name, shareParams, new PlatActionListener() {
                @Override
                public void onComplete(Platform platform, int action, final HashMap<String, Object> data) {
                    if (messageHandler != null) {
                        Message message = messageHandler.obtainMessage();
                        message.obj = getString(R.string.share_success);
                        messageHandler.sendMessage(message);
                    }
                }

                @Override
                public void onError(Platform platform, int action, int errorCode, final Throwable error) {
                    if (messageHandler != null) {
                        Message message = messageHandler.obtainMessage();
                        // A null error gives just the share_fail text plus "---" and the code, for
                        // example "---7" for code 7.
                        message.obj = getString(R.string.share_fail) + (error != null ? error.getMessage() : "") + "---" + errorCode;
                        messageHandler.sendMessage(message);
                    }
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    if (messageHandler != null) {
                        Message message = messageHandler.obtainMessage();
                        message.obj = getString(R.string.share_cancel);
                        messageHandler.sendMessage(message);
                    }
                }
            });
        }


    }

    //分享到微信朋友圈
    class MomentsShareBridge {
        /**
         * 立即订购
         */
        @JavascriptInterface
        public void order() {
            // Opens FindWebViewActivity without extras, started from this fragment so it stacks
            // over the host activity.
            Intent intent = new Intent(getActivity(), FindWebViewActivity.class);
            startActivity(intent);

        }

        @JavascriptInterface
        public void androidShareMoments() {

            // These are the same parameters as ShareBridge.androidShare; only the target platform
            // below differs.
            final ShareParams shareParams = new ShareParams();
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            shareParams.setTitle(shareTitle);
            shareParams.setText(shareText);
            shareParams.setUrl(shareUrl + UserSession.getSavedPhone());
            shareParams.setImageUrl(shareImageUrl);
            // WechatMoments.Name posts to Moments instead of a single chat, and the outcome
            // handling is identical.
            JShareInterface.share(WechatMoments.Name, shareParams, new PlatActionListener() {

                @Override
                public void onComplete(Platform platform, int action, final HashMap<String, Object> data) {
                    if (messageHandler != null) {
                        Message message = messageHandler.obtainMessage();
                        message.obj = getString(R.string.share_success);
                        messageHandler.sendMessage(message);
                    }
                }

                @Override
                public void onError(Platform platform, int action, int errorCode, final Throwable error) {
                    if (messageHandler != null) {
                        Message message = messageHandler.obtainMessage();
                        message.obj = getString(R.string.share_fail) + (error != null ? error.getMessage() : "") + "---" + errorCode;
                        messageHandler.sendMessage(message);
                    }
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    if (messageHandler != null) {
                        Message message = messageHandler.obtainMessage();
                        message.obj = getString(R.string.share_cancel);
                        messageHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Builds a text from the broadcast's message and extras extras and passes it to showMessage.
     * For message "hi" with no extras, the text is "message : hi\n"; a non-empty extras adds a
     * second "extras : …" line. Any exception during this is caught and ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is rechecked so that other intents delivered to this receiver are
                // ignored.
                if ("com.tornetra.aoying.storewood.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                    String message = intent.getStringExtra("message");
                    String extras = intent.getStringExtra("extras");
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + message + "\n");
                    if (!StringUtils.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    showMessage(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }
}
