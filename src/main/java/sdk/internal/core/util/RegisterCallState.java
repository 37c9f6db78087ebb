/*
 * The two states of whether a registration call has been started.
 */
package sdk.internal.core.util;

public enum RegisterCallState {
    REGISTER_CALL_NOT_INITIATED,
    REGISTER_CALL_INITIATED
}
