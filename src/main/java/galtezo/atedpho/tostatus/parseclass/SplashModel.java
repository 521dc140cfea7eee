package galtezo.atedpho.tostatus.parseclass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a large configuration reply: a success string, a message, a version, several
 * flag and count strings, links, top and bottom values, and a list of typed ad-code entries. Every
 * value is a string, so flags and counts need converting wherever they are read.
 */
public class SplashModel {

    @SerializedName("Success")
    private String success;
    @SerializedName("gif__i_all")
    private String inact_all;
    @SerializedName("gif__b")
    private String bottom;
    @SerializedName("gif__i_tsk")
    private String isTask;
    @SerializedName("gif__t")
    private String top;
    @SerializedName("gif__i_fns")
    private String isFinish;
    /**
     * The field names do not match the keys word for word: clk_cnt reads gif__clk_pos and ins_cnt
     * reads gif__inst_pos.
     */
    @SerializedName("gif__clk_pos")
    private String clk_cnt;
    @SerializedName("gif__lnk")
    private String tele_link;
    @SerializedName("gif__h_slnk")
    private String hide_subs;
    @SerializedName("gif__h_lnk")
    private String hide_tele;
    @SerializedName("gif__inst_pos")
    private String ins_cnt;
    @SerializedName("gif__slnk")
    private String subs_link;
    @SerializedName("gif__i")
    private String next_inter;
    @SerializedName("gif__p_p_lnk")
    private String policy_link;
    @SerializedName("gif__msg")
    private String msg;
    @SerializedName("gif__v")
    private String vers;
    /**
     * Starts empty, so getData never returns null when gif__data is missing.
     */
    @SerializedName("gif__data")
    private List<Data> data = new ArrayList<>();

    public String getBottom() {
        return bottom;
    }

    public String getClk_cnt() {
        return clk_cnt;
    }

    public List<Data> getData() {
        return data;
    }

    public String getHide_subs() {
        return hide_subs;
    }

    public String getHide_tele() {
        return hide_tele;
    }

    public String getInact_all() {
        return inact_all;
    }

    public String getIns_cnt() {
        return ins_cnt;
    }

    public String getIsFinish() {
        return isFinish;
    }

    public String getIsTask() {
        return isTask;
    }

    public String getNext_inter() {
        return next_inter;
    }

    public String getPolicy_link() {
        return policy_link;
    }

    public String getSubs_link() {
        return subs_link;
    }

    public String getSuccess() {
        return success;
    }

    public String getTele_link() {
        return tele_link;
    }

    public String getTop() {
        return top;
    }

    public String getVers() {
        return vers;
    }

    /**
     * Only bottom and top have setters, so these two can be replaced after parsing while the other
     * values stay as parsed.
     */
    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public void setTop(String top) {
        this.top = top;
    }

    /**
     * One list entry pairing a type string with an ads_code string. Its gif__t key is separate
     * from the outer top field's gif__t, because Gson maps each class on its own.
     */
    public class Data {

        @SerializedName("gif__t")
        private String type;
        @SerializedName("gif__a_cd")
        private String ads_code;

        public String getAds_code() {
            return ads_code;
        }

        public String getType() {
            return type;
        }
    }

}
