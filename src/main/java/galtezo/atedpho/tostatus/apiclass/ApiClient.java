/*
 * Builds one Retrofit service that is shared through a static field. The constructor stores the
 * Context in a static field, then builds an OkHttp client with a 10 MB disk cache in the app's
 * cache directory, 30-second connect and read timeouts, a cache-header network interceptor and
 * full body logging. It wraps that client in a Retrofit proxy for Restapi. getService returns null
 * until an ApiClient has been constructed. The interceptor reads the same static Context, so the
 * constructor must run before any request is sent.
 */
package galtezo.atedpho.tostatus.apiclass;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.content.Context;

import galtezo.atedpho.tostatus.other.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class ApiClient {

    /**
     * Shared static Context; each new ApiClient overwrites it, and the interceptor reads it for
     * every GET that passes through.
     */
    public static Context appContext;
    /**
     * Static token, handed out through ApiConfig.getAppToken.
     */
    public static String appToken = "YAlhmX6GPIK";

    /**
     * Replaced each time an ApiClient is built, so the base URL of the most recent construction is
     * the one in use.
     */
    private static Restapi service;

    public ApiClient(String baseUrl, Context context) {
        appContext = context;
        initService(baseUrl);
    }

    public static Restapi getService() {
        return service;
    }

    private static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Only GET requests get a request-side Cache-Control header; other methods are sent
            // unchanged.
            if (request.method().equals("GET")) {
                // the rebuilt request is sent, online allowing the network, offline asking for the cache only
                if (NetworkUtils.isConnected(appContext)) {
                    // 60 * 15 is 900 seconds, so a stored reply up to fifteen minutes stale is
                    // accepted.
                    request = request.newBuilder().header("Cache-Control", "public, max-stale=" + 60 * 15).build();
                } else {
                    request = request.newBuilder().header("Cache-Control", "only-if-cached").build();
                }
            }
            Response response = chain.proceed(request);
            // Every response, whatever its method, is rewritten as cacheable for 900 seconds,
            // replacing any Cache-Control header the server sent.
            return response.newBuilder().header("Cache-Control", "public, max-age=" + 60 * 15).build();
        }
    };

    private static void initService(String baseUrl) {
        okhttp3.Cache cache = new okhttp3.Cache(appContext.getCacheDir(), 10 * 1024 * 1024); // 10MB

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.cache(cache);
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        // Added as a network interceptor, so OkHttp runs it between its cache and the wire rather
        // than around the cache.
        clientBuilder.networkInterceptors().add(cacheInterceptor);
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        clientBuilder.interceptors().add(loggingInterceptor);
        // The scalars converter turns reply bodies into String, which suits the Call<String>
        // methods of Restapi.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .client(clientBuilder.build())
                .build();

        service = retrofit.create(Restapi.class);

    }
}
