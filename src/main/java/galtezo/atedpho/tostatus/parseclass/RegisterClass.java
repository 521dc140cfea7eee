package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a reply with a success string and a message. The field is named message but
 * reads the gif__msg key.
 */
public class RegisterClass {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__msg")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }
}
