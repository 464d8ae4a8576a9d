package com.quareto.sociax.t4.android;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

/**
 * The manifest's Application.
 */
public class Quareto extends BaseApplication {

    private static Quareto instance;
    private final Api.Events eventApi = new Api.Events();
    private final Api.Users userApi = new Api.Users();

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        Api.context = this;
    }

    public static Quareto getInstance() {
        return instance;
    }

    /** 登录用户: cached by UserSqlHelper, else only its uid */
    public static ModelUser getCurrentUser() {
        int uid = AppSettings.getUid();
        ModelUser user = UserSqlHelper.getInstance(instance).getUserById(uid);
        if (user == null) {
            user = new ModelUser();
            user.setUid(uid);
        }
        return user;
    }

    public Api.Events getEventApi() {
        return eventApi;
    }

    public Api.Users getUserApi() {
        return userApi;
    }

    // 资讯
    private final Api.InfoApi infoApi = new Api.InfoApi();

    public Api.InfoApi getInfoApi() {
        return infoApi;
    }
}
