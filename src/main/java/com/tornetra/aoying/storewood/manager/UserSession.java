/*
 * Caches the login token and the current User in static fields, backed by AppManager's default
 * preferences, so AppManager.install must run first. Each is loaded lazily from preferences at
 * most once, guarded by its loaded flag, and saved values are written under fixed keys. Being
 * logged in means only that a non-empty token exists. logout drops the token and clears several
 * AppPrefs entries, but the cached user and its stored fields remain.
 */
package com.tornetra.aoying.storewood.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.util.AppPrefs;

import java.util.ArrayList;

/**
 * 全局用户共享数据
 */
public class UserSession {

    private static String token;
    /**
     * Separates "not yet read" from "read and absent", so a missing token is looked up in
     * preferences only once.
     */
    private static boolean tokenLoaded;
    private static User user;
    private static boolean userLoaded;

    private static ArrayList<Object> pending = new ArrayList<>();

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public static void saveToken(String token) {
        // A null token is ignored rather than stored. commit writes synchronously, unlike the
        // apply used by saveUser.
        if (token != null) {
            UserSession.token = token;
            SharedPreferences.Editor editor = getEditor();
            editor.putString("token", token);
            editor.commit();
        }
    }

    public static String getToken() {
        // After saveToken or one load, the field answers directly. After logout sets it to null,
        // tokenLoaded stays true, so preferences are not reread and null is returned.
        if (token == null && !tokenLoaded) {
            token = getPrefs().getString("token", null);
            tokenLoaded = true;
        }

        return token;
    }

    private static void clearToken() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove("token");
        editor.commit();
    }

    public static void saveUser(User user) {
        // Skips the write when the new user equals the cached one according to User.equals, so the
        // cached reference is replaced only on change.
        if (user != null && (UserSession.user == null || !UserSession.user.equals(user))) {
            UserSession.user = user;
            SharedPreferences.Editor editor = getEditor();
            editor.putInt("uid", user.getId());
            editor.putString("phone", user.getPhone());
            editor.putString("name", user.getName());
            editor.putString("email", user.getEmail());
            editor.putInt("age", user.getAge());
            editor.putString("avatar", user.getAvatar());
            editor.putInt("gender", user.getGender());
            editor.putString("create_time", user.getCreateTime());
            editor.putString("ucode", user.getUcode());
            editor.putInt("referrer", user.getReferrer());
            editor.putString("weixinid",user.getWeixinid());
            editor.putString("alipayid",user.getAlipayid());
            editor.putString("xcxopenid",user.getXcxopenid());
            editor.apply();
        }
    }

    public static User getUser() {
        if (user == null && !userLoaded) {
            SharedPreferences prefs = getPrefs();
            String phone = prefs.getString("phone", null);
            // A stored phone marks a saved user. Without one, user stays null, and since
            // userLoaded becomes true, later calls return null without rereading.
            if (!TextUtils.isEmpty(phone)) {
                user = new User();
                user.setId(prefs.getInt("uid", 0));
                user.setPhone(phone);
                user.setName(prefs.getString("name", null));
                user.setEmail(prefs.getString("email", null));
                user.setAge(prefs.getInt("age", 0));
                user.setAvatar(prefs.getString("avatar", null));
                user.setGender(prefs.getInt("gender", 0));
                user.setCreateTime(prefs.getString("create_time", null));
                user.setUcode(prefs.getString("ucode", null));
                user.setReferrer(prefs.getInt("referrer", 0));
                user.setWeixinid(prefs.getString("weixinid",null));
                user.setAlipayid(prefs.getString("alipayid",null));
                user.setXcxopenid(prefs.getString("xcxopenid",null));

            }
            userLoaded = true;
        }
        return user;
    }

    public static int getUserId() {
        // Needs both a token and a loaded user. For example, a token with no saved phone yields 0.
        return isLoggedIn() && getUser() != null ? getUser().getId() : 0;
    }

    public static void logout() {
        token = null;
        clearToken();
        AppPrefs.clearEnterCode();
        AppPrefs.removeNoPay();
        AppPrefs.clearNoPay();
    }

    public static String getSavedPhone() {
        return getPrefs().getString("phone", null);
    }



    public static void saveLoginTimeStamp(long timeStamp) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("login_time_stamp", timeStamp);
        editor.commit();
    }

    /**
     * Reports 0 whenever no token exists, even if a timestamp is still stored.
     */
    public static long getLoginTimeStamp() {
        return isLoggedIn() ? getPrefs().getLong("login_time_stamp", 0) : 0L;
    }

    private static SharedPreferences getPrefs() {
        return AppManager.getPrefs();
    }

    private static SharedPreferences.Editor getEditor() {
        return AppManager.getEditor();
    }
}
