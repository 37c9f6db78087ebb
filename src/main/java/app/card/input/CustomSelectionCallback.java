/*
 * onCreateActionMode returns false, which cancels the action mode, so text selection in a field
 * using this callback shows no copy, cut or paste menu.
 */
package app.card.input;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Offers no copy/paste menu on the card number field.
 */
public class CustomSelectionCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) { }
}
