package sdk.internal.core.util;

/**
 * Whether the registration of the payment in progress has been started, so that a recreated
 * screen does not register it again.
 */
public class RegisterCallManager {

    public static RegisterCallManager instance;

    public RegisterCallState resigterState = RegisterCallState.REGISTER_CALL_NOT_INITIATED;

    public static RegisterCallManager getInstance() {
        if (instance == null) {
            instance = new RegisterCallManager();
        }
        return instance;
    }
}
