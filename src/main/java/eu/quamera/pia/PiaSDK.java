package eu.quamera.pia;

import pia.sdk.internal.config.CardConfig;
import pia.sdk.internal.config.PaymentMode;
import pia.sdk.internal.ui.progress.LegacyProgressDialogFragment;
import pia.sdk.internal.ui.progress.ProgressDialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import eu.quamera.pia.card.CardProcess;
import eu.quamera.pia.card.CardProcessActivityLauncherInput;
import eu.quamera.pia.card.MerchantDetails;
import eu.quamera.pia.card.PayPalActivityLauncherInput;
import eu.quamera.pia.card.PayPalPaymentRegistration;
import eu.quamera.pia.card.PaytrailActivityLauncherInput;
import eu.quamera.pia.card.PaytrailPaymentRegistration;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.ui.main.PiaActivity;
import eu.quamera.pia.ui.themes.PiaSDKTheme;
import eu.quamera.pia.ui.wallet.WalletPaymentActivity;
import eu.quamera.pia.ui.webview.PayPalActivity;
import eu.quamera.pia.ui.webview.PaytrailActivity;
import eu.quamera.pia.wallets.MobileWalletListener;
import eu.quamera.pia.wallets.PaymentProcess;
import eu.quamera.pia.wallets.PiASDK;
import eu.quamera.pia.wallets.WalletPaymentRegistration;

/**
 * PIA Integration entrypoint.
 *
 * <p> This class implements two features of the PIA SDK: A simple wrapper
 * around the card integration. See the
 * {@link CardProcess} class about that integration.
 *
 * In addition, this class implements methods for setting and managing PIA SDK
 * specific state, see {@link #addProgressIndicator(Activity)}
 */
public class PiaSDK {
    /**
     * Used as part of the argument {@code bundle} in {@link #start(Activity, Bundle, RegisterPaymentHandler)}
     * @see #start(Activity, Bundle, RegisterPaymentHandler)
     */
    public static final String  BUNDLE_MERCHANT_INFO 	= "BUNDLE_MERCHANT_INFO";
    /**
     * Used as part of the argument {@code bundle} in {@link #start(Activity, Bundle, RegisterPaymentHandler)}
     * @see #start(Activity, Bundle, RegisterPaymentHandler)
     */
    public static final String  BUNDLE_ORDER_INFO 		= "BUNDLE_ORDER_INFO";
    /**
     * Used as part of the argument {@code bundle} in {@link #start(Activity, Bundle, RegisterPaymentHandler)}
     * @see #start(Activity, Bundle, RegisterPaymentHandler)
     */
    public static final String  BUNDLE_TOKEN_CARD_INFO  = "BUNDLE_TOKEN_CARD_INFO";
    /**
     * Used as part of the argument {@code bundle} in {@link #start(Activity, Bundle, RegisterPaymentHandler)}
     * @see #start(Activity, Bundle, RegisterPaymentHandler)
     */
    public static final String  BUNDLE_TRANSACTION_INFO = "BUNDLE_TRANSACTION_INFO";
    /**
     * Used as part of the argument {@code bundle} in {@link #start(Activity, Bundle, RegisterPaymentHandler)}
     * @see #start(Activity, Bundle, RegisterPaymentHandler)
     */
    public static final String  BUNDLE_COMPLETE_RESULT  = "BUNDLE_COMPLETE_RESULT";

    /**
     * Request code for both PiaActivity and PayPalActivity, so a result carrying it cannot tell by
     * code alone which of the two returned. The five codes, 1000 to 1004, must stay distinct so
     * onActivityResult can route each result.
     */
    public static final int PIA_SDK_REQUEST = 1000;
    /**
     * The {@code requestCode} which is used when starting the Vipps wallet payment.
     * @see Activity#startActivityForResult(Intent, int)
     */
    public static final int PIA_VIPPS_REQUEST   = 1001;
    /**
     * The {@code requestCode} which is used when starting the Swish wallet payment.
     * @see Activity#startActivityForResult(Intent, int)
     */
    public static final int PIA_SWISH_REQUEST  = 1002;

    /**
     * The {@code requestCode} which is used when starting {@link PaytrailActivity}
     * @see Activity#startActivityForResult(Intent, int)
     */
    public static final int PIA_PAYTRAIL_REQUEST = 1003;
    /**
     * The {@code requestCode} used if a redirect to another app is required by the wallet.
     * @see Activity#startActivityForResult(Intent, int)
     */
    public static final int PIA_APP_SWITCH_REDIRECT = 1004;

    /**
     * Process-wide state: the singleton, the progress dialog shown last, the mode of the payment
     * in progress and the handler from the last deprecated start call. Each new start overwrites
     * them.
     */
    public static PiaSDK           instance;
    /**
     * Holds either a ProgressDialog or a LegacyProgressDialogFragment, depending on the activity
     * type passed to addProgressIndicator.
     */
    public static Object        progressIndicator;
    public PaymentMode     piaMode;
    public RegisterPaymentHandler registerPaymentHandler;

    /**
     * static accessor for the PIA Entrypoint
     */
    public static PiaSDK getInstance(){
        // Created lazily on first access; later calls return the same instance until the field is
        // reassigned.
        if( instance == null ){
            instance = new PiaSDK();
        }
        return instance;

    }

    /**
     * This method is added to make public access for netsThemeForUIMode method from Legacy Lib.
     * See {@link PiASDK#netsThemeForUIMode(int, android.content.Context)}
     */
    public static PiaSDKTheme netsStandardThemeForUIMode(int uiMode, @NonNull final Context context){
        return PiASDK.netsThemeForUIMode(uiMode,context);
    }

    /**
     * This method is added to make public access for setThemeForUIMode method from Legacy Lib.
     * See {@link PiASDK#setThemeForUIMode(PiaSDKTheme, int)}
     */
    public static void setThemeForUIMode(@NonNull PiaSDKTheme piaSDKTheme, int uimode){
        PiASDK.setThemeForUIMode(piaSDKTheme,uimode);
    }

    /**
     * This method is added to make public access for initiateMobileWallet method from Legacy Lib.
     * See {@link PiASDK#initiateMobileWallet(PaymentProcess.WalletPayment, boolean, WalletPaymentRegistration)}
     */
    public static boolean initiateMobileWallet(@NonNull PaymentProcess.WalletPayment walletPayment, boolean showsProgressIndicator, @NonNull WalletPaymentRegistration registration){
        return PiASDK.initiateMobileWallet(walletPayment,showsProgressIndicator,registration);
    }

    /**
     * This method is added to make public access for initiateMobileWallet method from Legacy Lib,
     * passing {@code true} as showsProgressIndicator.
     * See {@link PiASDK#initiateMobileWallet(PaymentProcess.WalletPayment, boolean, WalletPaymentRegistration)}
     */
    public static boolean initiateMobileWallet(@NonNull final PaymentProcess.WalletPayment walletPayment, @NonNull WalletPaymentRegistration registration){
        return PiASDK.initiateMobileWallet(walletPayment,true,registration);
    }

    /**
     * Convenience method to access the LegacyPIA redirect handling from outside
     * @param resultData the redirect intent
     * @param listener listener notified about the wallet result
     * @see PiASDK#willHandleRedirectWithIntent(Intent, MobileWalletListener)
     */
    public static boolean willHandleRedirectWithIntent(final Intent resultData, final MobileWalletListener listener){
        return PiASDK.willHandleRedirectWithIntent(resultData,listener);
    }

    /**
     * Shows a progress dialog on top of the given activity.
     * @param activity activity on which the dialog is shown
     */
    public static void addProgressIndicator(@NonNull final Activity activity){
            // FragmentActivity hosts use the support FragmentManager; any other Activity falls
            // back to the platform FragmentManager and the legacy dialog type.
            if(activity instanceof FragmentActivity) {
                ProgressDialog progressDialogFragment = new ProgressDialog();
                // Each call replaces the stored reference, so dismissProgressIndicator only
                // reaches the most recently shown dialog.
                progressIndicator = progressDialogFragment;
                progressDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "progressDialog");
            } else {
                progressIndicator = new LegacyProgressDialogFragment();
                final FragmentManager fragmentManager = activity.getFragmentManager();
                ((LegacyProgressDialogFragment)progressIndicator).show(fragmentManager, "progressDialog");
            }

    }

    /**
     * Dismisses the progress dialog shown by {@link #addProgressIndicator(Activity)}
     */
    public static void dismissProgressIndicator(){
        // No-op when no dialog has been stored.
        if(progressIndicator!=null){
            if(progressIndicator instanceof ProgressDialog){
                ((ProgressDialog)progressIndicator).dismiss();
            }else if(progressIndicator instanceof LegacyProgressDialogFragment){
                ((LegacyProgressDialogFragment)  progressIndicator).dismiss();
            }
            progressIndicator = null;
        }
    }

    /**
     * Entrypoint for presenting the (saved, tokenize) card payment integration.
     * @param resultLaunch This field is the {@link ActivityResultLauncher} on which the PIA will register launched card process
     * @param cardProcess The {@link CardProcess} which should be presented.
     * @param cvcRequired stored as the CVC requirement and passed on to the card process
     * @see CardProcess
     *
     * */
    public static void startCardProcessActivity(@NonNull ActivityResultLauncher<CardProcessActivityLauncherInput> resultLaunch, @NonNull CardProcess cardProcess, Boolean cvcRequired) {
        // A CardProcess that is none of the three handled subtypes leaves piaMode at whatever the
        // previous payment set.
        if(cardProcess instanceof CardProcess.CardPayment) {
            getInstance().piaMode = PaymentMode.PAY_WITH_NEW_CARD;
        }else if(cardProcess instanceof CardProcess.CardTokenization){
            getInstance().piaMode = PaymentMode.SAVE_CARD;
        }else if(cardProcess instanceof CardProcess.TokenizedCardPayment){
            getInstance().piaMode = PaymentMode.PAY_WITH_TOKEN_CARD;
        }
        // Test mode and the CVC flag are global CardConfig settings, written before the process is
        // launched so they are in place when it starts.
        CardConfig.setTestMode(cardProcess.getMerchantDetails().isTest());
        CardConfig.cvcRequired = cvcRequired;
        PiASDK.startCardProcess(resultLaunch, cardProcess,cvcRequired);
    }

    /**
     * Offers a card process with the card scanner disabled.
     * @see #startCardProcessActivity(ActivityResultLauncher, CardProcess, Boolean)
     * */
    public static void startSBusinessCardProcessActivity(@NonNull ActivityResultLauncher<CardProcessActivityLauncherInput> resultLaunch, @NonNull CardProcess cardProcess, Boolean cvcRequired) {
        // Changes the caller's CardProcess object itself, so the scanner stays disabled if the
        // same instance is reused later.
        cardProcess.setAllowsCardScanner(false);
        startCardProcessActivity(resultLaunch,cardProcess,cvcRequired);
    }


    /**
     * Starts the PayPal payment.
     * @param resultLaunch The {@link ActivityResultLauncher} which will be used to present PayPal Activity.
     * @param paypalDetails Details of the merchant used to build the {@link MerchantDetails}
     * @param registration The {@link PayPalPaymentRegistration} required when setting up PayPal activity for payment
     *
     * */
    public static void startPayPalPayment(@NonNull ActivityResultLauncher<PayPalActivityLauncherInput> resultLaunch, @NonNull final Pair<String, Environment> paypalDetails, @NonNull final PayPalPaymentRegistration registration){
        final MerchantDetails merchantDetails = new MerchantDetails(paypalDetails);
        // Only test mode is set here; piaMode and the CVC flag keep the values from earlier calls.
        CardConfig.setTestMode(merchantDetails.isTest());
        PiASDK.startPayPalActivity(resultLaunch,merchantDetails, registration);
    }

    /**
     * Starts the Paytrail payment.
     * @param resultLaunch The {@link ActivityResultLauncher} which will be used to present Paytrail Activity.
     * @param paytrailDetails Details of the merchant used to build the {@link MerchantDetails}
     * @param registration The {@link PaytrailPaymentRegistration} required when setting up Paytrail activity for payment
     * @see #start(Activity, Bundle, RegisterPaymentHandler)
     */
    public static void startPaytrailPayment(@NonNull ActivityResultLauncher<PaytrailActivityLauncherInput> resultLaunch, @NonNull final Pair<String, Environment> paytrailDetails, @NonNull final PaytrailPaymentRegistration registration){
        final MerchantDetails merchantDetails = new MerchantDetails(paytrailDetails);
        // Set before launch, so getPiaMode reports Paytrail while the activity runs.
        getInstance().piaMode = PaymentMode.PAY_WITH_PAYTRAIL;
        CardConfig.setTestMode(merchantDetails.isTest());
        PiASDK.startPaytrailActivity(resultLaunch, merchantDetails,registration);
    }
    /**
     * @deprecated Starts main entry Activity of Payment process
     *
     * This method is deprecated and will be removed in the future
     * use {@link CardProcessActivityLauncherInput} or {@link PaytrailActivityLauncherInput} and {@link PayPalActivityLauncherInput}
     * for starting Card Process, PayPal Process and Paytrail Process successively
     * along with {@link ActivityResultLauncher} from resp{@link androidx.activity.result.ActivityResultCaller}.
     *
     * Convenience Method which uses the argument Bundle to generate the {@link Intent}
     *
     * @param activityContext Instance of the Activity
     * @param arguments Bundle containing all necessary data for PIA processing
     */
    @Deprecated
    public void start(Activity        activityContext,
                      Bundle          arguments,
                      RegisterPaymentHandler registerPaymentHandler){
        // Validation runs first, so invalid input throws before the handler, CardConfig or piaMode
        // are touched.
        validateStartArguments(null, activityContext,  arguments, registerPaymentHandler);
        this.registerPaymentHandler = registerPaymentHandler;
        MerchantInfo merchantInfo = arguments.getParcelable(BUNDLE_MERCHANT_INFO);
        // A bundle without BUNDLE_MERCHANT_INFO leaves the previous test mode and CVC settings in
        // effect.
        applyMerchantInfo(merchantInfo);

        // The mode is chosen from which keys the bundle holds; see selectModeFromBundle for the
        // precedence.
        selectModeFromBundle(arguments);
        startPiaActivity(null,activityContext, arguments);
    }

    /**
     * @deprecated Starts main entry Fragment of Payment process
     *
     * This method is deprecated and will be removed in the future
     * use {@link CardProcessActivityLauncherInput} or {@link PaytrailActivityLauncherInput} and {@link PayPalActivityLauncherInput}
     * for starting Card Process, PayPal Process and Paytrail Process successively
     * along with {@link ActivityResultLauncher} from resp{@link androidx.activity.result.ActivityResultCaller}.
     *
     * Convenience Method which uses the argument Bundle to generate the {@link Intent}
     *
     * @param fragment Instance of the Fragment
     * @param arguments Bundle containing all necessary data for PIA processing
     */
    @Deprecated
    public void start(Fragment        fragment,
                      Bundle          arguments,
                      RegisterPaymentHandler registerPaymentHandler){
        // Same sequence as the Activity variant; the result is delivered to the fragment's
        // onActivityResult.
        validateStartArguments(fragment, null,  arguments, registerPaymentHandler);
        this.registerPaymentHandler = registerPaymentHandler;
        MerchantInfo merchantInfo = arguments.getParcelable(BUNDLE_MERCHANT_INFO);
        applyMerchantInfo(merchantInfo);

        selectModeFromBundle(arguments);
        startPiaActivity(fragment,null, arguments);
    }

    /**
     * @deprecated Starts main entry Activity of PayPal Payment process
     *
     * This method is deprecated and will be removed in the future
     * use {@link PayPalActivityLauncherInput} and {@link ActivityResultLauncher} from resp{@link androidx.activity.result.ActivityResultCaller}.
     *
     * {@link PayPalActivityLauncherInput}
     *
     * @param activityContext Instance of the Activity
     * @param arguments Bundle containing all necessary data for PIA processing
     */
    @Deprecated
    public void startPayPalProcess(Activity activityContext,
                                   Bundle arguments,
                                   RegisterPaymentHandler registerPaymentHandler){
        validateStartArguments(null, activityContext,  arguments, registerPaymentHandler);
        this.registerPaymentHandler = registerPaymentHandler;
        MerchantInfo merchantInfo = arguments.getParcelable(BUNDLE_MERCHANT_INFO);
        applyMerchantInfo(merchantInfo);

        // piaMode is not changed for PayPal; it keeps the value from the previous payment.
        startPayPalActivity(null, activityContext, arguments);

    }

    /**
     * @deprecated Starts main entry Fragment of Paypal Payment process
     *
     * This method is deprecated and will be removed in the future
     * use {@link PayPalActivityLauncherInput} and {@link ActivityResultLauncher} from resp{@link androidx.activity.result.ActivityResultCaller}.
     *
     * {@link PayPalActivityLauncherInput}
     *
     * @param fragment Instance of the Fragment
     * @param arguments Bundle containing all necessary data for PIA processing
     */
    @Deprecated
    public void startPayPalProcess(Fragment fragment,
                                   Bundle arguments,
                                   RegisterPaymentHandler registerPaymentHandler){
        validateStartArguments(fragment, null,  arguments, registerPaymentHandler);
        this.registerPaymentHandler = registerPaymentHandler;
        MerchantInfo merchantInfo = arguments.getParcelable(BUNDLE_MERCHANT_INFO);
        applyMerchantInfo(merchantInfo);

        startPayPalActivity(fragment,null, arguments);
    }

    @Deprecated
    public void startVippsProcess(Activity activity,
                                  Bundle arguments,
                                  RegisterPaymentHandler registerPaymentHandler){
        // Unlike start(), merchant info is applied inside startVippsWalletActivity rather than
        // here.
        validateStartArguments(null,activity,arguments,registerPaymentHandler);

        this.registerPaymentHandler = registerPaymentHandler;
        // Vipps and Swish launch the same WalletPaymentActivity; only this mode and the request
        // code tell them apart.
        piaMode = PaymentMode.PAY_WITH_VIPPS;

        startVippsWalletActivity(null, activity, arguments);
    }

    @Deprecated
    public void startVippsProcess(Fragment fragment,
                                  Bundle arguments,
                                  RegisterPaymentHandler registerPaymentHandler) {
        validateStartArguments(fragment,null,arguments,registerPaymentHandler);

        this.registerPaymentHandler = registerPaymentHandler;
        piaMode = PaymentMode.PAY_WITH_VIPPS;

        startVippsWalletActivity(fragment, null, arguments);
    }

    @Deprecated
    public void startSwishProcess(Activity activity,
                                  Bundle arguments,
                                  RegisterPaymentHandler registerPaymentHandler) {
        validateStartArguments(null,activity,arguments,registerPaymentHandler);

        this.registerPaymentHandler = registerPaymentHandler;
        // Must be set before startSwishWalletActivity, which launches the wallet activity
        // directly.
        piaMode = PaymentMode.PAY_WITH_SWISH;

        startSwishWalletActivity(null, activity, arguments);
    }

    @Deprecated
    public void startSwishProcess(Fragment fragment,
                                  Bundle arguments,
                                  RegisterPaymentHandler registerPaymentHandler) {
        validateStartArguments(fragment,null,arguments,registerPaymentHandler);

        this.registerPaymentHandler = registerPaymentHandler;
        piaMode = PaymentMode.PAY_WITH_SWISH;

        startSwishWalletActivity(fragment, null, arguments);
    }


    /**
     * @deprecated Starts main entry Activity of Paytrail Payment process
     *
     * This method is deprecated and will be removed in the future
     * use {@link PaytrailActivityLauncherInput} and {@link ActivityResultLauncher} from resp{@link androidx.activity.result.ActivityResultCaller}.
     *
     * {@link PaytrailActivityLauncherInput}
     *
     * @param activityContext Instance of the Activity
     * @param arguments Bundle containing all necessary data for PIA processing
     */
    @Deprecated
    public void startPaytrailProcess(Activity activityContext,
                                     Bundle   arguments){
        // Paytrail takes no RegisterPaymentHandler, so the handler stored by an earlier call is
        // kept.
        validateArguments(null, activityContext,  arguments);
        piaMode = PaymentMode.PAY_WITH_PAYTRAIL;

        startPaytrailActivity(null,activityContext, arguments);
    }

    /**
     * @deprecated Starts main entry Fragment of Paytrail Payment process
     *
     * This method is deprecated and will be removed in the future
     * use {@link PaytrailActivityLauncherInput} and {@link ActivityResultLauncher} from resp{@link androidx.activity.result.ActivityResultCaller}.
     *
     * {@link PaytrailActivityLauncherInput}
     *
     * @param fragment Instance of the Fragment
     * @param arguments Bundle containing all necessary data for PIA processing
     */
    @Deprecated
    public void startPaytrailProcess(Fragment fragment,
                                     Bundle   arguments){
        validateArguments(fragment, null,  arguments);
        piaMode = PaymentMode.PAY_WITH_PAYTRAIL;

        startPaytrailActivity(fragment,null, arguments);
    }


    /**
     *
     * @return the user implementation of the registerPayment portion of the merchant integration.
     */
    public RegisterPaymentHandler getRegisterPaymentHandler() {
        return registerPaymentHandler;
    }

    /**
     * Convenience method with access to the technical PIA build identifier in a String format
     * @return technical PIA version
     */
    public String getTechnicalVersion() {
        return "master.b7daf48b.2146";
    }

    /**
     * Convenience method with access to the PIA version number in a String format
     * @return current PIA version
     */
    public String getVersionName() {
        return "2.1.0";
    }

    /**
     * Access the currently configured PIA Mode
     */
    public PaymentMode getPiaMode() {
        return piaMode;
    }

    public final void applyMerchantInfo(MerchantInfo merchantInfo) {
        // A null MerchantInfo leaves CardConfig unchanged, keeping whatever an earlier call
        // configured.
        if (merchantInfo == null) {
            return;
        }

        CardConfig.setTestMode(merchantInfo.isTestMode());
        CardConfig.cvcRequired = merchantInfo.isCvcRequired();
    }

    public final void selectModeFromBundle( Bundle arguments ){
        // Precedence: a token card key wins over order info. A bundle holding both
        // BUNDLE_TOKEN_CARD_INFO and BUNDLE_ORDER_INFO gives PAY_WITH_TOKEN_CARD; one holding only
        // BUNDLE_ORDER_INFO gives PAY_WITH_NEW_CARD; one with neither key gives SAVE_CARD. The
        // bundle must not be null.
        if( arguments.containsKey(BUNDLE_TOKEN_CARD_INFO)){
            piaMode = PaymentMode.PAY_WITH_TOKEN_CARD;
        }else if( arguments.containsKey(BUNDLE_ORDER_INFO)){
            piaMode = PaymentMode.PAY_WITH_NEW_CARD;
        }else{
            piaMode = PaymentMode.SAVE_CARD;
        }
    }

    public final void validateStartArguments(Fragment fragment, Activity activityContext, Bundle  arguments, RegisterPaymentHandler registerPaymentHandler){
        // Only one of fragment and activity is required. When both are given, the start helpers
        // use the activity.
        if (activityContext == null && fragment == null){
            throw new IllegalArgumentException("Fragment or Activity parameter should not be null.");
        }
        if (arguments == null){
            throw new IllegalArgumentException("Bundle parameter should not be null.");
        }
        if (registerPaymentHandler == null){
            throw new IllegalArgumentException("Register Payment Handler parameter should not be null.");
        }
    }

    /**
     * Same checks as validateStartArguments without the handler, for the Paytrail flow.
     */
    public final void validateArguments(Fragment fragment, Activity activityContext, Bundle  arguments){
        if (activityContext == null && fragment == null){
            throw new IllegalArgumentException("Fragment or Activity parameter should not be null.");
        }
        if (arguments == null){
            throw new IllegalArgumentException("Bundle parameter should not be null.");
        }
    }

    public final void startPiaActivity(Fragment fragment, Activity activity, Bundle arguments){
        // A non-null activity takes precedence. Otherwise the fragment's host activity becomes the
        // Intent context, while the fragment itself starts the activity so that it receives the
        // result.
        Activity localActivity = activity;
        if(activity == null){
            localActivity = fragment.getActivity();
        }
        Intent piaIntent = new Intent(localActivity, PiaActivity.class);
        // All caller bundle entries are copied into the Intent extras, including the BUNDLE_* keys
        // read by the started activity.
        piaIntent.putExtras(arguments);
        if (activity == null) {
            fragment.startActivityForResult(piaIntent, PIA_SDK_REQUEST);
        } else {
            activity.startActivityForResult(piaIntent, PIA_SDK_REQUEST);
        }
    }

    public final void startPayPalActivity(Fragment fragment, Activity activity, Bundle arguments){
        Activity localActivity = activity;
        if(activity == null){
            localActivity = fragment.getActivity();
        }
        Intent paypalIntent = new Intent(localActivity, PayPalActivity.class);
        paypalIntent.putExtras(arguments);

        if (activity == null) {
            fragment.startActivityForResult(paypalIntent, PIA_SDK_REQUEST);
        } else {
            activity.startActivityForResult(paypalIntent, PIA_SDK_REQUEST);
        }
    }

    public final void startVippsWalletActivity(Fragment fragment, Activity activity, Bundle arguments){
        // Merchant info is applied here, so every wallet launch configures test mode and CVC even
        // when called directly.
        MerchantInfo merchantInfo = arguments.getParcelable(BUNDLE_MERCHANT_INFO);
        applyMerchantInfo(merchantInfo);

        Activity localActivity = activity;
        if(activity == null) {
            localActivity = fragment.getActivity();
        }
        Intent walletIntent = new Intent(localActivity, WalletPaymentActivity.class);
        walletIntent.putExtras(arguments);
        if(activity == null) {
            // PIA_VIPPS_REQUEST lets the caller tell a Vipps result apart from a Swish result,
            // since both come from WalletPaymentActivity.
            fragment.startActivityForResult(walletIntent, PiaSDK.PIA_VIPPS_REQUEST);
        } else {
            activity.startActivityForResult(walletIntent, PiaSDK.PIA_VIPPS_REQUEST);
        }
    }

    public final void startSwishWalletActivity(Fragment fragment, Activity activity, Bundle arguments){
        MerchantInfo merchantInfo = arguments.getParcelable(BUNDLE_MERCHANT_INFO);
        applyMerchantInfo(merchantInfo);

        Activity localActivity = activity;
        if(activity == null) {
            localActivity = fragment.getActivity();
        }
        Intent walletIntent = new Intent(localActivity, WalletPaymentActivity.class);
        walletIntent.putExtras(arguments);
        if(activity == null) {
            // PIA_SWISH_REQUEST is the only difference from the Vipps launch besides piaMode.
            fragment.startActivityForResult(walletIntent, PiaSDK.PIA_SWISH_REQUEST);
        } else {
            activity.startActivityForResult(walletIntent, PiaSDK.PIA_SWISH_REQUEST);
        }
    }


    public final void startPaytrailActivity(Fragment fragment, Activity activity, Bundle arguments){
        MerchantInfo merchantInfo = arguments.getParcelable(BUNDLE_MERCHANT_INFO);
        applyMerchantInfo(merchantInfo);

        Activity localActivity = activity;
        if(activity == null) {
            localActivity = fragment.getActivity();
        }
        Intent paytrailIntent = new Intent(localActivity, PaytrailActivity.class);
        paytrailIntent.putExtras(arguments);
        if (activity == null) {
            // Paytrail uses its own request code, unlike PayPal, which shares PIA_SDK_REQUEST with
            // the card flow.
            fragment.startActivityForResult(paytrailIntent, PIA_PAYTRAIL_REQUEST);
        } else {
            activity.startActivityForResult(paytrailIntent, PIA_PAYTRAIL_REQUEST);
        }
    }

    /**
     * To define whether the environment is set for TEST or PRODUCTION.
     */
    public enum Environment{
        /**
         * Paired with a merchant identifier in the Pair passed to startPayPalPayment and
         * startPaytrailPayment to build MerchantDetails.
         */
        TEST,
        PROD
    }
}
