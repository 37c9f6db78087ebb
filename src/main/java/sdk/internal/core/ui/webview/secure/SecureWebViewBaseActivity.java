/*
 * Sets up the secure web view screen in onCreate: it can block screenshots, binds the toolbar, web
 * container, navigation buttons and progress bar, reads the redirect and cancel URLs, then creates
 * the presenter and its first web view. The back and forward buttons and loadUrl all act on the
 * presenter's current web view rather than the webView field. getPresenter maps the base screen
 * lifecycle onto the web view presenter. Subclasses supply the remaining outcome callbacks and may
 * turn off secure mode.
 */
package sdk.internal.core.ui.webview.secure;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.webkit.WebView;

import app.ui.base.BaseActivity;
import app.ui.base.Presenter;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.cardio.ui.CustomToolbar;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.ui.themes.PiaTheme;
import eu.quamera.pia.ui.webview.base.SecureWebViewBasePresenterImpl;

/**
 * The screen of the 3-D Secure, PayPal and Paytrail pages: a toolbar whose left action cancels,
 * the web views, back and forward buttons and a progress bar. The transaction's redirect and
 * cancel URLs, from the intent's BUNDLE_TRANSACTION_INFO or set by the subclass, end it.
 */
public abstract class SecureWebViewBaseActivity extends BaseActivity implements SecureWebViewBaseView {

    public WebView webView;
    public SecureWebViewBasePresenter webViewPresenter;
    public String redirectUrl;
    public String cancelRedirectUrl;
    public CustomToolbar toolbar;
    public ViewGroup webContainer;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSecureMode()) {
            // FLAG_SECURE is added before the content view is set; it stops screenshots and screen
            // recording of the window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_secure_webview);
        toolbar = findViewById(R.id.pia_toolbar);
        webContainer = findViewById(R.id.pia_web_container);
        backButton = findViewById(R.id.pia_web_back);
        forwardButton = findViewById(R.id.pia_web_forward);
        progressBar = findViewById(R.id.pia_web_progress);
        findViewById(R.id.pia_web_navigation).setBackgroundColor(PiaTheme.getUiTheme(this).getWebViewNavigationBarColor());
        toolbar.setTitle(getTitle());
        // An empty ImageView as left view; setNavigationIcon later casts toolbar.mLeftView to
        // ImageView, so this must stay an ImageView.
        toolbar.setLeftView(new ImageView(this));
        toolbar.addCallback(new CustomToolbar.ToolbarCallback() {
            @Override
            public void onLeftAction() {
                onPaymentCancelled();
            }
        });

        TransactionInfo transactionInfo = getIntent().getParcelableExtra(PiaSDK.BUNDLE_TRANSACTION_INFO);
        // Without transaction info both URLs stay null unless a subclass sets them, and
        // SecureWebViewClient then matches no redirect or cancel URL.
        if (transactionInfo != null) {
            redirectUrl = transactionInfo.getRedirectUrl();
            cancelRedirectUrl = transactionInfo.getCancelRedirectUrl();
        }

        final SecureWebViewBasePresenterImpl presenter = new SecureWebViewBasePresenterImpl(this);
        webViewPresenter = presenter;
        // The presenter has to exist first because createWebView takes it; the resulting web view
        // is kept both on the presenter and in webView.
        webView = presenter.webView = SecureWebViewBasePresenterImpl.createWebView(presenter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getCurrentWebView().goBack();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getCurrentWebView().goForward();
            }
        });
    }

    /**
     * Loads a page in the current web view.
     */
    public void loadUrl(String url, boolean showProgress) {
        // The bar shown here is hidden again by SecureWebViewClient.onPageFinished.
        setProgress(showProgress);
        ((SecureWebViewBasePresenterImpl) webViewPresenter).getCurrentWebView().loadUrl(url);
    }

    public void setProgress(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether screenshots of the screen are blocked.
     */
    public boolean isSecureMode() {
        // This is the default for every subclass; overriding it with false leaves FLAG_SECURE off
        // in onCreate.
        return true;
    }

    @Override
    public void onPageLoaded(String url) {
    }

    @Override
    public ViewGroup getWebContainer() {
        return webContainer;
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
    }

    @Override
    public void setForwardEnabled(boolean enabled) {
        forwardButton.setEnabled(enabled);
    }

    @Override
    public void setNavigationIcon(int drawableId) {
        ((ImageView) toolbar.mLeftView).setImageResource(drawableId);
    }

    /**
     * The web view presenter follows the screen: resumed with it, paused and stopped with it.
     */
    @Override
    public Presenter getPresenter() {
        // A new adapter on each call: attachView resumes the web view presenter with the given
        // view, detachView stops it, and pause pauses it.
        return new Presenter() {
            @Override
            public void attachView(app.ui.base.View view) {
                webViewPresenter.onResume(view);
            }

            @Override
            public void detachView() {
                webViewPresenter.onStop();
            }

            @Override
            public void pause() {
                webViewPresenter.onPause();
            }
        };
    }
}
