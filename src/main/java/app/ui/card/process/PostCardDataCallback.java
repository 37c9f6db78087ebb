package app.ui.card.process;

import app.payment.network.ResultListener;
import eu.quamera.pia.network.model.PostCardDataResponse;

/**
 * Receives the terminal's answer; called on the network thread.
 */
public interface PostCardDataCallback extends ResultListener<PostCardDataResponse> {
    void onResult(PostCardDataResponse response);
}
