/*
 * Wraps one SharedPreferences file, named after the app's package, with getters and setters for
 * user details, links, counters, limits and ad codes. Each setter writes a single key and commits
 * it synchronously. Each getter returns the stored value or a default, "" for strings and false
 * for booleans. Most values, counts and limits included, are stored as strings, so a caller that
 * needs a number must parse it. md5Hex is a separate helper that touches no preferences.
 */
package galtezo.atedpho.tostatus.viewclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PreferenceStore {

    private Context context;
    /**
     * Opened once in the constructor and shared by every getter and setter, so they all read and
     * write the same file.
     */
    private SharedPreferences prefs;

    public static String tag ="TCZaG";
    public static String secondTag ="lX8";
    /**
     * Key names inside the preferences file; as private fields only this class addresses these
     * entries, and renaming one leaves values already saved under the old name unreadable through
     * this class.
     */
    private String userIdKey ="uId";
    private String userNameKey ="uName";
    private String phoneKey ="phone";
    private String refCodeKey ="ref_code";
    private String loginKey ="isLogin";
    private String imToolKey ="imTool";
    private String inactAllKey ="inact_all";
    private String upKey ="up";
    private String downKey ="down";
    private String versKey ="vers";
    private String insCountKey ="ins_cnt";
    private String clickCountKey ="clk_cnt";
    private String hideTeleKey ="hide_tele";
    private String hideSubsKey ="hide_subs";
    private String subsLinkKey ="subs_link";
    private String videoLimitKey ="v_limit";
    private String videoSecKey ="v_sec";
    private String successVideoKey ="succ_v";
    private String insLimitKey ="ins_limit";
    private String insSecKey ="ins_sec";
    private String successInsKey ="succ_ins";
    private String failInstlKey ="fail_instl";
    private String clickLimitKey ="clk_limit";
    private String clickSecKey ="clk_sec";
    private String successClickKey ="succ_clk";
    private String countKey ="count";
    private String gifWhatsappKey ="gif_whatsapp";
    private String teleLinkKey ="tele_link";
    private String privacyLinkKey ="privacy_link";
    private String yournetKey ="yournet";
    private String sNumKey ="s_num";
    private String nextInterKey ="nxtInr";
    private String finishKey ="isFinish";
    private String bannerCodeKey ="banner_code";
    private String interCodeKey ="inter_code";
    private String taskKey ="isTask";


    /**
     * Returns PackageAddedReceiver.tag as it is at call time, since that field is public and not
     * final.
     */
    public static String getReceiverTag() {
        return PackageAddedReceiver.tag;
    }

    public PreferenceStore(Context context){
        this.context = context;
        // MODE_PRIVATE limits the file to this app; because the name is the package name, every
        // PreferenceStore instance in the app opens the same file.
        prefs = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
    }

    public String getPrivacyLink(){
        return prefs.getString(privacyLinkKey,"");
    }

    public void setTeleLink(String hideTele){

        // commit blocks the calling thread until the write to disk finishes, and its boolean
        // success result is ignored; the value lands under teleLinkKey whatever the parameter is
        // called.
        prefs.edit().putString(teleLinkKey,hideTele).commit();

    }

    public String getSNum(){
        return prefs.getString(sNumKey,"");
    }

    public void setPrivacyLink(String hideTele){

        prefs.edit().putString(privacyLinkKey,hideTele).commit();
    }

    public String getNextInter(){
        return prefs.getString(nextInterKey,"");
    }

    public void setSNum(String hideTele){

        // On Android, putString with null works like remove, so after setSNum(null) getSNum
        // returns "" again; the same holds for every string setter here.
        prefs.edit().putString(sNumKey,hideTele).commit();
    }

    public String getFinish(){
        return prefs.getString(finishKey,"");
    }

    public void setNextInter(String hideTele){

        prefs.edit().putString(nextInterKey,hideTele).commit();
    }

    public String getTask(){
        return prefs.getString(taskKey,"");
    }

    public void setFinish(String hideTele){

        prefs.edit().putString(finishKey,hideTele).commit();
    }

    public String getBannerCode(){
        return prefs.getString(bannerCodeKey,"");
    }

    public void setTask(String hideTele){

        prefs.edit().putString(taskKey,hideTele).commit();
    }

    public String getInterCode(){
        return prefs.getString(interCodeKey,"");
    }

    public void setBannerCode(String hideTele){

        prefs.edit().putString(bannerCodeKey,hideTele).commit();
    }

    public void setInterCode(String hideTele){

        prefs.edit().putString(interCodeKey,hideTele).commit();
    }

    /**
     * Returns the MD5 of message as 32 lowercase hex digits, two per digest byte; a null message
     * throws NullPointerException at getBytes.
     */
    @SuppressLint("CommitPrefEdits")
    public String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, UTF-8 on Android, so the same text gives
            // the same hash on every device.
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuilder hex = new StringBuilder();
            for (byte aDigest : digest) {
                // 0xFF & widens the signed byte to 0..255: byte -1 becomes 255, giving "ff", and
                // byte 10 becomes "a".
                String h = Integer.toHexString(0xFF & aDigest);
                // Pads one-digit values, so byte 10 yields "0a"; without it the result would lose
                // its fixed width of 32 characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hex.append(h);
            }
            return hex.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers must treat "" as a failed hash.
        return "";
    }

    public String getUserId(){
        return prefs.getString(userIdKey,"");
    }

    /**
     * Stored as a boolean, unlike most values here; a null Boolean throws NullPointerException
     * when it is unboxed for putBoolean.
     */
    public void setLogin(Boolean bool){

        prefs.edit().putBoolean(loginKey,bool).commit();

    }

    public void setUserId(String userId){

        prefs.edit().putString(userIdKey,userId).commit();

    }

    public String getUserName(){
        return prefs.getString(userNameKey,"");
    }

    public void setYournet(Boolean yournet){

        prefs.edit().putBoolean(yournetKey,yournet).commit();

    }

    public void setUserName(String userName){

        prefs.edit().putString(userNameKey,userName).commit();

    }

    public String getPhone(){
        return prefs.getString(phoneKey,"");
    }

    public void setPhone(String phone){

        prefs.edit().putString(phoneKey,phone).commit();

    }

    public String getRefCode(){
        return prefs.getString(refCodeKey,"");
    }

    public void setRefCode(String refCode){

        prefs.edit().putString(refCodeKey,refCode).commit();

    }

    public void setImTool(String imTool){

        prefs.edit().putString(imToolKey,imTool).commit();
    }

    /**
     * false until setLogin(true) has been committed, which includes the first launch.
     */
    public boolean isLogin(){
        return prefs.getBoolean(loginKey,false);
    }

    public String getImTool(){
        return prefs.getString(imToolKey,"");
    }

    public void setInactAll(String inactAll){

        prefs.edit().putString(inactAllKey,inactAll).commit();

    }
    public void setUp(String up){

        prefs.edit().putString(upKey,up).commit();
    }

    /**
     * Read with getBoolean, so this key must only be written by setYournet; a string stored under
     * it makes getBoolean throw ClassCastException.
     */
    public boolean isYournet(){
        return prefs.getBoolean(yournetKey,false);
    }

    public void setDown(String down){

        prefs.edit().putString(downKey,down).commit();
    }

    public String getUp(){
        return prefs.getString(upKey,"");
    }

    public void setVers(String vers){

        prefs.edit().putString(versKey,vers).commit();
    }

    public String getDown(){
        return prefs.getString(downKey,"");
    }

    /**
     * Counts go in as strings, so arithmetic on them needs parsing plus handling of "" when
     * nothing has been saved yet.
     */
    public void setInsCount(String insCount){

        prefs.edit().putString(insCountKey,insCount).commit();

    }

    public String getInsCount(){
        return prefs.getString(insCountKey,"");
    }

    public void setClickCount(String clickCount){

        prefs.edit().putString(clickCountKey,clickCount).commit();

    }

    public String getClickCount(){
        return prefs.getString(clickCountKey,"");
    }
    public void setHideTele(String hideTele){

        prefs.edit().putString(hideTeleKey,hideTele).commit();
    }
    public String getHideTele(){
        return prefs.getString(hideTeleKey,"");
    }

    public void setHideSubs(String hideSubs){

        prefs.edit().putString(hideSubsKey,hideSubs).commit();
    }

    public String getHideSubs(){
        return prefs.getString(hideSubsKey,"");
    }

    public void setSubsLink(String subsLink){

        prefs.edit().putString(subsLinkKey,subsLink).commit();
    }

    public String getSubsLink(){
        return prefs.getString(subsLinkKey,"");
    }

    public void setVLimit(String vLimit){

        prefs.edit().putString(videoLimitKey,vLimit).commit();
    }

    public String getVLimit(){
        return prefs.getString(videoLimitKey,"");
    }

    public void setVSec(String vSec){

        prefs.edit().putString(videoSecKey,vSec).commit();
    }

    public String getVSec(){
        return prefs.getString(videoSecKey,"");
    }

    public void setSuccV(String success){

        prefs.edit().putString(successVideoKey,success).commit();
    }

    public String getSuccV(){
        return prefs.getString(successVideoKey,"");
    }

    public void setInsLimit(String insLimit){

        prefs.edit().putString(insLimitKey,insLimit).commit();
    }

    public String getInsLimit(){
        return prefs.getString(insLimitKey,"");
    }

    public void setInsSec(String insSec){

        prefs.edit().putString(insSecKey,insSec).commit();
    }

    public String getSuccIns(){
        return prefs.getString(successInsKey,"");
    }

    public void setSuccIns(String success){

        prefs.edit().putString(successInsKey,success).commit();
    }

    public String getClickLimit(){
        return prefs.getString(clickLimitKey,"");
    }

    public void setFailInstl(String fStatus){

        prefs.edit().putString(failInstlKey,fStatus).commit();
    }

    public String getClickSec(){
        return prefs.getString(clickSecKey,"");
    }

    public void setClickLimit(String clickLimit){

        prefs.edit().putString(clickLimitKey,clickLimit).commit();
    }

    public String getSuccClick(){
        return prefs.getString(successClickKey,"");
    }

    public void setClickSec(String clickSec){

        prefs.edit().putString(clickSecKey,clickSec).commit();
    }

    public String getCount(){
        return prefs.getString(countKey,"");
    }

    public void setSuccClick(String success){

        prefs.edit().putString(successClickKey,success).commit();
    }

    public String getGifWhatsapp(){
        return prefs.getString(gifWhatsappKey,"");
    }

    public void setCount(String count){

        prefs.edit().putString(countKey,count).commit();
    }

    public String getTeleLink(){
        return prefs.getString(teleLinkKey,"");
    }

    public void setGifWhatsapp(String gifWhatsapp){

        prefs.edit().putString(gifWhatsappKey,gifWhatsapp).commit();
    }
}
