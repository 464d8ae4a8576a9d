package com.quareto.sociax.thinksnsbase.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.quareto.sociax.thinksnsbase.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's settings, kept in SharedPreferences. The server address is the setting
 * {@link #KEY_SERVER_URL}; its default comes from the resources. The signed-in account is the
 * settings {@link #KEY_UID} and {@link #KEY_OAUTH_TOKEN} (no sign-in screen: their defaults, in
 * res/values/account.xml, name an account of the server stand-in's data).
 */
public class AppSettings {

    public static final String KEY_SERVER_URL = "server_url";
    /** 登录用户 uid */
    public static final String KEY_UID = "uid";
    /** 登录用户 token */
    public static final String KEY_OAUTH_TOKEN = "oauth_token";

    private static SharedPreferences preferences;
    private static String defaultServerUrl;
    private static String defaultUid;
    private static String defaultOauthToken;

    /** 请求回调 */
    public interface RequestCallback {
        void onSuccess(Object data);

        void onError(Object errorMsg);
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        defaultServerUrl = context.getString(R.string.server_url);
        defaultUid = context.getString(R.string.account_uid);
        defaultOauthToken = context.getString(R.string.account_oauth_token);
    }

    /** 所有设置, 每项为 key=value */
    public static String[] getSettings() {
        Map<String, ?> all = new TreeMap<>(preferences.getAll());
        String[] settings = new String[all.size()];
        int i = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            settings[i++] = entry.getKey() + "=" + entry.getValue();
        }
        return settings;
    }

    public static void putSetting(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** 服务器地址 */
    public static String getServerUrl() {
        return preferences.getString(KEY_SERVER_URL, defaultServerUrl);
    }

    /** 服务器根地址, 以 / 结尾 */
    public static String getBaseUrl() {
        String url = getServerUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    /** 登录用户 uid */
    public static int getUid() {
        return Integer.parseInt(preferences.getString(KEY_UID, defaultUid));
    }

    /** 登录用户 token */
    public static String getOauthToken() {
        return preferences.getString(KEY_OAUTH_TOKEN, defaultOauthToken);
    }
}
