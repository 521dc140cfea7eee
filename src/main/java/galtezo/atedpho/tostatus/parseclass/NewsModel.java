package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a reply with a success string and a list of notification entries, each with a
 * date-time string and its text.
 */
public class NewsModel {

    @SerializedName("Success")
    private String success;

    /**
     * The list is read from gif__ndata, not from the gif__data key the other list models use. It
     * stays empty if that key is absent.
     */
    @SerializedName("gif__ndata")
    private List<Notification> notify = new ArrayList<>();

    public List<Notification> getNotify() {
        return notify;
    }

    public String getSuccess() {
        return success;
    }

    public class Notification {

        @SerializedName("gif__d")
        private String datetime;
        @SerializedName("gif__nt")
        private String notification;

        public String getDatetime() {
            return datetime;
        }

        public String getNotification() {
            return notification;
        }
    }
}
