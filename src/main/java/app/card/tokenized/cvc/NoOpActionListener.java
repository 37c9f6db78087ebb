package app.card.tokenized.cvc;

import app.ui.base.BaseActivity;

/**
 * Dialog callback whose actions do nothing.
 */
public class NoOpActionListener implements BaseActivity.DialogCallback {
    @Override
    public void onConfirm() { }

    @Override
    public void onCancel() { }
}
