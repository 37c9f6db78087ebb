package pia.sdk.internal.ui.progress;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The progress indicator for an Activity that is not a FragmentActivity: the platform
 * DialogFragment, shown with the platform FragmentManager.
 */
@SuppressWarnings("deprecation")
public class LegacyProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(new ProgressBar(getActivity()));
        return dialog;
    }
}
