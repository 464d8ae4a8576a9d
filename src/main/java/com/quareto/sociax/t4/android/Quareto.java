/*
 * Application subclass that publishes itself through a static instance, holds one shared object of
 * each Api group for callers to fetch, resolves the logged-in user, and loads images with the
 * inherited imageOptions.
 */
package com.quareto.sociax.t4.android;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
    private final Api.EnterpriseApi companyApi = new Api.EnterpriseApi();
    private final Api.AreaApi areaApi = new Api.AreaApi();

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so getInstance already returns this object to anything
        // that startup reaches.
        instance = this;
        super.onCreate();
        Api.context = this;
    }

    public static Quareto getInstance() {
        return instance;
    }

    /** 登录用户: cached by UserSqlHelper, else only its uid */
    public static ModelUser getCurrentUser() {
        // Needs onCreate to have run, because instance is passed to UserSqlHelper; a uid with no
        // stored row still yields a ModelUser carrying just that uid.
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

    public Api.EnterpriseApi getCompanyApi() {
        return companyApi;
    }

    public Api.AreaApi getAreaApi() {
        return areaApi;
    }

    /** 显示图片：本地路径或网址 */
    public void displayImage(String pathOrUrl, ImageView imageView) {
        String uri = pathOrUrl.contains("://") ? pathOrUrl : "file://" + pathOrUrl;
        ImageLoader.getInstance().displayImage(uri, imageView, imageOptions);
    }

    // 资讯
    private final Api.InfoApi infoApi = new Api.InfoApi();

    public Api.InfoApi getInfoApi() {
        return infoApi;
    }
}
