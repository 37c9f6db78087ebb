/*
 * The lifecycle hooks BaseActivity and BaseFragment call on resume, pause and stop.
 */
package app.ui.base;

public interface Presenter {
    void attachView(View view);

    void detachView();

    void pause();
}
