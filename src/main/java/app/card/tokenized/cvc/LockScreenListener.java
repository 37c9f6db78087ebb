/*
 * Dialog callback for the missing-lock-screen prompt; either choice disables the pay button.
 */
package app.card.tokenized.cvc;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import app.ui.base.BaseActivity;

public class LockScreenListener implements BaseActivity.DialogCallback {
    public final TokenCardCvcFragment fragment;

    public LockScreenListener(TokenCardCvcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        ((CvcPresenterImpl) fragment.presenter).setButtonEnabled(fragment.payButton, false);
        // Makes the fragment's onResume check for a secure keyguard after the user returns from
        // the password settings screen, and enable pay again if one now exists.
        fragment.keyguardPending = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        fragment.startActivity(intent);
    }

    @Override
    public void onCancel() {
        ((CvcPresenterImpl) fragment.presenter).setButtonEnabled(fragment.payButton, false);
    }
}
