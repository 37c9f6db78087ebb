/*
 * Base for activities that tie the lifecycle to a Presenter and close the flow with an Activity
 * result. onCreate registers the activity with PiASDK and reads an optional
 * RegistrationResponseCapture from the launch intent. The presence of that capture later chooses
 * the result shape in finishWithResult. The presenter is attached in onResume, paused in onPause
 * and detached in onStop, so it reaches the view only while the view is visible.
 */
package app.ui.base;

import app.payment.result.ParsingResultContract;
import app.payment.result.PaymentResult;

import pia.sdk.internal.ui.progress.ProgressDialog;
import app.util.ProgressHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.card.RegistrationResponseCapture;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.wallets.PiASDK;

public abstract class BaseActivity extends AppCompatActivity implements View {

    /**
     * Null when the launch intent lacks the extra, which selects the payment result shape;
     * non-null selects the registration shape.
     */
    public RegistrationResponseCapture registrationResponse;
    public ProgressHolder progressHolder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that showProgress and hideProgress, called once the presenter is
        // attached, always find a holder.
        progressHolder = new ProgressHolder();
        PiASDK.setCurrentRunningActivity(this);
        // getSerializableExtra returns null when the key is absent; an extra of another type makes
        // this cast throw.
        registrationResponse = (RegistrationResponseCapture) getIntent().getSerializableExtra(ParsingResultContract.getKey());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on every resume, paired with the detach in onStop.
        getPresenter().attachView(this);

    }

    @Override
    public void onStop() {
        // Detached before super.onStop so the presenter stops calling into a view that is no
        // longer visible.
        getPresenter().detachView();
        super.onStop();
    }

    @Override
    public void onPause() {
        getPresenter().pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // finishWithResult also clears this earlier, so either path leaves no stale activity
        // registered.
        PiASDK.setCurrentRunningActivity(null);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // MVP
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void showProgress() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // A dialog still shown goes first; only the latest dialog is kept for hideProgress.
            hideProgress();
            ProgressDialog progressDialog = new ProgressDialog();
            progressHolder.progressDialog = progressDialog;
            progressDialog.show(fragmentManager, "progressDialog");
        }
    }

    @Override
    public void hideProgress() {
        ProgressDialog progressDialog = progressHolder.progressDialog;
        if (progressDialog != null) {
            // The reference is not cleared, so a later hideProgress acts on the same dialog again.
            progressDialog.dismiss();
        }
    }

    /**
     * Called without a null check in onResume, onPause and onStop, so it must return a presenter
     * from the first resume on.
     */
    public abstract Presenter getPresenter();


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // End MVP
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////
    //    destroy actions
    ////////////////////////////////////////////////

    @Override
    public void onBackPressed() {

        // The result is set and finish requested before super.onBackPressed runs its own back
        // handling.
        finishWithResult(new PaymentResult.Cancellation(registrationResponse,"User cancelled"), new PiaResult(false));
        super.onBackPressed();
    }


    /**
     *  Sets the activity result and finishes the activity.
     */
    public <Result extends PaymentResult> void finishWithResult(@NonNull Result returnedResult, @NonNull PiaResult piaPayResult) {
        final Pair<Integer, Intent> response;
        // In the registration flow every result, cancellations included, gives RESULT_OK with the
        // PaymentResult under the contract key. Otherwise a Cancellation gives RESULT_CANCELED
        // with no intent, so piaPayResult is not returned, and any other result gives RESULT_OK
        // carrying piaPayResult.
        boolean isRegistrationFlow = registrationResponse != null;
        Intent intent = new Intent();
        if (isRegistrationFlow) {
            intent.putExtra(ParsingResultContract.getKey(), returnedResult);
            response = Pair.create(Activity.RESULT_OK, intent);
        } else {
            // Finish with complete result
            intent.putExtra(PiaSDK.BUNDLE_COMPLETE_RESULT, piaPayResult);

            if (returnedResult instanceof PaymentResult.Cancellation) {
                // Cancel payment
                response = Pair.create(Activity.RESULT_CANCELED, null);
            } else {
                // Other payment result
                response = Pair.create(Activity.RESULT_OK, intent);

            }
        }
        setResult(response.first, response.second);
        // Cleared before finish, so the SDK stops pointing at an activity that is closing.
        PiASDK.setCurrentRunningActivity(null);

        finish();
    }

    /**
     * Receives the button choice from BaseFragment.showDialog and CancelClickListener.
     */
    public interface DialogCallback {
        void onConfirm();
        void onCancel();
    }
}
