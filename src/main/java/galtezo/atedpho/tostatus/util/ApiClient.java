/*
 * Builds Retrofit calls for the server endpoints, each carrying an encrypted JSON body. Every
 * public fetch method follows the same path. It returns null without a request when the stored
 * Yournet flag is set, then checks for an active VPN. Otherwise it adds a timestamp to the
 * caller's parameter map, serializes and encrypts that map, wraps it with buildJson and passes it
 * to the matching Restapi method. Finding a VPN sets the Yournet flag and clears the login flag in
 * PreferenceStore, so that state reaches the rest of the app through preferences. The returned
 * Call is not yet executed; callers must check it for null and then run it.
 */
package galtezo.atedpho.tostatus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateFormat;

import galtezo.atedpho.tostatus.apiclass.Restapi;
import galtezo.atedpho.tostatus.parseclass.AppModel;
import galtezo.atedpho.tostatus.parseclass.CrewModel;
import galtezo.atedpho.tostatus.parseclass.FormModel;
import galtezo.atedpho.tostatus.parseclass.LoginClass;
import galtezo.atedpho.tostatus.parseclass.ManyModel;
import galtezo.atedpho.tostatus.parseclass.NewsModel;
import galtezo.atedpho.tostatus.parseclass.PocketModel;
import galtezo.atedpho.tostatus.parseclass.RegisterClass;
import galtezo.atedpho.tostatus.parseclass.SplashModel;
import galtezo.atedpho.tostatus.parseclass.TapModel;
import galtezo.atedpho.tostatus.parseclass.TaskModel;
import galtezo.atedpho.tostatus.parseclass.ValueModel;
import galtezo.atedpho.tostatus.parseclass.ViewModel;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class to handle API calls.
 */
public class ApiClient {

    public static String sessionKey = "36jxgNb4C";
    /**
     * Public static value returned by TokenUtils.getSaltKey.
     */
    public static String saltKey = "kymcY0L";
    /**
     * Replaced by a freshly built Retrofit instance on every request, so it only holds the one
     * made for the latest call.
     */
    private Retrofit retrofit;
    private Context context;
    /**
     * Supplies the server base URL and the Yournet and login flags that the fetch methods read and
     * write.
     */
    private PreferenceStore prefs;

    public ApiClient(Context context) {
        this.context = context;
        prefs = new PreferenceStore(context);
    }

    /**
     * getSessionKey
     */
    public static String getSessionKey() {
        // Returns the apiKey of DeviceIdProvider, not this class's sessionKey field.
        return DeviceIdProvider.apiKey;
    }

    /**
     * Helper to produce a formatted date
     */
    private static String formatTime(long value, String format) {
        // Formats an epoch-millisecond value with Android's DateFormat, using the device's default
        // time zone and locale.
        return DateFormat.format(format, value).toString();
    }

    /**
     * Wraps two already-encrypted strings in a JSON object, with user under Constants.nnpKey and
     * code under the literal key ddp. Concatenating with an empty string turns a null code into
     * the text null instead of dropping the key. JSON errors are swallowed, so a failure returns
     * whatever was put before it.
     */
    private String buildJson(String user, String code) {
        JSONObject valReg = new JSONObject();
        try {
            valReg.put(Constants.nnpKey, user);
            valReg.put("ddp", "" + code);
        } catch (Exception e) {

        }
        return valReg.toString();
    }

    private Retrofit buildRetrofit(TreeMap<String,String> value_params) {
        // The base URL is read from preferences on every call. Retrofit's builder rejects a null
        // or malformed URL, and one whose path lacks a trailing slash; the fetch methods catch
        // that exception and return null.
        String baseUrl = prefs.getGifWhatsapp();
        // The current date and time is added to the parameters.
        value_params.put(Constants.iduuKey, formatTime(System.currentTimeMillis(), Constants.dateTimePattern));
        // The Gson converter lets Retrofit parse each response body into the model class named in
        // the matching Restapi signature.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * getSaltKey
     */
    public static String getSaltKey() {
        // Returns NetworkChecker.code rather than this class's saltKey field.
        return NetworkChecker.code;
    }

    /**
     * Reports whether a connected or connecting network is a VPN. From Lollipop on it checks each
     * network's type. On older releases it instead looks for an up interface named tun0. An
     * exception before the type check leaves the result false, so a failed check counts as no VPN.
     */
    private boolean isVpnActive() {
        boolean vpnInUse = false;
        try {
            List<NetworkInfo> networkInfos = new ArrayList<NetworkInfo>();
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    // Only networks that are connected or still connecting count, so an idle VPN
                    // entry does not trigger the block.
                    if (networkInfo.isConnectedOrConnecting()) {
                        networkInfos.add(networkInfo);
                    }
                }
            } else {
                for (final NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
                    if (networkInfo.isConnectedOrConnecting()) {
                        networkInfos.add(networkInfo);
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (final NetworkInfo networkInfo : networkInfos) {
                    // OR-accumulates across the list, so one VPN among several networks is enough
                    // to return true.
                    vpnInUse |= (networkInfo.getType() == ConnectivityManager.TYPE_VPN);
                }
            } else {
                final List<String> networkList = new ArrayList<String>();
                try {
                    // Interface enumeration errors are swallowed, which leaves the list empty and
                    // the answer false.
                    final List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (final NetworkInterface ni : nilist) {
                        if (ni.isUp()) {
                            networkList.add(ni.getName());
                        }
                    }
                } catch (Exception e) { }
                // Exact name match, so an interface named tun1 or ppp0 would not count.
                vpnInUse = networkList.contains("tun0");
            }
        } catch (Exception e) {
        }
        return vpnInUse;
    }

    /**
     * Copies the map into a JSON object. TreeMap iterates keys in sorted order, so {b=2, a=1} is
     * inserted as a then b, and Android's JSONObject keeps that insertion order when serializing.
     * A null value makes org.json remove the key rather than store it.
     */
    private String mapToJson(TreeMap<String,String> value_params) {
        JSONObject valReg = new JSONObject();
        for (String ut : value_params.keySet()) {
            String mValue = value_params.get(ut);
            try {
                valReg.put(ut, mValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valReg.toString();
    }

    /**
     * fetchRegister
     */
    public Call<RegisterClass> fetchRegister(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Once the Yournet flag is set, the method returns null without touching the network.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    // The body holds unp, encrypted with code as key, under the nnpKey field. The
                    // timestamped parameter JSON, encrypted with unp as key, goes under ddp. Both
                    // code and unp must encode to 16 bytes for TokenUtils.encrypt; otherwise an
                    // exception reaches the catch below and null is returned.
                    return buildRetrofit(value_params).create(Restapi.class).registerClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    // A VPN sets Yournet and clears the login flag. Nothing in this class clears
                    // Yournet again, so every later fetch returns null at the first check.
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means no call was built: either Yournet is set, a VPN was found, or building the
        // request threw.
        return null;
    }

    /**
     * fetchLogin
     */
    public Call<LoginClass> fetchLogin(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.loginClass and parsing a LoginClass.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).loginClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchWallet
     */
    public Call<PocketModel> fetchWallet(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.walletClass and parsing a
        // PocketModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).walletClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchSight
     */
    public Call<ViewModel> fetchSight(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.sightClass and parsing a ViewModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).sightClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchTeam
     */
    public Call<CrewModel> fetchTeam(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.teamClass and parsing a CrewModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).teamClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchJournal
     */
    public Call<FormModel> fetchJournal(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.journalClass and parsing a
        // FormModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).journalClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchSplash
     */
    public Call<SplashModel> fetchSplash(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.splashClass and parsing a
        // SplashModel. Like the others, it returns null when Yournet is already set.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).splashClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchMyWork
     */
    public Call<TaskModel> fetchMyWork(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.myWorkClass and parsing a TaskModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).myWorkClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchExtra
     */
    public Call<ManyModel> fetchExtra(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.extraClass and parsing a ManyModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).extraClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchTick
     */
    public Call<TapModel> fetchTick(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.tickClass and parsing a TapModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).tickClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchNews
     */
    public Call<NewsModel> fetchNews(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.newsClass and parsing a NewsModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).newsClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchAmount
     */
    public Call<ValueModel> fetchAmount(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.amountClass and parsing a
        // ValueModel.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).amountClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fetchDown
     */
    public Call<AppModel> fetchDown(String nnp, TreeMap<String,String> value_params, String unp, String code) {
        // Same flow as fetchRegister, posting through Restapi.downClass and parsing an AppModel.
        // It also adds the timestamp to the caller's map.
        try {
            if (!prefs.isYournet()) {
                if (!isVpnActive()) {
                    return buildRetrofit(value_params).create(Restapi.class).downClass(nnp, buildJson(TokenUtils.encrypt(unp, code),
                            TokenUtils.encrypt(mapToJson(value_params), unp)));
                }else {
                    prefs.setYournet(true);
                    prefs.setLogin(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
