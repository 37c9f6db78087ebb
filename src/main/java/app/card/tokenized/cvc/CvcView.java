/*
 * Contract the CVC presenter uses to drive the tokenized-card screen: loading card data, binding
 * views, field styling, pay button state and the keyboard.
 */
package app.card.tokenized.cvc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;


public interface CvcView extends app.ui.base.View {
    void loadCardInfo(Bundle savedInstanceState);
    void bindViews(View rootView);
    void notifyCardScreenShown();
    void hideKeyboard();
    void showCvcValidation(boolean valid);
    void resetFieldStyle();
    void setPayEnabled(boolean enabled);
    String getCvcText();
    Context getHostContext();
}
