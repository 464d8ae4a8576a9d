/*
 * Drives the event-application flows end to end under Robolectric against the server that
 * StubServerRule starts: quick apply from a list row, apply from the detail screen, and the apply
 * form's validation, payment and enrolment. Tests switch the signed-in user by writing AppSettings
 * directly, tap views, then poll with waitUntil until the asynchronous request shows an effect,
 * such as a toast, a dialog, a started intent or a finishing activity. Server state is read back
 * through Api.Events.getEventDetail, so a check can tell whether an enrolment really reached the
 * server. Dialogs are found through ShadowDialog.getLatestDialog, so each check must run after the
 * dialog it means has been shown.
 */
package com.quareto.sociax.t4.android.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.gift.ActivityScoreTopUp;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static com.quareto.sociax.t4.android.event.EventDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick-apply from a list row, apply from the detail, the apply form. */
@RunWith(RobolectricTestRunner.class)
public class EventApplyTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** user 3 has no points */
    private static void signInPoorUser() {
        // Writing the uid and token straight into AppSettings changes the user for every later
        // request in the same test, so all calls after this one act as user 3.
        AppSettings.putSetting(AppSettings.KEY_UID, "3");
        AppSettings.putSetting(AppSettings.KEY_OAUTH_TOKEN, "5cc14d2381f7f9e101d0b206a79e716c");
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so the condition can be polled repeatedly;
     * getNextStartedActivity then removes it, so a later call sees only the following start.
     */
    private static Intent awaitStarted(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * findViewById looks only inside this dialog, so an id the dialog lacks gives null and the
     * click throws.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void quickApplyFromAListRowChecksStartAndPoints() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // setup() has run create, start and resume, so the home screen's first fragment is already
        // attached and is the event list.
        EventListFragment list = (EventListFragment) home.getSupportFragmentManager().getFragments().get(0);
        // The pull-to-refresh wrapper holds the real ListView under android.R.id.list.
        ListView rows = (ListView) list.getView().findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        list.searchEvents("亲子", null, null, null, null);
        // Header and footer views are subtracted so that only data rows count; one row is expected
        // for this keyword.
        waitUntil(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // getView builds a fresh view for the first data row, and clicking its apply button runs
        // the row's quick-apply handler; this event has not started yet, so only a toast appears.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.event_use_btn).performClick();
        assertEquals("活动还未开始,敬请期待", ShadowToast.getTextOfLatestToast());

        list.searchEvents("编程", null, null, null, null);
        // The second search waits on the first row's name rather than the count, because the count
        // is already one from the previous search.
        waitUntil(() -> ((TextView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
                .findViewById(R.id.event_item_name)).getText().toString().equals("编程马拉松"));
        View apply = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.event_use_btn);
        apply.performClick();
        Intent form = awaitStarted(home);
        assertEquals(EventApplyActivity.class.getName(), form.getComponent().getClassName());
        // The form receives the event id, the fee as a string ("50") and "list" as the type, which
        // marks a row as the caller.
        assertEquals("4", form.getStringExtra("eid"));
        assertEquals("50", form.getStringExtra("cast"));
        assertEquals("list", form.getStringExtra("type"));

        // The same row button, pressed by a user without points, shows a dialog instead of opening
        // the form; its confirm button leads to the top-up screen.
        signInPoorUser();
        apply.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog(), R.id.sure);
        assertEquals(ActivityScoreTopUp.class.getName(), awaitStarted(home).getComponent().getClassName());
    }

    @Test
    public void applyFromTheDetailOpensTheFormAndShowsEnrolledAfterIt() {
        EventDetailActivity detail = EventDetailTest.open("4");
        detail.findViewById(R.id.tv_detail_apply).performClick();
        Intent form = awaitStarted(detail);
        assertEquals(EventApplyActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("4", form.getStringExtra("eid"));
        assertEquals("activity", form.getStringExtra("type"));

        // Result code 101 is what the form sets on success (see
        // applyFormChecksInOrderThenPaysAndEnrols); feeding it back makes the detail show itself
        // as enrolled and disable the button without running the form.
        shadowOf(detail).receiveResult(form, 101, null);
        assertEquals("已报名", text(detail, R.id.tv_detail_apply));
        assertFalse(detail.findViewById(R.id.tv_detail_apply).isEnabled());
    }

    @Test
    public void applyFromTheDetailWithTooFewPointsOffersTopUp() {
        // The user is switched before the detail is opened, so the detail loads and checks points
        // as user 3.
        signInPoorUser();
        EventDetailActivity detail = EventDetailTest.open("4");
        detail.findViewById(R.id.tv_detail_apply).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog topUp = ShadowDialog.getLatestDialog();
        assertEquals("去充值", ((TextView) topUp.findViewById(R.id.sure)).getText().toString());
        tap(topUp, R.id.sure);
        assertEquals(ActivityScoreTopUp.class.getName(), awaitStarted(detail).getComponent().getClassName());
    }

    /**
     * Builds the form directly with the extras a caller passes; cast is the fee as a string, and
     * an empty string makes the event free.
     */
    private static EventApplyActivity openForm(String eid, String cast) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventApplyActivity.class)
                .putExtra("eid", eid).putExtra("cast", cast).putExtra("type", "activity");
        return Robolectric.buildActivity(EventApplyActivity.class, intent).setup().get();
    }

    private static void submit(EventApplyActivity form) {
        form.findViewById(R.id.btn_do_apply).performClick();
    }

    /**
     * setText replaces any earlier text, so a later call with a corrected value overwrites the bad
     * one.
     */
    private static void type(EventApplyActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** the sex picker: 0 男, 1 女 */
    private static void chooseSex(EventApplyActivity form, int position) {
        form.findViewById(R.id.tv_apply_sex).performClick();
        // The picker dialog's content view holds the ListView as its first child; performItemClick
        // with the position selects the entry.
        android.view.ViewGroup content = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ListView) content.getChildAt(0)).performItemClick(null, position, position);
    }

    /**
     * Asks the server, not the screen, for the enrolment flag; await blocks until the callback has
     * delivered the parsed detail.
     */
    private static boolean enrolled(String eid) {
        StubServerRule.Result result = new StubServerRule.Result();
        new Api.Events().getEventDetail(eid, result);
        return result.<ModelEventDetail>await().getEnrollment();
    }

    @Test
    public void applyFormChecksInOrderThenPaysAndEnrols() {
        EventApplyActivity form = openForm("4", "50");
        // Each submit reports only the first failing check, in the order name, sex, phone present,
        // phone format, so the fields are filled one at a time.
        submit(form);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_apply_name, "林晓");
        submit(form);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        chooseSex(form, 1);
        assertEquals("女", text(form, R.id.tv_apply_sex));

        submit(form);
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_apply_phone, "12345");
        submit(form);
        assertEquals("请填写正确的联系电话", ShadowToast.getTextOfLatestToast());
        // After four rejected submits the server still shows no enrolment, so failed validation
        // sends no request.
        assertFalse("nothing was sent", enrolled("4"));

        type(form, R.id.et_apply_phone, "13800138000");
        submit(form);
        // Until the pay dialog opens, the latest dialog is still the sex picker, so waiting for
        // the price view separates the two; the price text "50积分" comes from the cast extra.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.price) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("50积分", ((TextView) pay.findViewById(R.id.price)).getText().toString());
        // Confirming pays and enrols; the form then toasts success, sets result 101 and finishes.
        tap(pay, R.id.sure);
        waitUntil(form::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(form).getResultCode());
        assertTrue(enrolled("4"));
    }

    @Test
    public void freeFormAppliesAtOnceAndPoorUserIsSentToTopUp() {
        // An empty cast means a free event: submit applies at once, with no pay dialog.
        EventApplyActivity free = openForm("5", "");
        type(free, R.id.et_apply_name, "林晓");
        type(free, R.id.et_apply_phone, "13800138000");
        chooseSex(free, 0);
        submit(free);
        waitUntil(free::isFinishing);
        assertTrue(enrolled("5"));

        signInPoorUser();
        EventApplyActivity paid = openForm("4", "50");
        type(paid, R.id.et_apply_name, "陈明");
        type(paid, R.id.et_apply_phone, "13800138000");
        chooseSex(paid, 0);
        submit(paid);
        // Waiting for a dialog holding R.id.sure rules out the sex picker, which is still the
        // latest dialog right after submit.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sure) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog topUp = ShadowDialog.getLatestDialog();
        assertEquals("积分不足", ((TextView) topUp.findViewById(R.id.title)).getText().toString());
        tap(topUp, R.id.sure);
        assertEquals(ActivityScoreTopUp.class.getName(), awaitStarted(paid).getComponent().getClassName());
        // Starting the top-up screen leaves the form open rather than finishing it.
        assertFalse(paid.isFinishing());
    }

    @Test
    public void anApplicationTheServerTurnsDownEndsTheSpinnerAndSaysSo() throws Exception {
        // answering starts another server that replies 200 with status 1 and data false, which the
        // form treats as a refusal.
        HttpServer refusing = StubServerRule.answering(200, "{\"status\":1,\"data\":false}");
        try {
            EventApplyActivity form = openForm("5", "");
            type(form, R.id.et_apply_name, "林晓");
            type(form, R.id.et_apply_phone, "13800138000");
            chooseSex(form, 0);
            submit(form);
            // Right after submit the latest dialog is the loading spinner; its closing shows that
            // the request has come back.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil(() -> !loading.isShowing());
            assertEquals("报名失败", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        } finally {
            // Stopping in finally with no delay shuts the refusing server down even when an
            // assertion fails.
            refusing.stop(0);
        }
    }
}
