/*
 * Keeps per-user data in one private SharedPreferences file. The key Constants.USER_ID holds a
 * comma-separated list of user ids, and each id is itself a key whose value is a JSON object
 * string with an IS_USER_ID_CURRENT flag plus any other fields. putUserId registers an id and
 * makes it the flagged one; getCurrentUserId, used only when Util.getLoginStatus reports a login,
 * scans the list for that flag. putUserInfoValue and the two getters read or rewrite single fields
 * of one id's JSON. The singleton must first be built with getInstance(Context), and JSON errors
 * are printed and swallowed.
 */
package com.talridex.zerobuyphone.userdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoData {

    /**
     * Opened once in the constructor and shared by every read and write below.
     */
    private SharedPreferences preferences;
    /**
     * Built lazily by the first getInstance(Context) call.
     */
    private static UserInfoData userInfoData;

    private UserInfoData(Context context) {
        preferences = context.getSharedPreferences(Constants.SHAREDPREFERENCES_NAME,
                Activity.MODE_PRIVATE);
    }

    /**
     * Never creates the instance, so it returns null until getInstance(Context) has run at least
     * once.
     */
    public static UserInfoData getInstance() {
        return userInfoData;
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static UserInfoData getInstance(Context context) {
        if (null == userInfoData) {
            userInfoData = new UserInfoData(context);
        }
        return userInfoData;
    }

    /**
     * Returns null when logged out, when no ids are stored, or when no listed id is flagged
     * current. The first flagged id in list order wins: with list "a,b", a's flag false and b's
     * flag true, the result is "b".
     */
    public String getCurrentUserId() {
        String currentUserId = null;
        if (Util.getLoginStatus(preferences)) {
            // 列出登陆过的userId
            String userIdData = preferences.getString(Constants.USER_ID, "");
            if (!userIdData.equals("")) {
                // Ids are split on commas, so an id that contains a comma would be read back as
                // two ids.
                String[] userIds = userIdData.split(",");
                for (int i = 0; i < userIds.length; i++) {
                    try {
                        String userIdState = preferences.getString(userIds[i], "");
                        if (!userIdState.equals("")) {
                            JSONObject userIdStateJSON = new JSONObject(userIdState);
                            boolean isCurrentUserId =
                                    userIdStateJSON.getBoolean(Constants.IS_USER_ID_CURRENT);
                            if (isCurrentUserId) {
                                currentUserId = userIds[i];
                                break;
                            }
                        } else {
                            Log.e(UserInfoData.class.getSimpleName(),
                                    "preferences获取用户数据失败");
                            // A listed id with no stored JSON stops the whole lookup with null
                            // rather than being skipped, even if a later id is flagged.
                            return null;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // getBoolean also throws when the flag key is missing, so an entry written
                        // only through putUserInfoValue also ends the scan with null.
                        return null;
                    }
                }
            }
        }
        return currentUserId;
    }

    /**
     * Read-modify-write of one field: loads the id's JSON, or starts an empty object if none is
     * stored, sets or overwrites key, and commits synchronously. It does not add the id to the
     * USER_ID list.
     */
    public void putUserInfoValue(String userId, String value, String key) {
        try {
            String userInfoStr = preferences.getString(userId, "");
            SharedPreferences.Editor editor = preferences.edit();
            JSONObject userInfoJSON = null;
            if (!(userInfoStr.equals("")) && null != userInfoStr) {
                userInfoJSON = new JSONObject(userInfoStr);
            } else {
                userInfoJSON = new JSONObject();
            }
            userInfoJSON.put(key, value);
            editor.putString(userId, userInfoJSON.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the String overload, but the value goes into the JSON as a number.
     */
    public void putUserInfoValue(String userId, int value, String key) {
        try {
            String userInfoStr = preferences.getString(userId, "");
            SharedPreferences.Editor editor = preferences.edit();
            JSONObject userInfoJSON = null;
            if (!(userInfoStr.equals("")) && null != userInfoStr) {
                userInfoJSON = new JSONObject(userInfoStr);
            } else {
                userInfoJSON = new JSONObject();
            }
            userInfoJSON.put(key, value);
            editor.putString(userId, userInfoJSON.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes userId the current user: it is flagged true and every other listed id false, and it is
     * appended if new. For example, with list "a,b", putUserId("c") leaves a and b false, sets c
     * true and stores "a,b,c"; putUserId("a") instead sets a true and b false and keeps the list
     * unchanged.
     */
    public void putUserId(String userId) {
        try {
            String userIdData = preferences.getString(Constants.USER_ID, "");
            SharedPreferences.Editor editor = preferences.edit();
            // First id ever stored. Any JSON already under userId is replaced by an object holding
            // only the flag.
            if (userIdData.equals("")) {
                JSONObject userIdStateJSON = new JSONObject();
                userIdStateJSON.put(Constants.IS_USER_ID_CURRENT, true);
                editor.putString(userId, userIdStateJSON.toString());
                userIdData = userId;
            } else {
                String[] userIds = userIdData.split(",");
                boolean isExistUserId = false;
                for (int i = 0; i < userIds.length; i++) {
                    if (userIds[i].equals(userId)) {
                        isExistUserId = true;
                        String userIdState = preferences.getString(userIds[i], "");
                        JSONObject userIdStateJSON = null;
                        if (userIdState.equals("")) {
                            userIdStateJSON = new JSONObject();
                        } else {
                            userIdStateJSON = new JSONObject(userIdState);
                        }
                        userIdStateJSON.put(Constants.IS_USER_ID_CURRENT, true);
                        editor.putString(userIds[i], userIdStateJSON.toString());
                    } else {
                        String userIdState = preferences.getString(userIds[i], "");
                        JSONObject userIdStateJSON = null;
                        if (userIdState.equals("")) {
                            userIdStateJSON = new JSONObject();
                        } else {
                            userIdStateJSON = new JSONObject(userIdState);
                        }
                        userIdStateJSON.put(Constants.IS_USER_ID_CURRENT, false);
                        editor.putString(userIds[i], userIdStateJSON.toString());
                    }
                }
                if (!isExistUserId) {
                    // Appended at the end, so list order is registration order.
                    userIdData = userIdData + "," + userId;
                    String userIdState = preferences.getString(userId, "");
                    JSONObject userIdStateJSON = null;
                    if (userIdState.equals("")) {
                        userIdStateJSON = new JSONObject();
                    } else {
                        userIdStateJSON = new JSONObject(userIdState);
                    }
                    userIdStateJSON.put(Constants.IS_USER_ID_CURRENT, true);
                    editor.putString(userId, userIdStateJSON.toString());
                }
            }

            // The list and all flag changes share one editor, so they are committed together or
            // not at all.
            editor.putString(Constants.USER_ID, userIdData);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the id has no stored data, or when the JSON cannot be parsed or lacks the
     * key.
     */
    public String getUserInfoStrValue(String userId, String key) {
        String userInfo = preferences.getString(userId, "");
        String value = null;
        if (!userInfo.equals("")) {
            try {
                JSONObject userInfoJson = new JSONObject(userInfo);
                value = userInfoJson.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns -1 when the data is absent or unreadable, so a stored -1 cannot be told apart from a
     * missing value.
     */
    public int getUserInfoIntValue(String userId, String key) {
        String userInfo = preferences.getString(userId, "");
        int value = -1;
        if (!userInfo.equals("")) {
            try {
                JSONObject userInfoJson = new JSONObject(userInfo);
                value = userInfoJson.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
