package app.util;

import pia.sdk.internal.ui.progress.ProgressDialog;

/**
 * Holds the progress dialog a screen showed last, for hideProgress to dismiss.
 */
public class ProgressHolder {
    public ProgressDialog progressDialog;
}
