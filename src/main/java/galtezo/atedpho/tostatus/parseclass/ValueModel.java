package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target holding only a success string and a message from gif__msg; missing keys leave null.
 */
public class ValueModel {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__msg")
    private String msg;


    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }
}
