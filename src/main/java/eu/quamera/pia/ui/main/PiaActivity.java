/*
 * Runs the card payment screen: it reads the merchant, order and saved card from the launcher
 * input or from intent extras, then shows the saved-card CVC fragment or the new-card form
 * depending on the SDK's payment mode. Pressing pay builds a Card from the fragment's fields and
 * asks PaymentInteractor to register on a background thread. onRegistered then posts the card, and
 * onResult, back on the UI thread, either opens the 3-D Secure screen or finishes. The pending
 * card and the transaction wait in fields between these callbacks, so registration always comes
 * before the post.
 */
package eu.quamera.pia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import app.card.input.ManualEntryFragment;
import app.card.tokenized.cvc.TokenCardCvcFragment;
import app.payment.result.ParsingResultContract;
import app.payment.result.PaymentResult;
import app.payment.result.ProcessError;
import app.payment.result.RegistrationError;
import app.payment.sdk.ui.host.HostListener;
import app.ui.base.BaseActivity;
import app.ui.base.Presenter;
import app.ui.base.View;
import app.ui.card.process.PostCardDataCallback;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.card.CardProcess;
import eu.quamera.pia.card.CardProcessActivityLauncherInput;
import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.OrderInfo;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.data.model.TokenCardInfo;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.network.model.Card;
import eu.quamera.pia.network.model.PostCardDataResponse;
import eu.quamera.pia.ui.webview.ThreeDSecureActivity;
import eu.quamera.pia.utils.StringUtils;
import pia.sdk.internal.config.PaymentMode;
import sdk.internal.core.ui.interactor.PaymentInteractor;

/**
 * The card screen: the new-card form, or the saved card when the SDK pays with one. On pay it
 * registers the payment, posts the card to the terminal and ends with the terminal's answer,
 * through the 3-D Secure screen when the card needs it.
 */
public class PiaActivity extends BaseActivity implements HostListener, PaymentInteractor.Listener, PostCardDataCallback {

    public MerchantInfo merchantInfo;
    public OrderInfo orderInfo;
    public TokenCardInfo tokenCardInfo;
    /**
     * Set once registration returns a transaction ID, and handed on to the 3-D Secure screen.
     */
    public TransactionInfo transactionInfo;
    /**
     * Kept by pay so that onRegistered, which runs later on the registration's thread, can post
     * it.
     */
    public Card card;
    public PaymentInteractor interactor;
    public boolean formActive;

    /**
     * The card screen has no presenter of its own; its fragments have theirs.
     */
    public final Presenter presenter = new Presenter() {
        @Override
        public void attachView(View view) { }

        @Override
        public void detachView() { }

        @Override
        public void pause() { }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pia);
        // registrationResponse is the launcher input when there is one, and the cast expects the
        // card process launcher to have started this screen.
        if (registrationResponse != null) {
            CardProcess cardProcess = ((CardProcessActivityLauncherInput) registrationResponse).getCardProcess().getReference();
            merchantInfo = new MerchantInfo(cardProcess.getMerchantDetails().getMerchantID(), cardProcess.getMerchantDetails().isTest());
            orderInfo = cardProcess.getOrder();
            tokenCardInfo = cardProcess.getTokenCardInfo();
        } else {
            // Without a launcher input the same three values come from the intent's extras.
            Bundle extras = getIntent().getExtras();
            merchantInfo = extras.getParcelable(PiaSDK.BUNDLE_MERCHANT_INFO);
            orderInfo = extras.getParcelable(PiaSDK.BUNDLE_ORDER_INFO);
            tokenCardInfo = extras.getParcelable(PiaSDK.BUNDLE_TOKEN_CARD_INFO);
        }
        // Only merchant info is required: without it the screen fails at creation instead of at
        // the post, while a missing order or saved card stays null.
        if (merchantInfo == null) {
            throw new IllegalArgumentException(getString(R.string.pia_error_msg_missing_required_data_merchant));
        }
        // The interactor reports back to this activity through onRegistered.
        interactor = new PaymentInteractor();
        interactor.listener = this;

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (PiaSDK.getInstance().getPiaMode() == PaymentMode.PAY_WITH_TOKEN_CARD) {
                fragment = new TokenCardCvcFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("BUNDLE_TOKENIZED_CARD_INFO", tokenCardInfo);
                fragment.setArguments(arguments);
            } else {
                fragment = new ManualEntryFragment();
            }
            // commitNow makes the fragment findable at once, which onPayClicked and
            // onPaymentConfirmed rely on through findFragmentById.
            getSupportFragmentManager().beginTransaction().add(R.id.pia_fragment_container, fragment).commitNow();
        }
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onPayClicked() {
        // The cast expects the new-card form in the container, which onCreate places in every mode
        // except token-card payment.
        ManualEntryFragment form = (ManualEntryFragment) getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
        // In SAVE_CARD mode the card is stored whatever the switch shows.
        boolean storeCard = PiaSDK.getInstance().getPiaMode() == PaymentMode.SAVE_CARD || form.saveCardSwitch.isChecked();
        // Spaces and slashes are stripped from number and expiry, so '4111 1111 1111 1111' and
        // '12/25' become '4111111111111111' and '1225'; the CVC is sent as typed and there is no
        // token.
        pay(new Card(StringUtils.cleanPatternFromContent(form.getFieldText(R.id.card_number_et)),
                StringUtils.cleanPatternFromContent(form.getFieldText(R.id.expiry_date_et)),
                form.getFieldText(R.id.cvc_et), null), storeCard);
    }

    @Override
    public void onPaymentConfirmed() {
        // The cast expects the saved-card CVC fragment, which onCreate places only in token-card
        // mode.
        TokenCardCvcFragment saved = (TokenCardCvcFragment) getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
        // A saved card goes by token with its expiry and no number, with the CVC only when the
        // card info asks for one, and it is not stored again.
        pay(new Card(null, StringUtils.cleanPatternFromContent(tokenCardInfo.getExpiryDate()),
                tokenCardInfo.getCVCRequired() ? saved.getCvcText() : null, tokenCardInfo.getTokenId()), false);
    }

    /**
     * Keeps the card for the later post, shows progress, then starts registration; the card waits
     * in this.card until onRegistered.
     */
    public final void pay(Card card, boolean storeCard) {
        this.card = card;
        showProgress();
        interactor.register(storeCard, registrationResponse);
    }

    @Override
    public void onCardScreenShown(boolean expectsInput) { }

    @Override
    public void setFormActive(boolean active) {
        formActive = active;
    }

    @Override
    public OrderInfo getOrder() {
        return orderInfo;
    }

    /**
     * Called on the registration's thread: a failure must hop to the UI thread to finish, while
     * the post is enqueued straight from here.
     */
    @Override
    public void onRegistered(final TransactionInfo transactionInfo, final Parcelable error) {
        // A transaction without an ID fails the same way as no transaction at all.
        if (transactionInfo == null || transactionInfo.getTransactionId() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(new PaymentResult.Failure<>(registrationResponse, new RegistrationError.RegistrationResponse(error)),
                            new PiaResult(false, new PiaError(PiaErrorCode.TRANSACTION_INFO_NULL)));
                }
            });
            return;
        }
        this.transactionInfo = transactionInfo;
        interactor.postCard(merchantInfo, transactionInfo, card, this);
    }

    @Override
    public void onResult(final PostCardDataResponse response) {
        // The network callback may answer off the UI thread, so progress, navigation and finishing
        // are all posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (response.getStatus() == PostCardDataResponse.Status.THREEDSECURE) {
                    Intent threeDSecure = new Intent(PiaActivity.this, ThreeDSecureActivity.class);
                    // The 3-D Secure screen gets the page HTML, the transaction and the same
                    // launcher input, so it can build the final result this screen then returns.
                    threeDSecure.putExtra("bundle_html", response.getRedirectHtml());
                    threeDSecure.putExtra(PiaSDK.BUNDLE_TRANSACTION_INFO, transactionInfo);
                    threeDSecure.putExtra(ParsingResultContract.getKey(), registrationResponse);
                    startActivityForResult(threeDSecure, PiaSDK.PIA_SDK_REQUEST);
                } else if (response.getStatus() == PostCardDataResponse.Status.SUCCESS) {
                    finishWithResult(new PaymentResult.Success(registrationResponse), new PiaResult(true));
                } else {
                    finishWithResult(new PaymentResult.Failure<>(registrationResponse, new ProcessError.TerminalRequest(response.getTerminalRequestError())),
                            new PiaResult(false, response.getError()));
                }
            }
        });
    }

    /**
     * The 3-D Secure screen's outcome is the payment's.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored and the card screen stays open.
        if (requestCode == PiaSDK.PIA_SDK_REQUEST && data != null) {
            finishWithResult((PaymentResult) data.getSerializableExtra(ThreeDSecureActivity.IntentKey.PROCESS_RESULT_INTENT_KEY.name()),
                    (PiaResult) data.getParcelableExtra(ThreeDSecureActivity.IntentKey.PIA_RESULT_INTENT_KEY.name()));
        }
    }
}
