/*
 * Hosts the SDK's screens in tests. onCreate registers one result launcher for each screen kind,
 * and each launcher parses the returned intent into a PaymentResult that lands in the one shared
 * result field. Results of the older request-code path pass through onActivityResult into
 * resultCode and resultData. Tests launch through card, payPal or paytrail, hand the screen's
 * result back with Robolectric's receiveResult, then read these fields.
 */
package eu.quamera.pia;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

import app.payment.result.ParsingResultContract;
import app.payment.result.PaymentResult;
import eu.quamera.pia.card.CardProcessActivityLauncherInput;
import eu.quamera.pia.card.PayPalActivityLauncherInput;
import eu.quamera.pia.card.PaytrailActivityLauncherInput;
import eu.quamera.pia.ui.main.PiaActivity;
import eu.quamera.pia.ui.webview.PayPalActivity;
import eu.quamera.pia.ui.webview.PaytrailActivity;

/**
 * The merchant's activity of the tests: launchers for the SDK's screens, and what came back.
 */
public class MerchantHost extends AppCompatActivity {
    /**
     * All three launchers' callbacks write here, so it holds only the latest parsed result,
     * whichever screen sent it.
     */
    public Serializable result;
    public int resultCode;
    public Intent resultData;

    public ActivityResultLauncher<CardProcessActivityLauncherInput> card;
    public ActivityResultLauncher<PayPalActivityLauncherInput> payPal;
    public ActivityResultLauncher<PaytrailActivityLauncherInput> paytrail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place when the AppCompat activity builds
        // its views.
        setTheme(R.style.Theme_Pia);
        super.onCreate(savedInstanceState);
        // Launchers are registered in onCreate because result launchers must be registered before
        // the activity is started. Each contract's lambda turns a message into a Cancellation with
        // no transaction id.
        card = registerForActivityResult(new ParsingResultContract<CardProcessActivityLauncherInput, PaymentResult, PiaActivity>(
                PiaActivity.class, message -> new PaymentResult.Cancellation((String) null, message)), r -> result = r);
        payPal = registerForActivityResult(new ParsingResultContract<PayPalActivityLauncherInput, PaymentResult, PayPalActivity>(
                PayPalActivity.class, message -> new PaymentResult.Cancellation((String) null, message)), r -> result = r);
        paytrail = registerForActivityResult(new ParsingResultContract<PaytrailActivityLauncherInput, PaymentResult, PaytrailActivity>(
                PaytrailActivity.class, message -> new PaymentResult.Cancellation((String) null, message)), r -> result = r);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Records what comes back through onActivityResult, which is how tests read the results of
        // the deprecated start that uses a request code.
        this.resultCode = resultCode;
        this.resultData = data;
    }
}
