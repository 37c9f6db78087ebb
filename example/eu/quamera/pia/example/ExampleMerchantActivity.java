/*
 * Shows both ways a merchant screen can start a new-card payment and collect what comes back.
 * onCreate registers cardLauncher with a ParsingResultContract aimed at PiaActivity, so
 * payWithNewCard may only run after onCreate; its answer is stored in paymentResult. The
 * deprecated path packs merchant and order into a Bundle for PiaSDK.start, and its answer reaches
 * onActivityResult and is stored in piaResult. On the launcher path the SDK calls back
 * doRegisterPaymentRequest, which posts a form to terminalUrl and wraps the body in a
 * TransactionInfo.
 */
package eu.quamera.pia.example;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.payment.result.ParsingResultContract;
import app.payment.result.PaymentResult;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.RegisterPaymentHandler;
import eu.quamera.pia.card.CardProcess;
import eu.quamera.pia.card.CardProcessActivityLauncherInput;
import eu.quamera.pia.card.MerchantDetails;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.OrderInfo;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.ui.main.PiaActivity;

/**
 * A merchant's activity: it starts a new-card payment with the SDK, once by the launcher and
 * once by the deprecated start, and prints what comes back. Its registration does what the
 * merchant's server would: it registers the payment at the terminal (the stand-in here).
 */
public class ExampleMerchantActivity extends AppCompatActivity implements RegisterPaymentHandler {
    public static final String MERCHANT_ID = "example-merchant";
    public static final String REDIRECT_URL = "http://merchant.example/payment/done";
    /**
     * Static and null until assigned, so it must be set before any registration runs. The request
     * URL is built by plain concatenation, so this value must end with its own path separator.
     */
    public static String terminalUrl;

    public PaymentResult paymentResult;
    public PiaResult piaResult;
    public ActivityResultLauncher<CardProcessActivityLauncherInput> cardLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Pia);
        super.onCreate(savedInstanceState);
        // The lambda turns a plain message into a PaymentResult.Cancellation whose first argument
        // is null; the callback then stores whatever result arrives.
        cardLauncher = registerForActivityResult(new ParsingResultContract<CardProcessActivityLauncherInput, PaymentResult, PiaActivity>(
                PiaActivity.class, message -> new PaymentResult.Cancellation((String) null, message)), result -> {
            paymentResult = result;
            System.out.println("PaymentResult: " + result);
        });
    }

    public void payWithNewCard(double amount, String currency) {
        // The Pair gives MerchantDetails its id and the TEST environment. Passing this activity as
        // the registration handler means the SDK calls back doRegisterPaymentRequest on it.
        PiaSDK.startCardProcessActivity(cardLauncher, new CardProcess.CardPayment(
                new MerchantDetails(new Pair<>(MERCHANT_ID, PiaSDK.Environment.TEST)), new OrderInfo(amount, currency), this), true);
    }

    @SuppressWarnings("deprecation")
    public void payWithNewCardDeprecated(double amount, String currency) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, new MerchantInfo(MERCHANT_ID, true));
        bundle.putParcelable(PiaSDK.BUNDLE_ORDER_INFO, new OrderInfo(amount, currency));
        PiaSDK.getInstance().start(this, bundle, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PiaSDK.PIA_SDK_REQUEST) {
            // With no Intent there is no extra to read, so a failed PiaResult without an error is
            // recorded instead of leaving the field unset.
            piaResult = data == null ? new PiaResult(false) : data.getParcelableExtra(PiaSDK.BUNDLE_COMPLETE_RESULT);
            System.out.println("PiaResult: " + piaResult);
        }
    }

    /**
     * Registers the payment at the terminal; the SDK calls this off the main thread.
     */
    @Override
    public TransactionInfo doRegisterPaymentRequest(boolean storeCard) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(terminalUrl + "merchant/register").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The body is form-encoded. Only the redirect URL is passed through URLEncoder,
                // because the merchant id and the boolean hold no reserved characters.
                out.write(("merchantId=" + MERCHANT_ID + "&storeCard=" + storeCard + "&redirectUrl="
                        + URLEncoder.encode(REDIRECT_URL, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The whole response body becomes the transaction id, paired with the same
                // REDIRECT_URL that was sent.
                return new TransactionInfo(new String(in.readAllBytes(), StandardCharsets.UTF_8), REDIRECT_URL);
            }
        } catch (IOException e) {
            // Any I/O failure yields null, which CardProcessActivityLauncherInput reports to the
            // SDK as failureWithError.
            return null;
        }
    }
}
