package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a reply carrying a success string and a current balance, kept as the raw JSON
 * string.
 */
public class PocketModel {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__c_blnc")
    private String current_balance;

    public String getCurrent_balance() {
        return current_balance;
    }

    public String getSuccess() {
        return success;
    }
}
