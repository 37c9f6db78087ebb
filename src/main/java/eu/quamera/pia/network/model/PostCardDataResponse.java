/*
 * Holds the terminal's answer to a posted card or PayPal request: a status that picks the next
 * step, the redirect page with its OK and cancel URLs, and, on failure, both the SDK error and the
 * terminal request error. Readers branch on the status first and then read only the fields that
 * status uses.
 */
package eu.quamera.pia.network.model;

import app.payment.result.TerminalRequestError;
import eu.quamera.pia.data.exception.PiaError;

/**
 * The terminal's answer to a card or PayPal post, as ResponseCallback reads it.
 */
public class PostCardDataResponse {

    /**
     * The card screen opens 3-D Secure on THREEDSECURE and ends on SUCCESS, and treats any other
     * status as a failure; the PayPal screen loads the page only on PAYPAL.
     */
    public enum Status {
        THREEDSECURE,
        ERROR,
        PAYPAL,
        SUCCESS
    }

    public Status status;
    /**
     * The 3-D Secure page's HTML, or the PayPal page's URL.
     */
    public String redirectHtml;
    /**
     * Passed with the redirect page to the PayPal view.
     */
    public String redirectOkUrl;
    public String redirectCancelUrl;
    public PiaError error;
    public TerminalRequestError terminalRequestError;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getRedirectHtml() {
        return redirectHtml;
    }

    public void setRedirectHtml(String redirectHtml) {
        this.redirectHtml = redirectHtml;
    }

    public String getRedirectOkUrl() {
        return redirectOkUrl;
    }

    public void setRedirectOkUrl(String redirectOkUrl) {
        this.redirectOkUrl = redirectOkUrl;
    }

    public String getRedirectCancelUrl() {
        return redirectCancelUrl;
    }

    public void setRedirectCancelUrl(String redirectCancelUrl) {
        this.redirectCancelUrl = redirectCancelUrl;
    }

    public PiaError getError() {
        return error;
    }

    public TerminalRequestError getTerminalRequestError() {
        return terminalRequestError;
    }

    /**
     * One setter keeps the two error fields in step; the card screen reads the terminal error for
     * the process result and the SDK error for the PiaResult.
     */
    public void setError(PiaError error, TerminalRequestError terminalRequestError) {
        this.error = error;
        this.terminalRequestError = terminalRequestError;
    }
}
