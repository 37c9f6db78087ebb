/*
 * A dialog button listener that reports onConfirm to an optional DialogCallback and then cancels
 * the dialog.
 */
package app.ui.base;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

        public final BaseActivity.DialogCallback callback;

        public CancelClickListener(BaseActivity.DialogCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With a null callback the click only closes the dialog.
            if (callback != null)callback.onConfirm();
            dialog.cancel();
        }

    }
