package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a reply with a success string and a list of name and contact entries. The list
 * starts empty, so getmData returns an empty list rather than null when gif__data is absent.
 */
public class CrewModel {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__data")
    private List<Data> mData = new ArrayList<>();

    public String getSuccess() {
        return success;
    }

    /**
     * One list element, filled by Gson from the gif__c and gif__n keys.
     */
    public class Data {

        @SerializedName("gif__c")
        private String contact;
        @SerializedName("gif__n")
        private String name;

        public String getContact() {
            return contact;
        }

        public String getName() {
            return name;
        }
    }

    public List<Data> getmData() {
        return mData;
    }
}
