package com.quareto.sociax.api;

import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.StubServerRule.Result;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The network core, the sign-in stand-in and the models, end to end against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void urlsCarryServerModActAndToken() {
        android.net.Uri.Builder b = Api.createUrlBuilder("Event", "detail");
        com.quareto.sociax.net.UriParams.appendTo(b);
        assertEquals(server.getUrl() + "?app=api&mod=Event&act=detail&oauth_token="
                + AppSettings.getOauthToken(), b.toString());
        assertEquals(1, AppSettings.getUid());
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
    public void unreachableServerGivesLoadFail() {
        server.stop();
        Result r = new Result();
        Quareto.getInstance().getEventApi().getEventDetail("1", r);
        assertEquals(Quareto.getInstance().getString(R.string.load_fail), r.awaitError());
    }
}
