/*
 * Shows a fixed web page in an embedded WebView, with a title bar on top and a progress bar while
 * the page loads. onCreateView finds the views, and onActivityCreated configures them and starts
 * the load, so the fields are set before they are used. Back navigation first steps back through
 * the WebView's history and closes the host activity only when there is no history left. The
 * WebView is paused and resumed along with the fragment, and onDestroy detaches and destroys it.
 */
package com.tornetra.aoying.storewood.ui.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.BaseFragment;
import com.tornetra.aoying.storewood.weiget.TitleBar;

public class AboutFragment extends BaseFragment {

    private TitleBar titleBar;
    private WebView webView;
    private ContentLoadingProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitle("\u5173\u4e8e");
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {

            @Override
            public void onNavigationClick() {
                super.onNavigationClick();
                // The WebView's own history is used up before leaving, e.g. after following two
                // links, two presses go back and the third closes the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getHostActivity().finish();
                }
            }
        });

        // A plain WebViewClient makes links open inside this WebView rather than being handed to
        // an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                // Below 100 the bar is shown if hidden and set to that value, e.g. 40 shows it at
                // 40. At 100 the page is done and the bar is hidden.
                if (newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.show();
                    }
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.hide();
                }
            }
        });
        webView.loadUrl("http://dev.app.example:8001/vue/about.html");
    }

    /**
     * Applies the same back-or-close rule as the title bar's navigation click, made public so code
     * outside the fragment can use it.
     */
    public void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getHostActivity().finish();
        }
    }

    @Override
    public void onResume() {
        // The WebView resumes before the fragment's callback and pauses after it, so the two calls
        // mirror each other.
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
        // The WebView's children are removed and it is detached from its parent before destroy().
        // The field is then nulled so a second pass skips this block.
        if (webView != null) {
            webView.removeAllViews();
            final ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.hide();
        }
        super.onDestroy();
    }

    private void bindViews(View view) {
        webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.pb_progress);
        titleBar = view.findViewById(R.id.titlebar);
    }
}
