/*
 * Manages a stack of WebViews for a secure web screen. createWebView builds each one with
 * scripting and multiple windows enabled, hosts it in the view's web container and pushes it onto
 * webViews, whose last entry is the current page. removeCurrentWebView pops and destroys the top
 * entry, and updateNavigationButtons mirrors the current page's history on the back and forward
 * controls. The lifecycle methods attach and clear view and pause or resume timers through a
 * separate webView field, which setDesktopMode and release also use. Every call that reaches the
 * view is skipped while view is null.
 */
package eu.quamera.pia.ui.webview.base;

import sdk.internal.core.ui.webview.secure.SecureWebViewBaseActivity;
import sdk.internal.core.ui.webview.secure.SecureWebViewBasePresenter;
import sdk.internal.core.ui.webview.secure.SecureWebViewBaseView;
import sdk.internal.core.ui.webview.secure.SecureWebChromeClient;
import sdk.internal.core.ui.webview.secure.SecureWebViewClient;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;


import eu.quamera.pia.R;
import eu.quamera.pia.utils.FileLogger;
import eu.quamera.pia.utils.StringUtils;

import java.util.ArrayList;

public class SecureWebViewBasePresenterImpl implements SecureWebViewBasePresenter {

    /**
     * Distinct from the entries in webViews; timers, setDesktopMode and release act on this one.
     */
    public WebView webView;

    public boolean hasPendingLoad;
    public SecureWebViewBaseView view;
    public ArrayList<WebView> webViews;

    public static final String logTag = SecureWebViewBaseActivity.class.getSimpleName();

    public SecureWebViewBasePresenterImpl(SecureWebViewBaseView view) {
        this.webViews = new ArrayList<WebView>();
        this.view = view;
    }

    /**
     * Returns null and changes nothing when the view or its web container is absent. The new
     * WebView is pushed before updateNavigationButtons runs, so the buttons reflect the new page,
     * which starts with no history.
     */
    public static WebView createWebView(final SecureWebViewBasePresenterImpl presenter) {
        WebView currentWebView = null;
        if (presenter.view != null) {
            if (presenter.view.getWebContainer() != null) {
                currentWebView = new WebView((Context) presenter.view);
                final WebSettings settings = currentWebView.getSettings();
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                // With multiple windows on, page popups go to the chrome client's window-creation
                // callback instead of replacing the current page.
                settings.setSupportMultipleWindows(true);
                settings.setBuiltInZoomControls(true);

                // Exposes showHTML to page scripts as window.HTMLInterceptor.showHTML.
                currentWebView.addJavascriptInterface(presenter.new HTMLInterceptor(), "HTMLInterceptor");
                presenter.webViews.add(currentWebView);
                presenter.view.getWebContainer().addView(currentWebView);
                presenter.setNavigationIcon(R.drawable.pia_ic_dismiss);
                currentWebView.setWebChromeClient(new SecureWebChromeClient(presenter));
                currentWebView.setWebViewClient(new SecureWebViewClient(presenter));
                presenter.updateNavigationButtons();

            }
        }
        return currentWebView;
    }


    /**
     * Desktop mode replaces the first parenthesised part of the user agent: "Mozilla/5.0 (Linux;
     * Android 13) AppleWebKit" becomes "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit". It also
     * turns on wide viewport and overview mode, and leaves the agent unchanged if the swap throws.
     * Turning it off sets the agent to null, which WebSettings treats as the system default.
     * Requires webView to be set, and reloads so the change takes effect.
     */
    public void setDesktopMode(boolean isDesktop) {
        String newUserAgent = webView.getSettings().getUserAgentString();
        if (isDesktop) {
            try {
                String mobile = webView.getSettings().getUserAgentString();

                // the platform part in parentheses is replaced by a desktop one
                String platformPart = StringUtils.safeSubString(webView.getSettings().getUserAgentString(), mobile.indexOf("("), mobile.indexOf(")") + 1);

                newUserAgent = webView.getSettings().getUserAgentString().replace(platformPart, "(X11; Linux x86_64)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            newUserAgent = null;
        }
        webView.getSettings().setUserAgentString(newUserAgent);
        webView.getSettings().setUseWideViewPort(isDesktop);
        webView.getSettings().setLoadWithOverviewMode(isDesktop);
        webView.reload();
    }

    public void updateBackButton(boolean isEnabled) {
        if (view != null) {
            view.setBackEnabled(isEnabled);
        }
    }

    /**
     * Top of the stack, or null when no WebView has been created.
     */
    public WebView getCurrentWebView() {
        WebView currentWebView = null;

        int size = webViews.size();
        if (size > 0) {
            currentWebView = webViews.get(size - 1);
        }

        return currentWebView;
    }

    public void removeCurrentWebView() {
        if (view == null)
            return;

        int size = webViews.size();
        if (size > 0) {
            WebView currentWebView = webViews.get(size - 1);
            if (currentWebView != null) {
                // The top entry is taken off the container and destroyed before it leaves the
                // list.
                view.getWebContainer().removeView(currentWebView);
                currentWebView.destroy();
                webViews.remove(size - 1);
            }
        }

        // Once the stack is empty, the icon changes from dismiss to close.
        if (webViews.size() == 0) {
            setNavigationIcon(R.drawable.pia_ic_close);
        }
        updateNavigationButtons();
    }


    /**
     * Both buttons are disabled when there is no current WebView.
     */
    public void updateNavigationButtons() {
        boolean isEnabled = (getCurrentWebView() != null && getCurrentWebView().canGoBack());
        this.updateBackButton(isEnabled);
        isEnabled = (getCurrentWebView() != null && getCurrentWebView().canGoForward());
        if (view != null) {
            view.setForwardEnabled(isEnabled);
        }
    }

    @Override
    public void onResume(app.ui.base.View presenting) {
        FileLogger.log(logTag,"OnResume","--");
        // Reattaches the screen that onStop detached.
        this.view = (SecureWebViewBaseView) presenting;
        if(webView!=null){
            webView.resumeTimers();
            FileLogger.log(logTag,"OnResume","resume timers");
        }
    }

    @Override
    public void onStop() {
        // Until the next onResume, every call that reaches the view becomes a no-op.
        this.view = null;
        FileLogger.log(logTag,"onStop","--");
        if(webView!=null){
            webView.resumeTimers();
            FileLogger.log(logTag,"OnResume","resume timers");
        }
    }

    @Override
    public void onPause() {
        FileLogger.log(logTag,"onPause","--");
        if(webView!=null){
            // pauseTimers acts on all WebViews in the process, not only this one.
            webView.pauseTimers();
            FileLogger.log(logTag,"onPause","pause timers");
        }
    }

    /**
     * Destroys the web views once their screen is finishing; a screen that is only stopped keeps
     * its page.
     */
    public void release() {
        // The context cast assumes webView was built from an Activity.
        if (webView != null && ((Activity) webView.getContext()).isFinishing()) {
            for (WebView each : webViews) {
                each.destroy();
            }
            webViews.clear();
            webView = null;
        }
    }

    public void setNavigationIcon(int id) {
        if (view != null) {
            view.setNavigationIcon(id);
        }
    }

    public class HTMLInterceptor {
        @JavascriptInterface
        public void showHTML(String html) {
            FileLogger.log(logTag, "showHTML", "-------------------------------------------------------------------------------------------");
            FileLogger.log(logTag, "showHTML", "HTML loaded", html);
            FileLogger.log(logTag, "showHTML", "-------------------------------------------------------------------------------------------");
        }
    }
}
