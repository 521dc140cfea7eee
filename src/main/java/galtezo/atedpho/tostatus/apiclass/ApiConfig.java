/*
 * Gives static access to the token held in ApiClient and to a static key string.
 */
package galtezo.atedpho.tostatus.apiclass;

public class ApiConfig {

    public static String apiKey = "ubAvB";


    private static Restapi restService;

    public static String getAppToken() {
        return ApiClient.appToken;
    }


}
