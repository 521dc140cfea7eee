package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a reply carrying a success string, a message, a user id, a ref_code value and a
 * user name. Any field whose key is missing from the JSON stays null.
 */
public class LoginClass {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__msg")
    private String msg;
    @SerializedName("gif__u")
    private String user_id;
    @SerializedName("gif__r_cd")
    private String ref_code;
    @SerializedName("gif__n")
    private String u_name;

    public String getMsg() {
        return msg;
    }

    public String getRef_code() {
        return ref_code;
    }

    public String getSuccess() {
        return success;
    }

    public String getU_name() {
        return u_name;
    }

    public String getUser_id() {
        return user_id;
    }
}
