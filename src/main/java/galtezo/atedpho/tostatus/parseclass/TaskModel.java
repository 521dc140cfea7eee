package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a reply with a success string and ten more strings named after their own JSON
 * keys. They are grouped by the prefixes c, i and v, each with limit, second and success values.
 * Each getter returns the raw string, or null when its key is missing; nothing here converts them
 * to numbers.
 */
public class TaskModel {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__c_limit")
    private String gif__c_limit;
    @SerializedName("gif__c_second")
    private String gif__c_second;
    @SerializedName("gif__c_success")
    private String gif__c_success;
    /**
     * gif__i_fail is the only fail value; the c and v groups have no counterpart.
     */
    @SerializedName("gif__i_fail")
    private String gif__i_fail;
    @SerializedName("gif__i_limit")
    private String gif__i_limit;
    @SerializedName("gif__i_second")
    private String gif__i_second;
    @SerializedName("gif__i_success")
    private String gif__i_success;
    @SerializedName("gif__v_limit")
    private String gif__v_limit;
    @SerializedName("gif__v_second")
    private String gif__v_second;
    @SerializedName("gif__v_success")
    private String gif__v_success;

    public String getGif__c_limit() {
        return gif__c_limit;
    }

    public String getGif__c_second() {
        return gif__c_second;
    }

    public String getGif__c_success() {
        return gif__c_success;
    }

    public String getGif__i_fail() {
        return gif__i_fail;
    }

    public String getGif__i_limit() {
        return gif__i_limit;
    }

    public String getGif__i_second() {
        return gif__i_second;
    }

    public String getGif__i_success() {
        return gif__i_success;
    }

    public String getGif__v_limit() {
        return gif__v_limit;
    }

    public String getGif__v_second() {
        return gif__v_second;
    }

    public String getGif__v_success() {
        return gif__v_success;
    }

    public String getSuccess() {
        return success;
    }

}
