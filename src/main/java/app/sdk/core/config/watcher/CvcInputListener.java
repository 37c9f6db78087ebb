package app.sdk.core.config.watcher;

/**
 * The new-card form's fields report each change and ask to move on once complete.
 */
public interface CvcInputListener {
    void onTextChanged(String text);

    void focusNextInvalidField();
}
