/*
 * Names the card-field presenter type and adds nothing to the inherited Presenter contract.
 */
package app.card.input;

import app.ui.base.Presenter;

public interface CardFieldCallback extends Presenter {
}
