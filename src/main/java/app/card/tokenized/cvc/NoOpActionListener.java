package app.card.tokenized.cvc;

import app.ui.base.BaseActivity;

/**
 * Dialog callback whose actions do nothing. The fragment argument is not kept.
 */
public class NoOpActionListener implements BaseActivity.DialogCallback {
    public NoOpActionListener(TokenCardCvcFragment fragment) { }

    @Override
    public void onConfirm() { }

    @Override
    public void onCancel() { }
}
