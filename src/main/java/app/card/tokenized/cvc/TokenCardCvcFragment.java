/*
 * Shows a saved card with its brand logo, masked number and expiry status, may ask for its CVC,
 * and drives payment confirmation through the host activity. onCreate builds the presenter, and
 * onCreateView loads the card data before binding views. bindViews wires up validation, the expiry
 * display and the pay button. Payment goes through requireDeviceAuth, which may open the device
 * credential screen or offer lock-screen settings in a dialog. Flags set there are read in
 * onActivityResult and onResume, which finish the payment or enable pay again. The presenter and
 * this view call each other: the presenter drives field styling and the pay button through the
 * view methods here.
 */
package app.card.tokenized.cvc;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.R;
import eu.quamera.pia.data.model.TokenCardInfo;
import eu.quamera.pia.ui.custom.PiaButton;
import eu.quamera.pia.ui.custom.PiaTextView;
import eu.quamera.pia.ui.themes.PiaTheme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ui.base.BaseFragment;
import app.ui.base.Presenter;
import app.payment.sdk.ui.brand.CardBrand;
import app.payment.sdk.ui.host.HostListener;
import pia.sdk.internal.config.CardConfig;
import app.payment.sdk.util.input.CvcInputListener;
import app.payment.sdk.util.input.CvcTextWatcher;

public class TokenCardCvcFragment extends BaseFragment implements CvcView {

    /**
     * Card being shown. loadCardInfo sets it, and most later steps read it assuming it is
     * non-null.
     */
    public TokenCardInfo cardInfo;

    /**
     * Set in onAttach only when the activity implements HostListener. bindViews, onResume and
     * requireDeviceAuth dereference it.
     */
    public HostListener host;
    public EditText cvcEditText;
    public PiaButton payButton;
    public LinearLayout cvcLayout;
    public LinearLayout backgroundLayout;

    /**
     * Created in onCreate. Code here casts it to CvcPresenterImpl to reach its fields and
     * setButtonEnabled.
     */
    public CvcPresenter presenter;

    public PiaTextView maskedCardText, expiryText, expiryLabel, cvcInfoText;

    /**
     * Outcome of the device credential screen, written in onActivityResult and read in onResume.
     */
    public boolean lockVerified = false;
    /**
     * True between launching the credential screen and the next onResume that handles its result.
     */
    public boolean awaitingAuthResult = false;
    /**
     * Set when the user leaves for lock-screen settings. onResume clears it and enables pay if the
     * keyguard is now secure.
     */
    public boolean keyguardPending = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which casts this presenter and reaches this fragment
        // through presenter.view.
        presenter = new CvcPresenterImpl(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity() instanceof HostListener){
            host = (HostListener)getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pia_fragment_tokenized_card, container, false);
        CvcPresenterImpl cvcPresenter = (CvcPresenterImpl) presenter;
        // Order matters: loadCardInfo sets cardInfo and the validator length, which bindViews and
        // notifyCardScreenShown then read.
        cvcPresenter.view.loadCardInfo(savedInstanceState);
        cvcPresenter.view.bindViews(rootView);
        cvcPresenter.view.notifyCardScreenShown();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Theme colours are applied again on every resume, not only at bind time.
        backgroundLayout.setBackgroundColor(PiaTheme.getUiTheme(getActivity()).getBackgroundColor());

        cvcLayout.setBackgroundColor(PiaTheme.getUiTheme(getActivity()).getBackgroundColor());

        maskedCardText.setTextColor(Color.WHITE);
        expiryText.setTextColor(Color.WHITE);
        expiryLabel.setTextColor(Color.WHITE);
        cvcInfoText.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());

        // Expects the field's background to be a GradientDrawable; it is recoloured in place and
        // set back.
        GradientDrawable cvcEtDrawable = (GradientDrawable)cvcEditText.getBackground();
        cvcEtDrawable.setColor(PiaTheme.getUiTheme(getActivity()).getTextFieldBackgroundColor());
        cvcEditText.setTextColor(PiaTheme.getUiTheme(getActivity()).getTextFieldTextColor());
        cvcEditText.setHintTextColor(PiaTheme.getUiTheme(getActivity()).getTextFieldHintColor());
        cvcEditText.setBackground(cvcEtDrawable);

        payButton.setTextColor(PiaTheme.getUiTheme(getActivity()).getButtonTextColor());
        Drawable payBtnDrawable = payButton.getBackground();
        // SRC_IN keeps the shape and alpha of the button background and replaces its colour with
        // the theme button colour.
        payBtnDrawable.setColorFilter(PiaTheme.getUiTheme(getContext()).getButtonBackgroundColor(), PorterDuff.Mode.SRC_IN);
        payButton.setBackground(payBtnDrawable);

        // Handles the return from the credential screen opened by requireDeviceAuth. A confirmed
        // result enables pay and tells the host to pay. Any other result keeps pay disabled and
        // shows a dialog about the failed verification.
        if(cardInfo.isSystemAuthRequired() && awaitingAuthResult) {
            // Returning from keyguard activity
            awaitingAuthResult = false;
            if(lockVerified) {
                ((CvcPresenterImpl) presenter).setButtonEnabled(payButton, true);
                host.onPaymentConfirmed();
            } else {
                ((CvcPresenterImpl) presenter).setButtonEnabled(payButton, false);
                // The null argument leaves out a second dialog action, and the callback given does
                // nothing.
                showDialog(getString(R.string.pia_sec_verification_not_complete),
                        getString(R.string.pia_failed_attempt_lock_screen),
                        getString(R.string.pia_alert_ok_action),
                        null,
                        new NoOpActionListener());
            }

        } else if (keyguardPending) {
            // It's coming back from the settings app
            // Keyguard may have been enabled while the fragment was paused
            keyguardPending = false;
            // Pay is enabled only if the lock screen is now secure. Otherwise the button stays
            // disabled, as LockScreenListener left it.
            KeyguardManager keyguardManager = (KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                ((CvcPresenterImpl) presenter).setButtonEnabled(payButton, true);
            }
        }
    }

    @Override
    public void loadCardInfo(Bundle savedInstanceState) {
        // Saved state wins over the fragment arguments, so a recreated fragment uses the card that
        // onSaveInstanceState stored under the same key.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if(args != null){
            cardInfo = args.getParcelable("BUNDLE_TOKENIZED_CARD_INFO");
            CvcPresenterImpl cvcPresenter = (CvcPresenterImpl) presenter;
            cvcPresenter.cardInfo = cardInfo;
            if (cardInfo != null) {
                CardBrand cardBrand = CardBrand.fromSchemeId(cardInfo.getSchemeId());
                // The validator's expected CVC length follows the card brand derived from the
                // scheme id.
                cvcPresenter.validator.cvcLength = cardBrand.cvcLength;
            }
        }

        // View creation fails fast when neither bundle exists or the chosen bundle holds no card.
        if(cardInfo == null){
            throw new IllegalArgumentException(getString(R.string.pia_error_msg_missing_tokenized_card_param));
        }
    }

    @Override
    public void bindViews(View rootView) {
        cvcInfoText = rootView.findViewById(R.id.cvc_information_tv);
        cvcLayout = rootView.findViewById(R.id.sec_code_layout);
        cvcEditText = rootView.findViewById(R.id.token_cvc_et);
        backgroundLayout = rootView.findViewById(R.id.background_ll);
        payButton = rootView.findViewById(R.id.pay_button);

        ((CvcPresenterImpl) presenter).setButtonEnabled(payButton, false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each margin comes from the shared interface configuration and falls back to 0 px when
        // unset.
        int leftMargin = PiaInterfaceConfiguration.getInstance().getActionButtonLeftMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonLeftMargin() : 0;
        int rightMargin = PiaInterfaceConfiguration.getInstance().getActionButtonRightMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonRightMargin() : 0;
        int bottomMargin = PiaInterfaceConfiguration.getInstance().getActionButtonBottomMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonBottomMargin() : 0;
        lp.setMargins(leftMargin, 0, rightMargin, bottomMargin);
        payButton.setLayoutParams(lp);

        cvcLayout.getBackground().setTint(PiaTheme.getUiTheme(getActivity()).getTokenCardCVCLayoutBackgroundColor());
        expiryLabel = rootView.findViewById(R.id.label_expires);
        ImageView schemeLogo = rootView.findViewById(R.id.scheme_logo_img);
        expiryText = rootView.findViewById(R.id.expiry_date_tv);
        maskedCardText = rootView.findViewById(R.id.masked_card_tv);
        ImageView expiredIcon = rootView.findViewById(R.id.expired_error_icon);

        // The brand from the scheme id supplies the logo here and, further down, the CVC length,
        // hint and security code name.
        CardBrand cardBrand = CardBrand.fromSchemeId(cardInfo.getSchemeId());
        schemeLogo.setImageResource(cardBrand.logoRes);
        maskedCardText.setText(cardInfo.getDisplayTokenCard());

        cvcEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME search or done, or a hardware Enter key-down, shows the validation state the
                // presenter stored on the last text change. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    CvcPresenterImpl cvcPresenter = (CvcPresenterImpl) presenter;
                    cvcPresenter.view.showCvcValidation(cvcPresenter.valid);
                    return true;
                }
                return false;
            }
        });

        // Needs host to be set, because the amount and currency come from its order.
        payButton.setText(String.format(
                getString(R.string.pia_pay_btn_amount_and_currency),
                host.getOrder().getAmount(),
                host.getOrder().getCurrency()));

        // The default stays EXPIRED when there is no expiry date, which leaves pay disabled.
        ExpiryState expiryState = ExpiryState.EXPIRED;
        CvcPresenterImpl cvcPresenter = (CvcPresenterImpl) presenter;
        if (cvcPresenter.cardInfo != null && cvcPresenter.cardInfo.getExpiryDate() != null) {
            String pattern = "MM/yy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            try {
                // Parsing MM/yy gives the first day of that month at midnight. The cutoff then
                // moves to the month's last day at hour 23, with minutes and seconds still 0.
                Date date = simpleDateFormat.parse(cvcPresenter.cardInfo.getExpiryDate());
                Calendar expiryCutoff = Calendar.getInstance();
                expiryCutoff.setTime(date);
                expiryCutoff.set(Calendar.DAY_OF_MONTH, expiryCutoff.getActualMaximum(Calendar.DAY_OF_MONTH));
                expiryCutoff.set(Calendar.HOUR_OF_DAY, expiryCutoff.getActualMaximum(Calendar.HOUR_OF_DAY));
                Calendar current = Calendar.getInstance();
                // Fractional days until the cutoff. A cutoff 46 days and 23 hours ahead gives
                // about 46.96, so EXPIRES_SOON. Exactly 60 is still EXPIRES_SOON, anything above
                // 60 is VALID, and 0 or less is EXPIRED.
                double diffDays = (expiryCutoff.getTimeInMillis() - current.getTimeInMillis()) / (1000.0 * 60 * 60 * 24);
                if (diffDays <= 0) {
                    expiryState = ExpiryState.EXPIRED;
                } else if (diffDays <= 60) {
                    expiryState = ExpiryState.EXPIRES_SOON;
                } else {
                    expiryState = ExpiryState.VALID;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // An expiry that cannot be parsed counts as expired.
                expiryState = ExpiryState.EXPIRED;
            }
        }
        // Constraints are copied from the current layout so that only the label's anchors change
        // for a valid card.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone((ConstraintLayout) rootView.findViewById(R.id.contentPanel));
        switch (expiryState) {
            case EXPIRED:
                expiryLabel.setText(getString(R.string.pia_expired));
                expiredIcon.setVisibility(View.VISIBLE);
                ((CvcPresenterImpl) presenter).setButtonEnabled(payButton, false);
                // Returning here skips the click listener, the CVC setup and the focus
                // highlighting. Pay stays disabled and the expiry date text stays unset.
                return;
            case EXPIRES_SOON:
                expiryLabel.setText(getString(R.string.pia_expires_soon));
                expiredIcon.setVisibility(View.VISIBLE);
                expiryText.setText(cardInfo.getExpiryDate());
                break;
            case VALID:
                expiryLabel.setText(getString(R.string.pia_expires));
                expiredIcon.setVisibility(View.GONE);
                expiryText.setText(cardInfo.getExpiryDate());
                // Anchor the expiry label to the scheme logo
                constraintSet.clear(R.id.label_expires, ConstraintSet.BOTTOM);
                constraintSet.clear(R.id.label_expires, ConstraintSet.START);
                constraintSet.clear(R.id.label_expires, ConstraintSet.TOP);
                // The margins of 20 dp and 30 dp are converted to pixels with the display density.
                constraintSet.connect(R.id.label_expires, ConstraintSet.BOTTOM, R.id.scheme_logo_img, ConstraintSet.BOTTOM,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f,
                                getActivity().getResources().getDisplayMetrics()));
                constraintSet.connect(R.id.label_expires, ConstraintSet.START, R.id.scheme_logo_img, ConstraintSet.START,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f,
                                getActivity().getResources().getDisplayMetrics()));
                // Applied only for VALID; the other states keep the layout's original constraints.
                constraintSet.applyTo((ConstraintLayout) rootView.findViewById(R.id.contentPanel));
                break;
            default:
                break;
        }

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard plus the direct disable keep repeated taps from starting a second
                // confirmation. setEnabled bypasses setButtonEnabled, so the alpha does not
                // change.
                if (payButton.isEnabled()) {
                    requireDeviceAuth();
                    payButton.setEnabled(false);
                }
            }
        });

        if (cardInfo.getCVCRequired()) {
            // Validate the CVC while it is typed and reveal its field after a delay
            final int cvcLength = cardBrand.getCvcLength();
            CvcTextWatcher cvcTextWatcher = new CvcTextWatcher((CvcInputListener) presenter);
            cvcTextWatcher.cvcLength = cvcLength;
            cvcEditText.addTextChangedListener(cvcTextWatcher);

            // A length of 3 gets the 3-digit hint, and any other length gets the 4-digit hint.
            if (cvcLength == 3) {
                cvcEditText.setHint(getString(R.string.pia_hint_cvc_length_3));
            } else {
                cvcEditText.setHint(getString(R.string.pia_hint_cvc_length_4));
            }

            cvcInfoText
                    .setText(String.format(getString(
                            R.string.pia_security_code),
                            CardBrand.getSecurityCodeName(cardBrand)));

            final ViewGroup.LayoutParams cvcLayoutParams = cvcLayout.getLayoutParams();
            if (cvcLayoutParams != null) {
                cvcLayoutParams.width = schemeLogo.getMeasuredWidth();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            // After one second on the main thread, ExpandRunnable makes the CVC layout visible and
            // animates its height open.
            handler.postDelayed(new ExpandRunnable(this), 1000);

        } else {
            // If CVC is disabled we enable the pay button and if
            // skip confirmation is selected we call pay method
            if(PiaInterfaceConfiguration.getInstance().isSkipConfirmationSelected()) {
                // With skip confirmation the button is hidden and payment starts at once, possibly
                // through device authentication.
                payButton.setVisibility(View.INVISIBLE);
                requireDeviceAuth();
            } else {
                // Otherwise no CVC is asked for, so its layout is removed and pay is enabled right
                // away.
                cvcLayout.setVisibility(View.GONE);
                ((CvcPresenterImpl) presenter).setButtonEnabled(payButton, true);
            }
        }

        // The field gets the focus border at bind time, even before it takes focus.
        highlightField(cvcEditText, true);

        cvcEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // v is the field itself, and findViewById on a view checks that view's own id
                // first, so this returns the same EditText.
                EditText cvcEt = v.findViewById(R.id.token_cvc_et);
                highlightField(cvcEt, hasFocus);
            }
        });
    }

    /**
     * Adds a 3 px border in the theme colour when focused. Without focus it sets the current
     * background again, so a border already drawn stays.
     */
    public void highlightField(EditText editText, boolean hasFocus) {
        if (editText != null) {
            GradientDrawable gradientDrawable = (GradientDrawable) editText.getBackground();
            if (hasFocus) {
                gradientDrawable.setStroke(3, PiaTheme.getUiTheme(getActivity()).getTextFieldBorderColor());
            }
            editText.setBackground(gradientDrawable);
        }
    }

    @Override
    public void notifyCardScreenShown() {
        // Tells the host whether a CVC step is shown. With skip confirmation and a loaded card it
        // sends the card's CVC flag, and in every other case it sends true. Nothing is sent when
        // no host is attached.
        if(host != null) {
            if (this.cardInfo != null && PiaInterfaceConfiguration.getInstance().isSkipConfirmationSelected()) {
                    host.onCardScreenShown(cardInfo.getCVCRequired());
            } else {
                host.onCardScreenShown(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 201 is the request code requireDeviceAuth uses for the credential screen. Only RESULT_OK
        // counts as verified, and onResume acts on the result.
        if(requestCode == 201) {
            lockVerified = resultCode == Activity.RESULT_OK;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the card across recreation; loadCardInfo reads this key from the bundle first.
        outState.putParcelable("BUNDLE_TOKENIZED_CARD_INFO", cardInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showCvcValidation(boolean valid) {
        // Valid input clears the error and any compound drawables. Invalid input shows the
        // unsupported CVC message.
        if (valid) {
            cvcEditText.setError(null);
            cvcEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            String error = getString(R.string.pia_validation_msg_invalid_cvc_not_supported_type);
            cvcEditText.setError(error);
        }
        // The current field height goes to the rounded-background helper when a corner setting
        // exists. The 3 px stroke uses the theme's success or error colour.
        int height = cvcEditText.getHeight();
        CvcPresenterImpl cvcPresenter = (CvcPresenterImpl) presenter;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(3.0f);
        drawable.setColor(PiaTheme.getUiTheme(cvcPresenter.view.getHostContext()).getTextFieldBackgroundColor());
        int strokeColor;
        if (valid) {
            strokeColor = PiaTheme.getUiTheme(cvcPresenter.view.getHostContext()).getTextFieldSuccessColor();
        } else {
            strokeColor = PiaTheme.getUiTheme(cvcPresenter.view.getHostContext()).getTextFieldErrorColor();
        }
        drawable.setStroke(3, strokeColor);
        if (PiaInterfaceConfiguration.getInstance().getFieldRoundCorner() != null) {
            drawable = CardConfig.createRoundedBackground(drawable, height,
                    PiaInterfaceConfiguration.getInstance().getFieldRoundCorner().intValue());
        }
        cvcEditText.setBackground(drawable);
    }

    @Override
    public void resetFieldStyle() {
        cvcEditText.setError(null);
        // Cleared first so no success or error stroke from showCvcValidation remains; a new
        // background is then built.
        cvcEditText.setBackground(null);
        boolean hasFocus = cvcEditText.hasFocus();
        CvcPresenterImpl cvcPresenter = (CvcPresenterImpl) presenter;
        GradientDrawable drawable = new GradientDrawable();
        float cornerRadius;
        // The corner radius is the configured value, or 3 px when unset. The border is drawn only
        // while the field has focus.
        if (PiaInterfaceConfiguration.getInstance().getFieldRoundCorner() == null) {
            cornerRadius = 3.0f;
        } else {
            cornerRadius = PiaInterfaceConfiguration.getInstance().getFieldRoundCorner().intValue();
        }
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(PiaTheme.getUiTheme(cvcPresenter.view.getHostContext()).getTextFieldBackgroundColor());
        if (hasFocus) {
            drawable.setStroke(3, PiaTheme.getUiTheme(cvcPresenter.view.getHostContext()).getTextFieldBorderColor());
        }
        cvcEditText.setBackground(drawable);
    }

    @Override
    public void setPayEnabled(boolean enabled) {
        ((CvcPresenterImpl) presenter).setButtonEnabled(payButton, enabled);
    }

    @Override
    public String getCvcText() {
        return cvcEditText.getText().toString();
    }

    @Override
    public Context getHostContext() {
        return getActivity();
    }

    @Override
    public void hideKeyboard() {
        Activity activity = getActivity();
        // Nothing is hidden when no view in the activity has focus, since the window token comes
        // from the focused view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * Gates payment. Device credentials are needed only when the card requires system auth and no
     * CVC is required. In every other case payment goes to the host at once.
     */
    public final void requireDeviceAuth() {
        if (cardInfo.isSystemAuthRequired() && !cardInfo.getCVCRequired()) {
            KeyguardManager keyguardManager = (KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            // With a secure lock screen, it opens credential confirmation with request code 201
            // and marks the result as pending for onResume. Without one, a dialog offers the
            // lock-screen settings through LockScreenListener.
            if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
                awaitingAuthResult = true;
                startActivityForResult(authIntent, 201);
            } else {
                showDialog(getString(R.string.pia_protect_your_card),
                        getString(R.string.pia_no_lock_screen_error),
                        getString(R.string.pia_alert_settings_action),
                        getString(R.string.pia_alert_ok_action),
                        new LockScreenListener(this));
            }
        } else {
            host.onPaymentConfirmed();
        }
    }

    /**
     * Result of comparing the card's expiry cutoff with the current time. It sets the label, icon
     * and layout, and decides whether pay can be enabled.
     */
    public enum ExpiryState {
        EXPIRED,
        EXPIRES_SOON,
        VALID
    }
}
