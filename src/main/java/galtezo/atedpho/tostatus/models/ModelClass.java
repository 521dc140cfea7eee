/*
 * Mutable row object shared by the list screens. Each screen fills only the fields its adapter
 * shows, and the rest stay null: a team row sets only name and phone, while a transaction row sets
 * name, method, phone, amount, date and status. Unlike Actors and WallModel it is not
 * Serializable. It also exposes two static values that other classes read: a method that forwards
 * ApiClient's session key, and a public string field.
 */
package galtezo.atedpho.tostatus.models;

import galtezo.atedpho.tostatus.util.ApiClient;

public class ModelClass {

    private String username;

    private String method;

    private String phone;

    private String value;

    private String h_date;

    private String status;

    private String app_name;

    private String appImage;

    private String pack_name;

    private String app_link;

    private String notification;

    private String notification_date;

    private String teamName;

    private String teamPhone;

    /**
     * Reads ApiClient.sessionKey each time it is called rather than caching it, so a later change
     * to that field is seen by every caller.
     */
    public static String getApiKey() {
        return ApiClient.sessionKey;
    }

    /**
     * WallModel.getApiKey returns this field unchanged.
     */
    public static String  go = "KEI0nAfu";


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * FormActivity copies the date string into h_date unparsed, exactly as the server row gave it.
     */
    public String getHDate() {
        return h_date;
    }

    public void setHDate(String h_date) {
        this.h_date = h_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAppName(String app_name) {
        this.app_name = app_name;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setPackName(String pack_name) {
        this.pack_name = pack_name;
    }

    public String getAppLink() {
        return app_link;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getNotification() {
        return notification;
    }

    public void setAppLink(String app_link) {
        this.app_link = app_link;
    }

    public String getNotificationDate() {
        return notification_date;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setNotificationDate(String notification_date) {
        this.notification_date = notification_date;
    }
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamPhone( String teamPhone) {
        this.teamPhone = teamPhone;
    }
}
