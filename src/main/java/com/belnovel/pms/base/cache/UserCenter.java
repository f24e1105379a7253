/*
 * Singleton holding the logged-in user, persisted through XmlDB: the whole User object under one
 * key, and its token and account name under keys of their own, with the last two also cached in
 * memory. getUser falls back to a user entry written by a hybrid store and copies it to the
 * primary key. isLogin and clearLoginState are built on getUser and setUser.
 */
package com.belnovel.pms.base.cache;

import android.text.TextUtils;

import com.belnovel.framework.uikit.utils.XmlDB;
import com.belnovel.pms.net.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenter {
    private User user;

    private static final String key_USER_INFO = "user";
    private static final String key_USER_INFO_HYBIRD = "USER";
    private static final String key_USER_TOKEN = "userToken";
    private static final String key_USER_ACCOUNT = "userAccount";
    private static final String key_IS_FIRST_LOGIN = "isFirstLogin";

    private String clientId;

    private String userToken;
    private String userAccout;

    private static UserCenter userCenter;

    private UserCenter() {

    }

    public static UserCenter instance() {
        if (userCenter == null) {
            synchronized (UserCenter.class) {
                if (userCenter == null) {
                    userCenter = new UserCenter();
                }
            }
        }
        return userCenter;
    }

    public boolean isLogin() {
        // Reloads from storage on every call; since getUser never returns null, the result depends
        // only on the token being non-empty.
        user = getUser();
        return user != null && user.userToken != null && !user.userToken.isEmpty();
    }

    public void setUser(User userinfo) {
        // A non-null user also updates the separate token and account keys, so getUserToken and
        // getUserAccout agree with the stored object.
        if (userinfo != null) {
            XmlDB.getInstance().saveObject2XmlDB(key_USER_INFO, userinfo);
            setUserToken(userinfo.userToken);
            setUserAccount(userinfo.accountName);
            return;
        } else {
            // Clearing writes an empty User rather than removing the key and blanks the token; the
            // stored account name is left as it was.
            XmlDB.getInstance().saveObject2XmlDB(key_USER_INFO, new User());
            setUserToken("");
        }

    }

    public User getUser() {
        User user = XmlDB.getInstance().getObject4XmlDB(key_USER_INFO, new TypeToken<User>() {
        });
        //如果user为空 尝试从HybridStore中取出user
        if (user == null) {
            // Only reached when the primary key holds nothing; the hybrid copy is written back
            // through setUser so later reads find it directly, and any parse failure is swallowed.
            try {
                user = getHybridUser();
                if (user != null) {
                    setUser(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (user == null) {
            // An empty User is returned when neither store has one.
            user = new User();
        }
        return user;
    }

    /**
     * 从Hybrid中获取user
     *
     * @return
     * @throws JSONException
     */
    public User getHybridUser() throws JSONException {
        String userStr = XmlDB.getInstance().getString(key_USER_INFO_HYBIRD, "");
        User user = null;
        if (!TextUtils.isEmpty(userStr)) {
            JSONObject hybridUser = new JSONObject(userStr);
            // The hybrid entry is an envelope whose value field holds the user JSON; a missing
            // field gives an empty string.
            String value = hybridUser.optString("value");

            user = new Gson().fromJson(value, User.class);
        }

        return user;
    }

    public String getUserToken() {
        // Read from storage only while the field is null; an unsaved token loads as an empty
        // string, which is then kept.
        if (userToken == null) {
            userToken = XmlDB.getInstance().getString(key_USER_TOKEN, "");
        }
        return userToken;
    }

    public void setUserToken(String userToken) {
        // The field keeps the argument as given while storage gets an empty string for null or
        // empty input, so after a null argument the next getUserToken reloads that stored empty
        // string.
        this.userToken = userToken;
        if (!TextUtils.isEmpty(userToken))
            XmlDB.getInstance().saveString(key_USER_TOKEN, userToken);
        else {
            XmlDB.getInstance().saveString(key_USER_TOKEN, "");
        }

    }


    public String getUserAccout() {
        if (userAccout == null) {
            userAccout = XmlDB.getInstance().getString(key_USER_ACCOUNT, "");
        }
        return userAccout;
    }

    public void setUserAccount(String userAccount) {
        // Same pattern as setUserToken: storage gets an empty string for a null or empty name.
        this.userAccout = userAccount;
        if (!TextUtils.isEmpty(userAccout))
            XmlDB.getInstance().saveString(key_USER_ACCOUNT, userAccout);
        else {
            XmlDB.getInstance().saveString(key_USER_ACCOUNT, "");
        }
    }

    public void clearLoginState() {
        setUser(null);
    }
}
