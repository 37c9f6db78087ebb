/*
 * The progress operations a presenter may call on its attached screen.
 */
package app.ui.base;

public interface View {
    void showProgress();

    void hideProgress();
}
