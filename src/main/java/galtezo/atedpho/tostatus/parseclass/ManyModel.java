package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a reply with a success string and a list of entries, each holding a name, a logo
 * value, a link and a package name as plain strings. The list starts empty, so a reply without
 * gif__data yields no entries instead of null.
 */
public class ManyModel {

    @SerializedName("Success")
    private String success;

    @SerializedName("gif__data")
    private List<Data> mData = new ArrayList<>();

    public String getSuccess() {
        return success;
    }

    /**
     * One entry. The link key is gif__lnk and the package key is gif__p_name.
     */
    public class Data {

        @SerializedName("gif__n")
        private String name;
        @SerializedName("gif__l")
        private String logo;
        @SerializedName("gif__lnk")
        private String link;
        @SerializedName("gif__p_name")
        private String package_name;

        public String getLink() {
            return link;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getPackage_name() {
            return package_name;
        }
    }

    public List<Data> getmData() {
        return mData;
    }
}
