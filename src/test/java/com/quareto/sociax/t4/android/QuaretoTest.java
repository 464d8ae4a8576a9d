/*
 * Robolectric tests of the application class. They cover start-up side effects, the activity
 * tracking done through BaseApplication, and settings read-back, including a server URL that
 * either parses as a URI or throws.
 */
package com.quareto.sociax.t4.android;

import android.app.Activity;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** App start, settings and server address. */
@RunWith(RobolectricTestRunner.class)
public class QuaretoTest {

    @Test
    public void appStartsWithStorageImageLoaderAndSettings() {
        // The cast fails unless Robolectric started Quareto as the application.
        Quareto app = (Quareto) RuntimeEnvironment.getApplication();
        assertSame(app, Quareto.getInstance());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "QuareTo").isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());
        // Expects the resource default, which getServerUrl returns while no server_url is stored.
        assertEquals(app.getString(com.phonechain.www.R.string.server_url), AppSettings.getServerUrl());
    }

    @Test
    public void activityStackKeepsTopAndFinishes() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        // Activities are added in order, so the last one added becomes the top.
        BaseApplication.addActivity(first);
        BaseApplication.addActivity(second);
        assertSame(second, BaseApplication.getTopActivity());

        // Finishing the top activity removes it and exposes the earlier one.
        BaseApplication.finishActivity(second);
        assertTrue(second.isFinishing());
        assertSame(first, BaseApplication.getTopActivity());

        // clear finishes every remaining activity and leaves no top, so getTopActivity returns
        // null.
        BaseApplication.clearActivities();
        assertTrue(first.isFinishing());
        assertNull(BaseApplication.getTopActivity());
    }

    @Test
    public void settingsReadBackAndBadServerUrlThrows() throws Exception {
        Quareto app = Quareto.getInstance();
        app.putSetting(AppSettings.KEY_SERVER_URL, "http://localhost:9000/");
        // getSettings lists each entry as key=value, so the stored URL appears in exactly this
        // form.
        assertTrue(Arrays.asList(app.getSettings()).contains("server_url=http://localhost:9000/"));
        // The port comes from the URL just stored, which shows that getServerUri reads the current
        // setting.
        assertEquals(9000, app.getServerUri().getPort());

        // A space in the host is illegal in a URI, so parsing must throw URISyntaxException.
        app.putSetting(AppSettings.KEY_SERVER_URL, "http://bad host/");
        assertThrows(URISyntaxException.class, app::getServerUri);
    }
}
