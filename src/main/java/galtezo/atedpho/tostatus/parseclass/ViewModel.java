package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a reply with a success string, a message, and a total count kept as the raw
 * string from gif__t_cnt.
 */
public class ViewModel {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__t_cnt")
    private String total_cnt;
    @SerializedName("gif__msg")
    private String msg;

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public String getTotal_cnt() {
        return total_cnt;
    }
}
