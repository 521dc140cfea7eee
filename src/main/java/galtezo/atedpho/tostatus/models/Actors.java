/*
 * Serializable data holder for one listed item: a title, an app id, a category id and an image
 * reference, each read and written through plain getters and setters. It also carries a count
 * field and a public static string field, neither of which has an accessor.
 */
package galtezo.atedpho.tostatus.models;

import java.io.Serializable;

public class Actors implements Serializable {

    private String title;

    private String app_id;

    private String cat_id;

    private String image;

    int count;
    public static String  juice = "jm6y";



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public String getCatId() {
        return cat_id;
    }

    public void setCatId(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
