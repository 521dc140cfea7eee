/*
 * Serializable holder for one image entry: an image URL, an app URL, app and category ids, a
 * numeric content id, an image category and a count, mostly behind getters and setters. The static
 * getApiKey uses no instance state and simply returns ModelClass.go.
 */
package galtezo.atedpho.tostatus.models;

import java.io.Serializable;

public class WallModel implements Serializable {

    String ImageUrl;
    String App_url;

    private String app_id;

    private String cat_id;

    private int  con_id;

    String ImageCategory;
    int count;


    public static String  usr = "ahBT";

    /**
     * Static, so it can be called without an instance. Its result depends only on the value
     * ModelClass.go holds at call time.
     */
    public static String getApiKey() {
        return ModelClass.go;
    }
    public String getImageUrl() {
        return ImageUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    public String getImageCategory() {
        return ImageCategory;
    }

    public void setConId(int con_id) {
        this.con_id = con_id;
    }

    public void setImageCategory(String imageCategory) {
        this.ImageCategory = imageCategory;
    }

    public int getCount() {
        return count;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public String getAppId() {
        return app_id;
    }

    public void setCatId(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCatId() {
        return cat_id;
    }

    public int getConId() {
        return con_id;
    }
}
