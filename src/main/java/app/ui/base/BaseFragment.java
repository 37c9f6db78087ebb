/*
 * The fragment counterpart of BaseActivity. It attaches its presenter in onResume and detaches it
 * in onStop, after super.onStop. Its progress dialogs are placed in the host activity's
 * FragmentManager. showDialog builds an alert that cannot be dismissed without a button, reports
 * the chosen button to a DialogCallback, and applies the configured label font when one is set.
 */
package app.ui.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import pia.sdk.internal.ui.progress.ProgressDialog;
import app.util.ProgressHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import eu.quamera.pia.PiaInterfaceConfiguration;

/**
 * <h1>Base Fragment Class</h1>
 * This class implements common steps for
 * any Fragment.
 **/
public abstract class BaseFragment extends Fragment implements View {

    /**
     * Each fragment has its own holder, separate from the activity's, so hideProgress here reaches
     * only dialogs this fragment showed.
     */
    public ProgressHolder progressHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHolder = new ProgressHolder();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().attachView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().detachView();
    }

    public abstract Presenter getPresenter();

    @Override
    public void showProgress() {
        // getActivity is null while the fragment is detached, which makes this throw, so it may
        // only be called while the fragment is attached.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager != null) {
            // a dialog still shown goes first, so no dialog is left that hideProgress cannot reach
            hideProgress();
            ProgressDialog progressDialog = new ProgressDialog();
            // Stored before show so hideProgress can reach the dialog as soon as it is displayed.
            progressHolder.progressDialog = progressDialog;
            progressDialog.show(fragmentManager, "progressDialog");
        }
    }

    @Override
    public void hideProgress() {
        ProgressDialog progressDialog = progressHolder.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showDialog(@Nullable String title, @NonNull String message,
                           @NonNull String positiveText, @Nullable String negativeText, @Nullable final BaseActivity.DialogCallback callback) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (title != null) builder.setTitle(title);
            builder.setMessage(message);
            // Back presses and outside touches do nothing, so the dialog closes only through a
            // button and its callback.
            builder.setCancelable(false);

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The callback runs before the dialog is cancelled.
                    if (callback != null) callback.onConfirm();
                    dialog.cancel();
                }
            });
            // Without negativeText only one button appears, and onCancel can never be called.
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (callback != null) callback.onCancel();
                        dialog.cancel();
                    }
                });
            }


            final AlertDialog alert = builder.create();
            // Styling comes after show because the title, message and button views are looked up
            // in the shown window.
            alert.show();


            // Runs only when a label font is configured; the title, the message and both buttons
            // all receive it.
            if (alert.getWindow() != null && PiaInterfaceConfiguration.getInstance().getLabelFont() != null) {
                ((TextView) alert.getWindow().findViewById(android.R.id.title)).setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
                ((TextView) alert.getWindow().findViewById(android.R.id.message)).setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
                ((Button) alert.getWindow().findViewById(android.R.id.button1)).setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
                ((Button) alert.getWindow().findViewById(android.R.id.button2)).setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
            }

        } catch (Exception e) {
        }

    }
}
