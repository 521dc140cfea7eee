package galtezo.atedpho.tostatus.apiclass;

import a.aa;
import a.ac;
import a.u;
import a.x;

import android.content.Context;

import galtezo.atedpho.tostatus.other.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class ApiClient {

    public static Context appContext;
    public static String appToken = "YAlhmX6GPIK";

    private static Restapi service;

    /**
     * appContext must be set before initService, which reads its cache directory; each new
     * instance replaces the shared static service.
     */
    public ApiClient(String baseUrl, Context context) {
        appContext = context;
        initService(baseUrl);
    }

    /**
     * Null until an ApiClient has been constructed at least once.
     */
    public static Restapi getService() {
        return service;
    }

    private static final u cacheInterceptor = new u() {
        @Override
        public ac a(u.a_2 ichain) throws IOException {
            aa request = ichain.a();
            // Only GET requests are checked; other methods pass through unchanged.
            if (request.b().equals("GET")) {
                // the rebuilt request is not kept; the original request is sent
                if (NetworkUtils.isConnected(appContext)) {
                    request.e().a("Cache-Control", "only-if-cached").a();
                } else {
                    request.e().a("Cache-Control", "public, max-stale=" + 60 * 15).a();
                }
            }
            ac response = ichain.a(request);
            // The reply is marked public, max-age=900 (60 * 15 seconds, 15 minutes).
            return response.i().a("Cache-Control", "public, max-age=" + 60 * 15).a();
        }
    };

    private static void initService(String baseUrl) {
        // The cache lives in the app cache directory and holds up to 10,485,760 bytes.
        a.c cache = new a.c(appContext.getCacheDir(), 10 * 1024 * 1024); // 10MB

        x.a_2 clientBuilder = new x.a_2();
        clientBuilder.a(cache);
        clientBuilder.a(30, TimeUnit.SECONDS);
        clientBuilder.b(30, TimeUnit.SECONDS);
        clientBuilder.b().add(cacheInterceptor);
        a.b.a_2 loggingInterceptor = new a.b.a_2();
        loggingInterceptor.a(a.b.a_2.a_3.BODY);
        clientBuilder.a().add(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ApiConverterFactory())
                .client(clientBuilder.c())
                .build();

        service = retrofit.create(Restapi.class);

    }
}
