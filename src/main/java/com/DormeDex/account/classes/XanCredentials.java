/*
 * Saves the login username, password and user ID as strings in SharedPreferences and reads them
 * back. Each value lives in its own private preferences file named after its key. Getters return
 * an empty string when a value was never set. getScreenname derives a display name by stripping a
 * two-character prefix from the stored username.
 */
package com.DormeDex.account.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class XanCredentials {
   
    public static final String PREFS_LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String PREFS_LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static final String PREFS_LOGIN_USERID = "LOGIN_USERID";
    
    private Context mContext = null;
    
    /*
    ================================================================================
        Constructor
    ================================================================================
    */
    public XanCredentials(Context theContext) {
        // Used for every read and write; nothing is cached, so each getter reads the preferences
        // again.
        mContext = theContext;
    }//end Constructor
    
    /************************************************************ Stored username     */
    public void setUsername(String username) {
        // The preferences file name and the key inside it are both PREFS_LOGIN_USERNAME.
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(
                PREFS_LOGIN_USERNAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREFS_LOGIN_USERNAME, username);
        // commit writes synchronously before returning; its success flag is not checked.
        prefs.commit();
    } //end setUsername
    
    public String getUsername() {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREFS_LOGIN_USERNAME, Context.MODE_PRIVATE);
        // Yields "" when no username has been stored.
        return pref.getString(PREFS_LOGIN_USERNAME, "");
    } //end getUsername
    
    public String getScreenname() {
        String name = getUsername();
        // The pattern needs any two characters followed by two underscores at the start:
        // "ab__reader" becomes "reader", while "reader" is returned unchanged.
        return name.replaceFirst("^..__", ""); //delete a two-character "XX__" prefix, if present
    } //end getScreenname
    
    /************************************************************ Stored password     */
    public void setPassword(String password) {
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(
                PREFS_LOGIN_PASSWORD, Context.MODE_PRIVATE).edit();
        prefs.putString(PREFS_LOGIN_PASSWORD, password);
        // Written synchronously; the result of commit is not checked.
        prefs.commit();
    } //end setPassword
    
    public String getPassword() {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREFS_LOGIN_PASSWORD, Context.MODE_PRIVATE);
        // Yields "" when no password has been stored.
        return pref.getString(PREFS_LOGIN_PASSWORD, "");
    } //end getPassword
    
    /************************************************************ Stored user ID     */
    public void setUserID(String userID) {
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(
                PREFS_LOGIN_USERID, Context.MODE_PRIVATE).edit();
        prefs.putString(PREFS_LOGIN_USERID, userID);
        // Written synchronously, so a following getUserID sees the new value.
        prefs.commit();
    } //end setUserID
    
    public String getUserID() {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREFS_LOGIN_USERID, Context.MODE_PRIVATE);
        // Yields "" when no user ID has been stored.
        return pref.getString(PREFS_LOGIN_USERID, "");
    } //end getUserID
    
} //end XanCredentials
