package com.quareto.sociax.api;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.net.UriParams;
import com.quareto.sociax.t4.android.event.ModelExpandComment;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.t4.model.ModelAds;
import com.quareto.sociax.t4.model.ModelAreaInfo;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.exception.WeiboDataInvalidException;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.network.ApiHttpClient;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app server's API, one nested class per server area. A request is
 * {server url}?app=api&mod=..&act=..&oauth_token=..&params; the server answers
 * {"status":1, "data":..} (lists also "count") or {"status":0, "msg":".."}.
 */
public class Api {

    /** 应用上下文, set by Quareto.onCreate */
    public static Context context;

    public static Uri.Builder createUrlBuilder(String mod, String act) {
        return Uri.parse(AppSettings.getBaseUrl()).buildUpon()
                .appendQueryParameter("app", "api")
                .appendQueryParameter("mod", mod)
                .appendQueryParameter("act", act);
    }

    /** 把 JSON 结果转成回调的数据 */
    interface Parser {
        Object parse(JSONObject json) throws JSONException;
    }

    /** 请求并解析: onSuccess(parsed), onError(String message) */
    static void call(String method, Uri.Builder builder, final Parser parser,
                     final AppSettings.RequestCallback callback) {
        UriParams.appendTo(builder);
        ApiHttpClient.request(method, builder.toString(), new ApiHttpClient.HttpResponseListener() {
            @Override
            public void onSuccess(Object result) {
                Object data;
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.optInt("status") != 1) {
                        callback.onError(json.optString("msg"));
                        return;
                    }
                    data = parser.parse(json);
                } catch (JSONException e) {
                    callback.onError(ApiHttpClient.loadFail());
                    return;
                }
                callback.onSuccess(data);
            }

            @Override
            public void onError(Object errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /** 非空才加参数 */
    static void param(Uri.Builder builder, String key, String value) {
        if (value != null && !value.isEmpty()) {
            builder.appendQueryParameter(key, value);
        }
    }

    private static final Parser BOOLEAN_DATA = new Parser() {
        @Override
        public Object parse(JSONObject json) throws JSONException {
            return json.getBoolean("data");
        }
    };

    /** 活动 */
    public static class Events {
        static final String MOD = "Event";

        /**
         * 查询活动; "" or null = any.
         *
         * @param startDate yyyy-MM-dd, with endDate: events overlapping those days
         * @param provinceCode 省份代码
         * @param cityCode 城市代码
         * @param handler gets {"status":1,"count":n,"data":[event...]}
         */
        public void searchEvents(String keyword, String startDate, String endDate, String provinceCode,
                                 String cityCode, AsyncHttpResponseHandler handler) {
            Uri.Builder b = createUrlBuilder(MOD, "search");
            param(b, "keyword", keyword);
            param(b, "start_date", startDate);
            param(b, "end_date", endDate);
            param(b, "province", provinceCode);
            param(b, "city", cityCode);
            UriParams.appendTo(b);
            ApiHttpClient.send("GET", b.toString(), handler);
        }

        /** 活动列表: at most count events not yet ended, soonest first */
        public void getEvents(int count, AsyncHttpResponseHandler handler) {
            Uri.Builder b = createUrlBuilder(MOD, "list");
            b.appendQueryParameter("count", String.valueOf(count));
            UriParams.appendTo(b);
            ApiHttpClient.send("GET", b.toString(), handler);
        }

        /** onSuccess(ModelEventDetail) */
        public void getEventDetail(String eid, AppSettings.RequestCallback callback) {
            Uri.Builder b = createUrlBuilder(MOD, "detail");
            b.appendQueryParameter("eid", eid);
            call("GET", b, new Parser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    return new ModelEventDetail(json.getJSONObject("data"));
                }
            }, callback);
        }

        /**
         * 评论, newest first; onSuccess(ModelExpandComment).
         *
         * @param cursor "0" = first page, else the last comment_id shown (older ones follow)
         * @param ofEvent true: the comments of event eid; false: comments to the signed-in account
         */
        public void getEventComments(String eid, String cursor, boolean ofEvent,
                                     AppSettings.RequestCallback callback) {
            Uri.Builder b = createUrlBuilder(MOD, "comments");
            param(b, "eid", eid);
            param(b, "max_id", cursor);
            b.appendQueryParameter("type", ofEvent ? "event" : "mine");
            call("GET", b, new Parser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    return new ModelExpandComment(json);
                }
            }, callback);
        }

        /** 报名 (the signed-in account; a paid event takes its points); onSuccess(Boolean) */
        public void applyEvent(String eid, String name, int sex, int num, String phone, String remark,
                               AppSettings.RequestCallback callback) {
            Uri.Builder b = createUrlBuilder(MOD, "apply").appendQueryParameter("eid", eid);
            param(b, "name", name);
            b.appendQueryParameter("sex", String.valueOf(sex));
            b.appendQueryParameter("num", String.valueOf(num));
            param(b, "phone", phone);
            param(b, "remark", remark);
            call("POST", b, BOOLEAN_DATA, callback);
        }

        /** 关注; onSuccess(Boolean starred) */
        public void starEvent(String eid, AppSettings.RequestCallback callback) {
            call("POST", createUrlBuilder(MOD, "star").appendQueryParameter("eid", eid), BOOLEAN_DATA, callback);
        }

        /** 取消关注; onSuccess(Boolean starred) */
        public void unstarEvent(String eid, AppSettings.RequestCallback callback) {
            call("POST", createUrlBuilder(MOD, "unstar").appendQueryParameter("eid", eid), BOOLEAN_DATA, callback);
        }

        /** 删除 (owner only); onSuccess(Boolean deleted) */
        public void deleteEvent(String eid, AppSettings.RequestCallback callback) {
            call("POST", createUrlBuilder(MOD, "delete").appendQueryParameter("eid", eid), BOOLEAN_DATA, callback);
        }

        // 我的活动 (EventFragment) 与日历 (EventCalendarPopup)

        /** 我发起的, 10 a page from page 1; onSuccess(String body {"status":1,"count":n,"data":[event...]}) */
        public void getMyPosts(int page, ApiHttpClient.HttpResponseListener listener) {
            mine("myPosts", page, listener);
        }

        /** 我报名的; as getMyPosts */
        public void getMyEnrollments(int page, ApiHttpClient.HttpResponseListener listener) {
            mine("myEnrollments", page, listener);
        }

        /** 我关注的; as getMyPosts */
        public void getMyStars(int page, ApiHttpClient.HttpResponseListener listener) {
            mine("myStars", page, listener);
        }

        private void mine(String act, int page, ApiHttpClient.HttpResponseListener listener) {
            Uri.Builder b = createUrlBuilder(MOD, act).appendQueryParameter("page", String.valueOf(page));
            UriParams.appendTo(b);
            ApiHttpClient.request("GET", b.toString(), listener);
        }

        /**
         * 有活动的日子 (of all events), in the month that holds time;
         * onSuccess(String JSON object {"day of month": events that day}).
         * userId, token and sourceType are unused: the popup never sets them (its Builder has no setters).
         *
         * @param time unix seconds within the month
         */
        public void getEventDays(String userId, String token, String time, String sourceType,
                                 AppSettings.RequestCallback callback) {
            Uri.Builder b = createUrlBuilder(MOD, "days");
            param(b, "time", time);
            call("GET", b, new Parser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    return json.getJSONObject("data").toString();
                }
            }, callback);
        }
    }

    /** 用户 */
    public static class Users {
        static final String MOD = "User";

        /** 用户信息 (with credit), cached by UserSqlHelper; onSuccess(List<ModelUser>) of one */
        public void getUserInfo(ModelUser user, AppSettings.RequestCallback callback) {
            if (user == null) {
                callback.onError("");
                return;
            }
            Uri.Builder b = createUrlBuilder(MOD, "show");
            b.appendQueryParameter("uid", String.valueOf(user.getUid()));
            call("GET", b, new Parser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    ModelUser fresh = new ModelUser(json.getJSONObject("data"));
                    UserSqlHelper.getInstance(context).saveUser(fresh);
                    List<ModelUser> list = new ArrayList<>();
                    list.add(fresh);
                    return list;
                }
            }, callback);
        }
    }

    // ---- 企业、地区、私信权限 ----

    private static final Parser ARRAY_DATA = new Parser() {
        @Override
        public Object parse(JSONObject json) throws JSONException {
            return json.getJSONArray("data");
        }
    };

    /** 同步请求 (not on the main thread), also a 4xx answer; ApiException when the server can't be reached */
    static ApiHttpClient.Response fetch(String method, Uri.Builder builder) throws ApiException {
        UriParams.appendTo(builder);
        try {
            return ApiHttpClient.execute(method, builder.toString());
        } catch (IOException e) {
            throw new ApiException(ApiHttpClient.loadFail());
        }
    }

    /** the answer's text; ApiException with it when the answer isn't OK */
    static String okText(ApiHttpClient.Response response) throws ApiException {
        if (!response.isOk()) {
            throw new ApiException(response.text());
        }
        return response.text();
    }

    /** 请求: onSuccess(String) the server's answer whatever its status; onError when it can't be had */
    static void raw(String method, Uri.Builder builder, final AppSettings.RequestCallback callback) {
        UriParams.appendTo(builder);
        ApiHttpClient.request(method, builder.toString(), new ApiHttpClient.HttpResponseListener() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Object errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /** 企业 (also what Quareto.getCompanyApi() returns) */
    public static class EnterpriseApi {
        static final String MOD = "Company";

        /**
         * 企业列表, recommended first.
         *
         * @param keyword in the name; "" = any
         * @param classifyId 企业类型; "" = all
         * @param page from 1
         * @param handler gets {"status":1,"count":total,"data":[company...]}
         */
        public void getEnterprises(String keyword, String classifyId, int page, int count,
                                   AsyncHttpResponseHandler handler) {
            Uri.Builder b = createUrlBuilder(MOD, "list");
            param(b, "keyword", keyword);
            param(b, "cid", classifyId);
            b.appendQueryParameter("page", String.valueOf(page));
            b.appendQueryParameter("count", String.valueOf(count));
            UriParams.appendTo(b);
            ApiHttpClient.send("GET", b.toString(), handler);
        }

        /** 企业类型; onSuccess(JSONArray of {company_classify_id, title}) */
        public void getClassifies(AppSettings.RequestCallback callback) {
            call("GET", createUrlBuilder(MOD, "classifies"), ARRAY_DATA, callback);
        }

        /** 企业规模; onSuccess(JSONArray of {company_size_id, title}) */
        public void getSizeList(AppSettings.RequestCallback callback) {
            call("GET", createUrlBuilder(MOD, "sizes"), ARRAY_DATA, callback);
        }

        /** 企业详情; onSuccess(JSONObject), its logo a url and its size a title */
        public void getDetails(String id, AppSettings.RequestCallback callback) {
            Uri.Builder b = createUrlBuilder(MOD, "detail");
            param(b, "id", id);
            call("GET", b, new Parser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    return json.getJSONObject("data");
                }
            }, callback);
        }

        /** 登录用户保存的认证资料: handler gets {"status":1,"data":{..}}, no data when none is saved */
        public void getVerifyInfo(AsyncHttpResponseHandler handler) {
            Uri.Builder b = createUrlBuilder(MOD, "verifyInfo");
            UriParams.appendTo(b);
            ApiHttpClient.send("GET", b.toString(), handler);
        }

        /**
         * 提交企业认证 (ids as strings); onSuccess(String) is the server's answer
         * {"status":1|0,"msg":..} whichever its status; onError only when it can't be had.
         */
        public void createCompany(String name, String classifyId, String intro, String logoId, String licenseNumber,
                                  String legalDeputy, String sizeId, String business, String provinceId,
                                  String cityId, String areaId, String street, String tel, String email,
                                  final AppSettings.RequestCallback callback) {
            Uri.Builder b = createUrlBuilder(MOD, "create");
            param(b, "cy_name", name);
            param(b, "cy_classify", classifyId);
            param(b, "cy_introduce", intro);
            param(b, "cy_logo_attach", logoId);
            param(b, "cy_license_number", licenseNumber);
            param(b, "cy_legal_deputy", legalDeputy);
            param(b, "cy_size", sizeId);
            param(b, "cy_business", business);
            param(b, "cy_province", provinceId);
            param(b, "cy_city", cityId);
            param(b, "cy_area", areaId);
            param(b, "cy_street", street);
            param(b, "cy_contact_tel", tel);
            param(b, "cy_contact_email", email);
            raw("POST", b, callback);
        }
    }

    /** 地区 */
    public static class AreaApi {

        /**
         * 下级地区, synchronous (not on the main thread).
         *
         * @param pid "0" = 省
         * @return keyed by area_id, one area each, in the server's order
         */
        public Map<String, ArrayList<ModelAreaInfo>> getAreaList(String pid) throws ApiException {
            ApiHttpClient.Response response = fetch("GET", createUrlBuilder("Area", "list").appendQueryParameter("pid", pid));
            Map<String, ArrayList<ModelAreaInfo>> areas = new LinkedHashMap<>();
            try {
                JSONArray rows = new JSONObject(response.text()).getJSONArray("data");
                for (int i = 0; i < rows.length(); i++) {
                    ArrayList<ModelAreaInfo> one = new ArrayList<>();
                    one.add(new ModelAreaInfo(rows.getJSONObject(i)));
                    areas.put(one.get(0).getArea_id(), one);
                }
            } catch (JSONException e) {
                throw new ApiException(ApiHttpClient.loadFail());
            }
            return areas;
        }
    }

    /** 私信权限 */
    public static class ChatPermissionApi {

        /**
         * May the signed-in account message uid? Synchronous (not on the main thread).
         *
         * @return the server's answer (String) {"status":1|0,"msg":..}, 1 = yes
         * @throws VerifyErrorException the server does not take the account's token
         */
        public Object checkPermission(int uid) throws ApiException, VerifyErrorException {
            ApiHttpClient.Response response = fetch("GET", createUrlBuilder("Message", "permission")
                    .appendQueryParameter("uid", String.valueOf(uid)));
            if (response.code == 401) {
                throw new VerifyErrorException(response.text());
            }
            return okText(response);
        }
    }

    // ---- 分享、资讯 ----

    /** 分享（微博） */
    public static class WeiboApi {
        static final String MOD = "Weibo";

        private static final Parser WEIBO_DATA = new Parser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                try {
                    return new ModelWeibo(json.getJSONObject("data"));
                } catch (WeiboDataInvalidException e) {
                    throw new JSONException(e.getMessage());
                }
            }
        };

        /** 一条分享, onSuccess(ModelWeibo) */
        public void getWeibo(int feedId, AppSettings.RequestCallback callback) {
            call("GET", feed("show", feedId), WEIBO_DATA, callback);
        }

        /** 关注的人的分享, newest first, older than maxId (0 = first page); handler gets {"data":[分享...]} */
        public void getFollowingWeibo(int maxId, int count, AsyncHttpResponseHandler handler) {
            Uri.Builder b = createUrlBuilder(MOD, "following");
            b.appendQueryParameter("max_id", String.valueOf(maxId));
            b.appendQueryParameter("count", String.valueOf(count));
            UriParams.appendTo(b);
            ApiHttpClient.send("GET", b.toString(), handler);
        }

        /** 搜索分享 (内容或作者名); page from 1, used when maxId is 0 */
        public void searchWeibo(int maxId, int count, String key, int page, AsyncHttpResponseHandler handler) {
            Uri.Builder b = createUrlBuilder(MOD, "search");
            b.appendQueryParameter("key", key);
            b.appendQueryParameter("max_id", String.valueOf(maxId));
            b.appendQueryParameter("count", String.valueOf(count));
            b.appendQueryParameter("page", String.valueOf(page));
            UriParams.appendTo(b);
            ApiHttpClient.send("GET", b.toString(), handler);
        }

        /** 赞 / 取消赞; onSuccess(Boolean digg) */
        public void diggWeibo(int feedId, boolean digg, AppSettings.RequestCallback callback) {
            call("POST", feed(digg ? "digg" : "undigg", feedId), BOOLEAN_DATA, callback);
        }

        /** 收藏 / 取消收藏; onSuccess(Boolean favorite) */
        public void favoriteWeibo(int feedId, boolean favorite, AppSettings.RequestCallback callback) {
            call("POST", feed(favorite ? "favorite" : "unfavorite", feedId), BOOLEAN_DATA, callback);
        }

        /** 评论, newest first, older than maxId (0 = first page); onSuccess(ListData<SociaxItem> of ModelComment) */
        public void getComments(int feedId, int maxId, int count, AppSettings.RequestCallback callback) {
            Uri.Builder b = feed("comments", feedId);
            b.appendQueryParameter("max_id", String.valueOf(maxId));
            b.appendQueryParameter("count", String.valueOf(count));
            call("GET", b, new Parser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    ListData<SociaxItem> list = new ListData<>();
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new ModelComment(array.getJSONObject(i)));
                    }
                    return list;
                }
            }, callback);
        }

        /** 评论分享, or reply to comment toCommentId (0 = none); onSuccess(ModelComment) the new comment */
        public void commentWeibo(int feedId, String content, int toCommentId, AppSettings.RequestCallback callback) {
            Uri.Builder b = feed("comment", feedId);
            b.appendQueryParameter("content", content);
            b.appendQueryParameter("to_comment_id", String.valueOf(toCommentId));
            call("POST", b, new Parser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    return new ModelComment(json.getJSONObject("data"));
                }
            }, callback);
        }

        /** 删除自己的评论 (sync): the answer's JSON string */
        public Object deleteComment(int commentId) throws ApiException {
            return fetch("POST", createUrlBuilder(MOD, "delete_comment")
                    .appendQueryParameter("comment_id", String.valueOf(commentId))).text();
        }

        /** 转发; onSuccess(ModelWeibo) the new post */
        public void repostWeibo(int feedId, String content, AppSettings.RequestCallback callback) {
            call("POST", feed("repost", feedId).appendQueryParameter("content", content), WEIBO_DATA, callback);
        }

        /**
         * 收听语音: free, one's own or bought plays; otherwise it is bought with the listener's points.
         * onSuccess(String) the answer: {"status":1,"data":{"voice_url"}} or {"status":0,"msg"} (积分不足).
         */
        public void listenVoice(String feedId, final AppSettings.RequestCallback callback) {
            Uri.Builder b = createUrlBuilder(MOD, "listen_voice").appendQueryParameter("feed_id", feedId);
            raw("POST", b, callback);
        }

        /** 关注 / 取消关注用户; onSuccess(Boolean following) */
        public void followUser(int uid, boolean follow, AppSettings.RequestCallback callback) {
            call("POST", createUrlBuilder("User", follow ? "follow" : "unfollow")
                    .appendQueryParameter("uid", String.valueOf(uid)), BOOLEAN_DATA, callback);
        }

        private static Uri.Builder feed(String act, int feedId) {
            return createUrlBuilder(MOD, act).appendQueryParameter("feed_id", String.valueOf(feedId));
        }
    }

    /** 语音分享 */
    public static class RecordClassifyApi {

        /** 语音分类; onSuccess(JSONArray of {feed_voice_classify_id, title}) */
        public void requestClassifies(AppSettings.RequestCallback callback) {
            call("GET", createUrlBuilder(WeiboApi.MOD, "voice_classifies"), ARRAY_DATA, callback);
        }

        /**
         * 语音分享, newest first.
         *
         * @param keyword in the content or the author's name; "" = any
         * @param classifyId 语音分类; "" = all
         * @param page from 1
         * @param handler gets {"status":1,"count":total,"data":[分享...]}
         */
        public void getRecords(String keyword, String classifyId, int page, int count,
                               AsyncHttpResponseHandler handler) {
            Uri.Builder b = createUrlBuilder(WeiboApi.MOD, "voices");
            param(b, "key", keyword);
            param(b, "cid", classifyId);
            b.appendQueryParameter("page", String.valueOf(page));
            b.appendQueryParameter("count", String.valueOf(count));
            UriParams.appendTo(b);
            ApiHttpClient.send("GET", b.toString(), handler);
        }

        /** 删除自己的分享 (sync) */
        public ModelBackMessage deleteWeibo(ModelWeibo weibo) throws ApiException, JSONException {
            String result = fetch("POST", createUrlBuilder(WeiboApi.MOD, "delete")
                    .appendQueryParameter("feed_id", String.valueOf(weibo.getWeiboId()))).text();
            try {
                return new ModelBackMessage(result);
            } catch (DataInvalidException e) {
                throw new JSONException(e.getMessage());
            }
        }
    }

    // ---- 首页、发现 ----

    /** 首页与发现页的数据, 广告 */
    public static class HomeFindApi {
        static final String MOD = "Home";

        /**
         * 首页 (sync, not on the main thread): the answer {"status":1,"data":{banner, voice_list,
         * celebrity_list, company_list, news_list}}; ApiException on an answer that isn't OK
         */
        public String getHomeData() throws ApiException {
            return okText(fetch("GET", createUrlBuilder(MOD, "index")));
        }

        /**
         * 发现 (sync, not on the main thread): the answer {"status":1,"data":{banner, weiba_list,
         * voice_list, celebrity_list, weibo_list}}; ApiException on an answer that isn't OK
         */
        public String getFindData() throws ApiException {
            return okText(fetch("GET", createUrlBuilder(MOD, "find")));
        }

        /** 广告条; onSuccess(ListData<ModelAds>) */
        public void getAds(AppSettings.RequestCallback callback) {
            call("GET", createUrlBuilder(MOD, "ads"), new Parser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    ListData<ModelAds> list = new ListData<>();
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new ModelAds(array.getJSONObject(i)));
                    }
                    return list;
                }
            }, callback);
        }
    }

    /** 资讯（文章）; answers reach loopj handlers */
    public static class InfoApi {
        static final String MOD = "Information";

        /** 评论页 {"data":{url, subject, comment_info}}, newest first, older than maxId (0 = first page) */
        public void getComments(int maxId, int id, AsyncHttpResponseHandler handler) {
            send(createUrlBuilder(MOD, "comments").appendQueryParameter("id", String.valueOf(id))
                    .appendQueryParameter("max_id", String.valueOf(maxId)), handler);
        }

        /** 评论, or reply to comment toCommentId of user toUid (0 = none) */
        public void postComment(int id, String content, int toCommentId, int toUid, AsyncHttpResponseHandler handler) {
            send(createUrlBuilder(MOD, "comment").appendQueryParameter("id", String.valueOf(id))
                    .appendQueryParameter("content", content)
                    .appendQueryParameter("to_comment_id", String.valueOf(toCommentId))
                    .appendQueryParameter("to_uid", String.valueOf(toUid)), handler);
        }

        /** 删除自己的评论 */
        public void deleteComment(int commentId, AsyncHttpResponseHandler handler) {
            send(createUrlBuilder(MOD, "delete_comment")
                    .appendQueryParameter("comment_id", String.valueOf(commentId)), handler);
        }

        private static void send(Uri.Builder b, AsyncHttpResponseHandler handler) {
            UriParams.appendTo(b);
            ApiHttpClient.send("POST", b.toString(), handler);
        }
    }
}
