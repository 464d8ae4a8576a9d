/*
 * Tests the verification form against the StubServerRule server. openForm waits for the category,
 * size and district lists to load. Pickers are driven through their dialogs and popups, the intro
 * screen and the logo gallery and camera are answered with Robolectric results, and the form is
 * submitted. After submitting, savedRecord asks the server for the signed-in account's record, so
 * assertions check what actually reached the server, not just what the form displays. Wheel turns
 * and dialog steps depend on draining the main looper between steps.
 */
package com.quareto.sociax.t4.android.enterprise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.modle.EnterpriseIdentificationBean;
import com.quareto.sociax.thinksnsbase.network.ApiHttpClient;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.wx.wheelview.widget.WheelView;

import org.apache.http.Header;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The verification form prefilled, the category, size and region pickers, the intro screen,
 * the logo upload, the submit and its checks; against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseIdentificationTest {

    /**
     * Each test starts with a new server rule; the load-failure test stops it before the form
     * opens.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private ActivityEnterpriseIdentification form;

    /** opens the form (nothing in the app starts it) and waits for its lists and every city's districts */
    private void openForm() {
        // The form's list fields are read directly; they fill asynchronously. Five categories,
        // five sizes, and districts for five cities must all arrive before the pickers have data.
        form = Robolectric.buildActivity(ActivityEnterpriseIdentification.class).setup().get();
        waitUntil(() -> form.classifyNames.size() == 5 && form.scaleNames.size() == 5
                && form.districtMap.size() == 5);
    }

    /** user 2 (no saved record) is the signed-in account */
    private static void signInAsUser2() {
        // Writes the uid and token that requests are sent with; later requests, including
        // savedRecord, go out as user 2.
        AppSettings.putSetting(AppSettings.KEY_UID, "2");
        AppSettings.putSetting(AppSettings.KEY_OAUTH_TOKEN, "b7ddda2e3c02ccd248a7c303a3da8ae8");
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void idle() {
        // Runs main-looper tasks so popups lay out and wheel changes propagate before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** the user turns a wheel to that row */
    private static void turn(View popup, int wheel, int row) {
        ((WheelView) popup.findViewById(wheel)).setSelection(row);
        // Draining after each turn lets a province change refill the city wheel before the city is
        // turned.
        idle();
    }

    private void chooseCategory(int row) {
        form.findViewById(R.id.enterprise_category_lay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.voice_cate_list)).performItemClick(null, row, row);
        dialog.findViewById(R.id.sure).performClick();
        assertFalse(dialog.isShowing());
    }

    private void chooseSize(int row) {
        form.findViewById(R.id.enterprise_peoplenum).performClick();
        View popup = latestPopup();
        // The popup's wheels are filled on the looper, so idle runs before the first turn.
        idle();
        turn(popup, R.id.id_wheel, row);
        popup.findViewById(R.id.btn_ok).performClick();
    }

    private void chooseRegion(int province, int city, int area) {
        form.findViewById(R.id.enterprise_pca_address).performClick();
        View popup = latestPopup();
        idle();
        // Turned top-down: turning the province resets the lower wheels, so turning them first
        // would be lost.
        turn(popup, R.id.province_wheel, province);
        turn(popup, R.id.city_wheel, city);
        turn(popup, R.id.area_wheel, area);
        popup.findViewById(R.id.btn_ok).performClick();
    }

    /** a picture on the device: a small PNG under external storage */
    private static File picture(String dir, String name) throws IOException {
        // Parent directories may not exist on the test device, hence mkdirs.
        File file = new File(Environment.getExternalStoragePublicDirectory(dir), name);
        file.getParentFile().mkdirs();
        // A 64 by 48 single-colour bitmap written as PNG at quality 100; the JPEG check in the
        // logo test shows that the upload converted it.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2e7d32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** the logo chooser's row: 0 本地图片, 1 相机拍照 */
    private void chooseLogoFrom(int row) {
        form.findViewById(R.id.enterprise_logo_rl).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser's content is a single ListView. Asserting row 1 guards the meaning of the
        // row index passed in.
        ListView rows = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("相机拍照", rows.getAdapter().getItem(1));
        rows.performItemClick(null, row, row);
    }

    /** the user picks the device's first picture in the gallery */
    private void pickFromGallery() {
        chooseLogoFrom(0);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        // A select_count_mode of 0 is what the form asks for; the test asserts that value without
        // depending on what it means.
        assertEquals(0, gallery.getIntExtra("select_count_mode", -1));
        // The selector is started with the form's own intent, so it opens in the same mode.
        // Tapping row 0 picks the first picture on the device, the PNG written by picture().
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, gallery)
                .setup().get();
        ((ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0))
                .performItemClick(null, 0, 0);
        // Feeds the selector's result back to the form as if the gallery had returned, which
        // starts the upload.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        waitForUpload();
    }

    /** waits for the upload dialog to close and the preview to show */
    private void waitForUpload() {
        // Captured before waiting: the latest dialog at this point is the upload progress dialog.
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !uploading.isShowing());
        ImageView preview = (ImageView) form.findViewById(R.id.enterprise_logo_2);
        // A non-null drawable means the preview was set after the upload; the camera path clears
        // it first so this wait is meaningful.
        waitUntil(() -> preview.getDrawable() != null);
    }

    /** the signed-in account's record as the server now has it (null: none) */
    private static EnterpriseIdentificationBean.DataBean savedRecord() {
        final String[] body = new String[1];
        new Api.EnterpriseApi().getVerifyInfo(new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success stores the raw JSON; the wait below polls until either branch has set
                // body.
                body[0] = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the empty string still ends the wait instead of blocking forever.
                body[0] = "";
            }
        });
        waitUntil(() -> body[0] != null);
        // getData is null when the account has no record, which lets the submit-checks test assert
        // that nothing was sent.
        return new Gson().fromJson(body[0], EnterpriseIdentificationBean.class).getData();
    }

    private void submitAndWaitToClose() {
        form.findViewById(R.id.enterprise_submit).performClick();
        // The form finishes itself only after a successful submit; the toast below confirms which
        // outcome it was.
        waitUntil(form::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formIsPrefilledFromTheSavedRecordAndResubmitsIt() {
        openForm();
        // The saved record arrives after the lists, so the test waits for the name to be filled.
        waitUntil(() -> text(R.id.enterprise_name).length() > 0);
        assertEquals("企业认证", form.getSupportActionBar().getTitle());
        assertEquals("晓行户外用品有限公司", text(R.id.enterprise_name));
        assertEquals("户外运动", text(R.id.enterprise_category_name));
        assertEquals("户外装备租赁与徒步路线设计。", text(R.id.enterprise_intro));
        assertEquals("91440106MA59000004", text(R.id.enterprise_number));
        assertEquals("林晓", text(R.id.enterprise_boss));
        assertEquals("21-50人", text(R.id.enterprise_peoplenum));
        assertEquals("户外用品销售与租赁", text(R.id.enterprise_business));
        assertEquals("广东省广州市天河区", text(R.id.enterprise_pca_address));
        assertEquals("天河路 385 号", text(R.id.enterprise_details_address));
        assertEquals("13800000001", text(R.id.enterprise_tel));
        assertEquals("hi@xiaoxing.example", text(R.id.enterprise_email));

        submitAndWaitToClose();
        EnterpriseIdentificationBean.DataBean saved = savedRecord();
        // Resubmitting without edits keeps the record's logo attachment, size id and area as they
        // were.
        assertEquals(4, saved.getCy_logo_attach().getAttach_id());
        assertEquals("2", saved.getCy_size().getCompany_size_id());
        assertEquals(440106, saved.getCy_area());
    }

    @Test
    public void categorySizeAndRegionChoicesShowAndAreWhatSubmitSends() {
        openForm();
        chooseCategory(1);
        assertEquals("互联网", text(R.id.enterprise_category_name));
        chooseSize(2);
        assertEquals("51-200人", text(R.id.enterprise_peoplenum));
        chooseRegion(1, 1, 1);
        // The region text joins the province, city and district names with no separator.
        assertEquals("浙江省宁波市海曙区", text(R.id.enterprise_pca_address));

        submitAndWaitToClose();
        EnterpriseIdentificationBean.DataBean saved = savedRecord();
        assertEquals("互联网", saved.getCy_classify().getTitle());
        assertEquals("51-200人", saved.getCy_size().getTitle());
        // Row 1 of each wheel yields these ids, which are compared with the record the server
        // saved.
        assertEquals(330000, saved.getCy_province());
        assertEquals(330200, saved.getCy_city());
        assertEquals(330203, saved.getCy_area());
    }

    @Test
    public void introScreenReturnsTheTypedText() {
        openForm();
        waitUntil(() -> text(R.id.enterprise_intro).length() > 0);
        form.findViewById(R.id.enterprise_intro).performClick();
        Intent toIntro = shadowOf(form).getNextStartedActivity();
        assertEquals("户外装备租赁与徒步路线设计。", toIntro.getStringExtra("intro"));

        ActivityEnterpriseIntroIdentification intro =
                Robolectric.buildActivity(ActivityEnterpriseIntroIdentification.class, toIntro).setup().get();
        assertEquals("企业简介", intro.getSupportActionBar().getTitle());
        EditText edit = (EditText) intro.findViewById(R.id.intro_edit);
        assertEquals("户外装备租赁与徒步路线设计。", edit.getText().toString());
        // OK stays disabled while the text still matches what was passed in, and is enabled once
        // it changes.
        assertFalse(intro.findViewById(R.id.intro_ok).isEnabled());
        edit.setText("户外装备租赁。");
        assertTrue(intro.findViewById(R.id.intro_ok).isEnabled());
        // The counter is the typed length over the maximum: the new text is 7 characters, giving
        // "7/200".
        assertEquals("7/200", ((TextView) intro.findViewById(R.id.intro_number)).getText().toString());
        intro.findViewById(R.id.intro_ok).performClick();
        assertTrue(intro.isFinishing());

        // Hands the intro screen's result code and intent back to the form, which writes the
        // returned text into the intro field.
        shadowOf(form).receiveResult(toIntro, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        assertEquals("户外装备租赁。", text(R.id.enterprise_intro));
    }

    @Test
    public void logoFromGalleryOrCameraIsCompressedUploadedShownAndSent() throws Exception {
        picture(Environment.DIRECTORY_PICTURES, "logo.png");
        openForm();
        pickFromGallery();

        // the camera: the host has none, so the test answers as a camera app does
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chooseLogoFrom(1);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The form names the output file in EXTRA_OUTPUT; the test puts a picture there before
        // reporting success.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        File taken = picture(Environment.DIRECTORY_DCIM, "shot.png");
        assertTrue(taken.renameTo(shot));
        ((ImageView) form.findViewById(R.id.enterprise_logo_2)).setImageDrawable(null);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitForUpload();

        submitAndWaitToClose();
        EnterpriseIdentificationBean.DataBean saved = savedRecord();
        int attachId = saved.getCy_logo_attach().getAttach_id();
        // The server's attach ids above 5 count as new uploads, as the assertion message says.
        assertTrue("a new upload: " + attachId, attachId > 5);
        try (InputStream in = new URL(saved.getCy_logo_attach().getUrl()).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            // The first two bytes, read little-endian, are 0xff then 0xd8: 0xff | 0xd8 << 8 =
            // 0xd8ff, the JPEG start marker.
            assertEquals("compressed to JPEG", 0xd8ff, (head[0] & 0xff) | (head[1] & 0xff) << 8);
        }
    }

    @Test
    public void listsThatFailToLoadCloseTheLoadingDialogWithAMessage() {
        // Stopped before the form is built, so every list request fails.
        server.stop();
        form = Robolectric.buildActivity(ActivityEnterpriseIdentification.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        // The failure toast text comes from ApiHttpClient.loadFail, so the test follows whatever
        // that method returns.
        assertTrue(ShadowToast.showedToast(ApiHttpClient.loadFail()));
    }

    @Test
    public void cameraWithoutStorageToasts() {
        openForm();
        chooseLogoFrom(1);
        assertEquals("SD卡不存在，不能拍照", ShadowToast.getTextOfLatestToast());
        // Nothing was started: the camera intent is only sent when storage is mounted.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void submitChecksEachFieldInOrderAndSendsNothingUntilAllPass() throws Exception {
        // User 2 has no saved record, so the form opens empty and every check can fail in turn.
        signInAsUser2();
        picture(Environment.DIRECTORY_PICTURES, "logo.png");
        openForm();
        // toasts[i] is the message that the i-th press of submit must show. fill[i] then fixes
        // that field, so the next press reaches the next check; the two arrays must keep the same
        // order and length.
        String[] toasts = {"请填写企业名称", "请选择企业类型", "请上传企业标志", "请填写企业简介", "请填写营业执照编号",
                "请填写法人代表", "请填写企业规模", "请填写主营业务", "请选择省份", "请填写详细地址",
                "请填写正确的联系电话", "请填写正确的公司邮箱"};
        Runnable[] fill = {
            () -> type(R.id.enterprise_name, "  明远文化传媒有限公司 "),
            () -> chooseCategory(0),
            this::pickFromGallery,
            () -> {
                form.findViewById(R.id.enterprise_intro).performClick();
                // The intro result is delivered directly with the E_INTRO extra instead of going
                // through the intro screen.
                shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().putExtra("E_INTRO", "城市文化活动。"));
            },
            () -> type(R.id.enterprise_number, "91440300MA5F000009"),
            () -> type(R.id.enterprise_boss, "王芳"),
            () -> chooseSize(0),
            () -> type(R.id.enterprise_business, "活动策划"),
            () -> chooseRegion(0, 1, 0),
            () -> {
                type(R.id.enterprise_details_address, "深南大道 1 号");
                // Fills the address while leaving an invalid phone number, so the next submit
                // fails on the phone check rather than an empty field.
                type(R.id.enterprise_tel, "0755-123");
            },
            () -> {
                type(R.id.enterprise_tel, "13900000002");
                // The phone is fixed, but the email is left without a domain, which fails the
                // email check next.
                type(R.id.enterprise_email, "wangfang@");
            },
            () -> type(R.id.enterprise_email, "wangfang@example.com"),
        };
        for (int i = 0; i < toasts.length; i++) {
            form.findViewById(R.id.enterprise_submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fill[i].run();
        }
        // Twelve rejected submits sent nothing: the account still has no record.
        assertNull("nothing sent", savedRecord());

        // a full form reaches the server: a refusal shows its msg and keeps the form
        form.findViewById(R.id.enterprise_submit).performClick();
        // The server's refusal message is shown as the toast, and the form stays open for
        // correction.
        waitUntil(() -> "企业名称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        type(R.id.enterprise_name, "芳华文化传媒有限公司");
        submitAndWaitToClose();
        EnterpriseIdentificationBean.DataBean saved = savedRecord();
        assertEquals("芳华文化传媒有限公司", saved.getCy_name());
        // The saved location is the region text followed by the detail address.
        assertEquals("广东省深圳市南山区深南大道 1 号", saved.getCy_location());
        assertEquals("1-20人", saved.getCy_size().getTitle());
    }
}
