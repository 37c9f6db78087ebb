/*
 * Turns the terminal's raw string reply to posted card data into one PostCardDataResponse and
 * hands it to the listener. A 2xx body becomes 3-D Secure HTML or an error taken from an error
 * URL. A 302 whose Location points at PayPal checkout or at the transaction's own redirect or
 * cancel URL becomes PAYPAL, SUCCESS or ERROR. Any reply still without a status becomes a
 * BadRequest error, and a transport failure becomes a Networking error, so each callback delivers
 * exactly one result.
 */
package app.payment.network;

import app.payment.result.TerminalRequestError;
import app.ui.card.process.PostCardDataCallback;

import android.net.Uri;

import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.network.model.PostCardDataResponse;
import eu.quamera.pia.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback implements Callback<String> {

    /**
     * The log tag is PiaApiClient's simple name, so entries from this callback appear under the
     * client's tag.
     */
    public static final String TAG = PiaApiClient.class.getSimpleName();

    /**
     * Held as a ResultListener but cast to PostCardDataCallback on every delivery, so any other
     * implementation throws ClassCastException.
     */
    public ResultListener<PostCardDataResponse> listener;
    /**
     * Supplies the OK and cancel redirect URLs, which serve as exits for 3-D Secure and PayPal and
     * as the patterns that recognize a finishing 302.
     */
    public TransactionInfo transactionInfo;


    public ResponseCallback(ResultListener<PostCardDataResponse> listener, TransactionInfo transactionInfo) {
        this.listener = listener;
        this.transactionInfo = transactionInfo;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        PostCardDataResponse transRes = new PostCardDataResponse();
        // Only 2xx codes count as successful; a 302 therefore takes the else branch below.
        if (response.isSuccessful()) {
            // A 2xx body is the terminal's error URL when it is no markup and holds "error"; any
            // other body is taken as 3-D Secure HTML to render, with the transaction's OK and
            // cancel URLs as exits.
            boolean isErrorUrl = response.body() != null && !response.body().trim().startsWith("<") && response.body().contains("error");
            if (response.body() != null && !isErrorUrl) {
                LogUtils.logD(TAG, "[onResponse] [response:" + (response.body()) + "]");
                transRes.setStatus(PostCardDataResponse.Status.THREEDSECURE);
                transRes.setRedirectHtml(response.body());
                transRes.setRedirectOkUrl(transactionInfo.getRedirectUrl());
                transRes.setRedirectCancelUrl(transactionInfo.getCancelRedirectUrl());
            } else {
                // Also reached for a 2xx with a null body, which ends as UNKNOWN_TERMINAL_ERROR.
                LogUtils.logE(TAG, "[onResponse] [response:Unexpected error]");
                transRes.setStatus(PostCardDataResponse.Status.ERROR);
                // The error URL is parsed as a URI, and its "error" query parameter becomes the
                // error message.
                if (isErrorUrl) {
                    Uri errorUri = Uri.parse(response.body());
                    transRes.setError(new PiaError(PiaErrorCode.GENERIC_ERROR, errorUri.getQueryParameter("error")),
                            new TerminalRequestError.ResponseContainsError(response.toString()));
                } else {
                    transRes.setError(new PiaError(PiaErrorCode.UNKNOWN_TERMINAL_ERROR, response.toString()),
                            new TerminalRequestError.ResponseContainsError(response.toString()));
                }
            }
        } else {

            // Only a 302 carrying a Location header is inspected. Other non-2xx codes, and 302s
            // that match none of the checks below, leave the status null and end as BadRequest.
            if (response.code() == 302 && response.headers() != null && response.headers().get("Location") != null) {
                Uri locationUri = Uri.parse(response.headers().get("Location"));
                LogUtils.logD(TAG, "[onResponse] [Location:" + (locationUri.toString())+ "]");
                // The host test ignores case but "_express-checkout" must match exactly; the
                // Location URL itself is stored as the redirect content.
                if (locationUri.toString().toLowerCase().contains("paypal.com") && locationUri.toString().contains("_express-checkout")) {
                    transRes.setStatus(PostCardDataResponse.Status.PAYPAL);
                    transRes.setRedirectHtml(locationUri.toString());
                    transRes.setRedirectOkUrl(transactionInfo.getRedirectUrl());
                    transRes.setRedirectCancelUrl(transactionInfo.getCancelRedirectUrl());
                } else if ((transactionInfo.getRedirectUrl() != null && locationUri.toString().contains(transactionInfo.getRedirectUrl())) ||
                        (transactionInfo.getCancelRedirectUrl() != null && locationUri.toString().contains(transactionInfo.getCancelRedirectUrl()))) {
                    if ("OK".equals(locationUri.getQueryParameter("responseCode"))){
                        transRes.setStatus(PostCardDataResponse.Status.SUCCESS);
                    }else{
                        transRes.setStatus(PostCardDataResponse.Status.ERROR);
                        transRes.setError(new PiaError(PiaErrorCode.UNKNOWN_TERMINAL_ERROR, response.toString()),
                                new TerminalRequestError.UnrecognizedRedirectURL(locationUri,transactionInfo.getRedirectUrl(), response.toString()));
                    }
                }
            }
        }
        // A null status means no branch above recognized the reply.
        if (transRes.getStatus() != null) {
            ((PostCardDataCallback) listener).onResult(transRes);
        } else {
            transRes.setStatus(PostCardDataResponse.Status.ERROR);
            transRes.setError(new PiaError(PiaErrorCode.UNKNOWN_TERMINAL_ERROR, response.toString()),
                    new TerminalRequestError.BadRequest(response.code(), response.toString()));
            ((PostCardDataCallback) listener).onResult(transRes);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable throwable) {
        LogUtils.logE(TAG, "[onFailure] [throwable:" + ((throwable.getMessage() != null) ? throwable.getMessage() :
                throwable.getClass().getSimpleName() + "]"));
        // Reached when no usable HTTP response exists, such as a network exception; the throwable
        // is kept inside the Networking error.
        PostCardDataResponse cardResponse = new PostCardDataResponse();
        cardResponse.setStatus(PostCardDataResponse.Status.ERROR);
        cardResponse.setError(new PiaError(PiaErrorCode.REQUEST_FAILED),
                new TerminalRequestError.Networking(throwable));
        ((PostCardDataCallback) listener).onResult(cardResponse);
    }
}
