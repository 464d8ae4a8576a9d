package com.quareto.sociax.api;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.StubServerRule.Result;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.event.ModelExpandComment;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The network core, the sign-in stand-in and the models, end to end against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Api.Events events = new Api.Events();

    /** a loopj handler that keeps the body, as the list loader's */
    static class Body extends AsyncHttpResponseHandler {
        String text;
        int failure = -1;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            text = new String(responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            failure = statusCode;
        }

        List<String> eids() throws Exception {
            StubServerRule.waitUntil(() -> text != null || failure >= 0);
            List<String> eids = new ArrayList<>();
            JSONArray data = new JSONObject(text).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                eids.add(new ModelEventDetail(data.getJSONObject(i)).getEid());
            }
            return eids;
        }
    }

    private List<String> search(String k, String st, String et, String pc, String cc) throws Exception {
        Body body = new Body();
        events.searchEvents(k, st, et, pc, cc, body);
        return body.eids();
    }

    @Test
    public void urlsCarryServerModActAndToken() {
        android.net.Uri.Builder b = Api.createUrlBuilder("Event", "detail");
        com.quareto.sociax.net.UriParams.appendTo(b);
        assertEquals(server.getUrl() + "?app=api&mod=Event&act=detail&oauth_token="
                + AppSettings.getOauthToken(), b.toString());
        assertEquals(1, AppSettings.getUid());
    }

    @Test
    public void searchAndListReachTheLoopjHandler() throws Exception {
        LocalDate today = LocalDate.now();
        assertEquals(List.of("2", "5", "4", "1", "3"), search(null, "", "", "", ""));
        assertEquals(List.of("2"), search("讲座", null, null, null, null));
        assertEquals(List.of("2", "1"), search("", today.plusDays(9).toString(), today.plusDays(12).toString(), "", ""));
        assertEquals(List.of("3"), search("", today.minusDays(61).toString(), today.minusDays(58).toString(), "", ""));
        assertEquals(List.of("4", "3"), search("", "", "", "440000", ""));
        assertEquals(List.of("4"), search("", "", "", "440000", "440300"));

        // not ended, soonest first, at most count
        Body body = new Body();
        events.getEvents(10, body);
        assertEquals(List.of("1", "4", "5", "2"), body.eids());
        body = new Body();
        events.getEvents(2, body);
        assertEquals(List.of("1", "4"), body.eids());
    }

    @Test
    public void detailAndCommentsComeFromTheServerState() {
        Result r = new Result();
        events.getEventDetail("1", r);
        ModelEventDetail e = r.await();
        assertTrue(r.onMainThread);
        assertEquals("周末城市徒步", e.getName());
        assertEquals("0", e.getPrice());
        assertEquals("王芳", e.getApplyUser().getUserName());
        assertEquals(List.of(new ModelUser() {{ setUid(1); }}, new ModelUser() {{ setUid(3); }}), e.getJoinUsers());
        assertEquals(3, e.getImageList().size());
        assertTrue(e.getContent().contains("<img src=\"" + server.getUrl() + "img/walk2.jpg\">"));
        assertEquals(server.getUrl() + "video/walk.mp4", e.getVideoList().get(0).getUrl());
        assertTrue(e.getStar());
        assertTrue(e.getEnrollment());
        assertEquals("28", e.getRemainder());
        assertTrue(e.getStime() * 1000L < System.currentTimeMillis() && e.getEtime() * 1000L > System.currentTimeMillis());

        r = new Result();
        events.getEventDetail("2", r);
        e = r.await();
        assertEquals("100", e.getPrice());
        assertEquals("含场地费和茶歇", e.getTips());
        assertNull(e.getImageList());
        assertTrue(e.getVideoList().isEmpty());
        assertFalse(e.getEnrollment());
        assertEquals("", e.getRemainder());

        // newest first, 10 a page, then older than the cursor
        r = new Result();
        events.getEventComments("1", "0", true, r);
        ModelExpandComment page = r.await();
        assertEquals(7, page.getCount());
        assertEquals(7, page.getCommentList().size());
        ModelEventNotifyComment first = page.getCommentList().get(0);
        assertEquals(7, first.getComment_id());
        assertEquals("王芳", first.getUname());
        assertEquals(3, first.getTo_uid());
        assertEquals("周末城市徒步", first.getTitle());
        r = new Result();
        events.getEventComments("1", "3", true, r);
        page = r.await();
        assertEquals(2, page.getCommentList().size());
        assertEquals(1, page.getCommentList().get(1).getSpace_privacy());

        // comments to the signed-in account (uid 1): on its event 2, or replies to it
        r = new Result();
        events.getEventComments("", "0", false, r);
        page = r.await();
        assertEquals(List.of(10, 8), List.of(page.getCommentList().get(0).getComment_id(),
                page.getCommentList().get(1).getComment_id()));

        r = new Result();
        events.getEventDetail("99", r);
        assertEquals("活动不存在", r.awaitError());
    }

    @Test
    public void starToggleAndDeleteChangeTheServerState() {
        Result r = new Result();
        events.unstarEvent("1", r);
        assertEquals(false, r.await());
        r = new Result();
        events.getEventDetail("1", r);
        assertFalse(r.<ModelEventDetail>await().getStar());
        r = new Result();
        events.starEvent("1", r);
        assertEquals(true, r.await());

        // only the owner deletes: event 3 is user 4's, event 2 the signed-in account's
        r = new Result();
        events.deleteEvent("3", r);
        assertEquals("只有发起人可以删除活动", r.awaitError());
        r = new Result();
        events.deleteEvent("2", r);
        assertEquals(true, r.await());
        r = new Result();
        events.getEventDetail("2", r);
        assertEquals("活动不存在", r.awaitError());

        // another account (a setting) sees its own star flags
        AppSettings.putSetting(AppSettings.KEY_OAUTH_TOKEN, "b7d41e09c6a24f3898e05f1c2a6d7b13");
        r = new Result();
        events.getEventDetail("3", r);
        assertTrue(r.<ModelEventDetail>await().getStar());
    }

    @Test
    public void userInfoIsFetchedAndCachedForTheCurrentUser() {
        ModelUser me = Quareto.getCurrentUser();
        assertEquals(1, me.getUid());
        assertNull(me.getUserCredit());

        Result r = new Result();
        Quareto.getInstance().getUserApi().getUserInfo(me, r);
        List<ModelUser> users = r.await();
        assertEquals(1, users.size());
        assertEquals("500", users.get(0).getUserCredit().getScore_value());

        me = Quareto.getCurrentUser();
        assertEquals("林晓", me.getUserName());
        assertEquals(server.getUrl() + "img/face1.png", me.getFace());
        assertEquals("500", me.getUserCredit().getScore_value());
    }

    @Test
    public void unreachableServerGivesLoadFail() throws Exception {
        server.stop();
        Result r = new Result();
        Quareto.getInstance().getEventApi().getEventDetail("1", r);
        assertEquals(Quareto.getInstance().getString(R.string.load_fail), r.awaitError());

        Body body = new Body();
        events.getEvents(10, body);
        StubServerRule.waitUntil(() -> body.failure >= 0);
        assertNull(body.text);
    }
}
