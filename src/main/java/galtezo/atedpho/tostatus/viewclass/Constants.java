/*
 * Public static string constants, mostly key names plus one date pattern, that other classes read
 * by name; none is declared final, so any code can reassign one at runtime and every later reader
 * sees the new value.
 */
package galtezo.atedpho.tostatus.viewclass;

public class Constants {

    public static String deviceIdKey ="device_id";

    /**
     * userIdKey and userIdAltKey differ only by the underscore, so they are two distinct keys, not
     * aliases.
     */
    public static String userIdKey ="user_id";
    public static String userIdAltKey ="userid";
    public static String mobileKey ="mobile";
    public static String settingIdKey ="setting_id";
    public static String statusKey ="status";
    public static String sameKey ="same";
    public static String nameKey ="name";
    public static String installKey ="install";
    public static String countKey ="count";
    /**
     * AesCrypto.getExtraKey returns whatever this field holds at call time.
     */
    public static String extraKey ="FbFrTmTae";
    public static String methodKey ="method";
    public static String asKey ="as";

    public static String contactKey ="contact";
    public static String amountKey ="amount";
    public static String uidKey ="uid";
    public static String numericCodeKey ="766";
    public static String welcomeScreenKey ="welcome";
    public static String newUserKey ="new_user";
    public static String manScreenKey ="man_scrn";


    public static String balanceDataKey ="balance_data";
    public static String limitTaskKey ="lmt_tsk";
    public static String todayKey ="today";
    public static String requestKey ="request";
    public static String rechargeListKey ="recharge_list";
    public static String appListKey ="app_lst";
    public static String notificationListKey ="notification_list";
    public static String teamMemberKey ="team_member";
    /**
     * As a java.text date pattern, HH is the 0 to 23 hour field, so afternoon hours appear as 13
     * to 23 with no AM/PM marker.
     */
    public static String dateTimePattern ="yyyy-MM-dd HH:mm:ss";
    public static String iduuKey ="iduu";
    public static String nnpKey ="nnp";
    public static String txtNameKey ="txtname";
    public static String txtNumberKey ="txtnumber";
    public static String txtPassKey ="txtpass";
    public static String modelNoKey ="modelno";
    public static String refNumberFromKey ="ref_number_from";
    /**
     * mobileKey, mobileAltKey and mobileNumKey all hold the same text, so when used as keys they
     * address one and the same entry.
     */
    public static String mobileAltKey ="mobile";

    public static String uniqueKey ="unique";
    public static String androidIdKey ="androidid";
    public static String userContactKey ="usercontact";
    public static String userPasswordKey ="userpassword";
    public static String mobileNumKey ="mobile";
    public static String imeiKey ="imei";



}
