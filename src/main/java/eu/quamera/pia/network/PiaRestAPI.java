package eu.quamera.pia.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The terminal's calls. Each answers with the raw body, which ResponseCallback reads: a 3-D
 * Secure page, a body with an error, or a 302 to PayPal or to the transaction's redirect URL.
 */
public interface PiaRestAPI {

    /**
     * Posts a new card (number, expiry MMYY, CVC) or a saved card (token, CVC) for a registered
     * transaction.
     */
    @FormUrlEncoded
    @POST("Terminal/default.aspx")
    Call<String> postCardData(@Query("merchantId") String merchantId,
                              @Query("transactionId") String transactionId,
                              @Field("cardNumber") String cardNumber,
                              @Field("expiryDate") String expiryDate,
                              @Field("securityCode") String securityCode,
                              @Field("tokenId") String tokenId,
                              @Field("storeCard") boolean storeCard);

    /**
     * Starts a registered transaction's PayPal payment.
     */
    @GET("Terminal/default.aspx?paymentMethod=PayPal")
    Call<String> payWithPayPal(@Query("merchantId") String merchantId,
                               @Query("transactionId") String transactionId);
}
