package app.payment.network;

import pia.sdk.internal.config.CardConfig;

import eu.quamera.pia.network.PiaRestAPI;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PiaApiClient {

    public static final String TERMINAL_URL_PROPERTY = "pia.terminal.url";

    public static PiaApiClient instance;

    public PiaRestAPI api;


    public PiaApiClient() {
        String baseUrl;
        // Test mode picks the test host; both base URLs end in "/" as Retrofit requires for
        // relative endpoints.
        if (CardConfig.isTestMode())
            baseUrl = "https://test.epayment.quamera.eu/";
        else
            baseUrl = "https://epayment.quamera.eu/";
        // The one setting that points a run at another terminal, such as the stand-in in stubs/
        if (System.getProperty(TERMINAL_URL_PROPERTY) != null)
            baseUrl = System.getProperty(TERMINAL_URL_PROPERTY);
        // Redirects are not followed so that the callback can inspect the Location header
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder().followRedirects(false);
        // The scalars converter delivers the body as a raw String, which ResponseCallback searches
        // for "error".
        final Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build();
        api = retrofit.create(PiaRestAPI.class);
    }


}
