/*
 * Gson target for a reply holding a success string, a message and a second message string,
 * dial_msg, read from gif__d_msg.
 */
package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

public class AppModel {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__msg")
    private String msg;
    @SerializedName("gif__d_msg")
    private String dial_msg;

    public String getDial_msg() {
        return dial_msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }
}
