package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a reply with a success string and a list of records, each carrying name, amount,
 * contact, date, method and status. Every value is kept as text, so any numeric or date handling
 * has to happen after parsing. The list stays empty when gif__data is missing.
 */
public class FormModel {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__data")
    private List<Data> mData = new ArrayList<>();

    public String getSuccess() {
        return success;
    }

    public List<Data> getmData() {
        return mData;
    }

    /**
     * One record. Each field maps to a single-letter key after the gif__ prefix; for example,
     * gif__a maps to amount and gif__m maps to method.
     */
    public class Data {

        @SerializedName("gif__n")
        private String name;
        @SerializedName("gif__a")
        private String amount;
        @SerializedName("gif__c")
        private String contact;
        @SerializedName("gif__d")
        private String date;
        @SerializedName("gif__m")
        private String method;
        @SerializedName("gif__s")
        private String status;

        public String getAmount() {
            return amount;
        }

        public String getContact() {
            return contact;
        }

        public String getDate() {
            return date;
        }

        public String getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }
    }
}
