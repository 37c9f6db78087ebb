/*
 * Marker presenter type for the tokenized-card CVC screen; it adds nothing to Presenter.
 */
package app.card.tokenized.cvc;

import app.ui.base.Presenter;

public interface CvcPresenter extends Presenter {
}
