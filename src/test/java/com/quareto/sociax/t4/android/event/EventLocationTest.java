/*
 * Checks EventLocationActivity's map screen under Robolectric. A device fix yields one marker
 * labelled with an address, taps and typed addresses move it, and save finishes with code 1201 and
 * the place split into intent extras. deviceAt feeds a fix through the shadow LocationManager,
 * before or after the activity opens. open builds the activity and drains the main looper; tap and
 * typeAddress drain it too after acting, so map changes are visible to the next assertion. The map
 * view's child count is read as the number of markers, and child 0 as the marker's label.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.phonechain.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking the event location on the map: the device's fix, a map tap, a typed address, save. */
@RunWith(RobolectricTestRunner.class)
public class EventLocationTest {

    /** the device's location, as the host's LocationManager has it */
    private static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the shadow LocationManager. The tests use it both
        // before open and after it, followed by looper time, and both lead to a marker.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    private static EventLocationActivity open() {
        EventLocationActivity activity = Robolectric.buildActivity(EventLocationActivity.class).setup().get();
        // Idling runs the work queued on the main thread during setup, so the map reflects the fix
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup map(EventLocationActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.location_map);
    }

    /** the one marker's info window */
    private static TextView marker(EventLocationActivity activity) {
        // Fails the test unless there is exactly one child, so callers can treat child 0 as the
        // marker.
        assertEquals(1, map(activity).getChildCount());
        return (TextView) map(activity).getChildAt(0);
    }

    /** a tap near the map's lower left corner, and its answer */
    private static void tap(ViewGroup map) {
        long now = SystemClock.uptimeMillis();
        // x=40 and 40 pixels above the bottom put the tap near the lower left corner. Down and up
        // at the same point 50 ms apart make a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, map.getHeight() - 40, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, map.getHeight() - 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** types the address into the marker's edit dialog and confirms it */
    private static void typeAddress(EventLocationActivity activity, String address) {
        marker(activity).performClick();
        // The marker click is expected to open the edit popup. getLatestPopupWindow returns the
        // last popup the app showed.
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.getContentView().findViewById(R.id.et_edit_dialog)).setText(address);
        dialog.getContentView().findViewById(R.id.btn_edit_dialog_confirm).performClick();
        // Confirming must dismiss the popup. The idle that follows lets the address lookup update
        // the marker.
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent save(EventLocationActivity activity) {
        activity.findViewById(R.id.save_tv).performClick();
        assertTrue(activity.isFinishing());
        // Save must both finish the activity and set result code 1201. The result intent carries
        // the extras the tests check.
        assertEquals(1201, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void theFixPutsAMarkerWithItsAddressAndATapMovesIt() {
        deviceAt(22.5231, 113.9441);
        EventLocationActivity activity = open();
        assertEquals("广东省深圳市南山区粤海街道科苑南路软件产业基地", marker(activity).getText().toString());

        // a tap left of and below the marker
        tap(map(activity));
        // The label stays the same after the tap, yet the saved coordinates below differ from the
        // fix, so the tap moved the point without changing its address.
        assertEquals("广东省深圳市南山区粤海街道科苑南路软件产业基地", marker(activity).getText().toString());

        Intent result = save(activity);
        assertEquals("广东省深圳市南山区粤海街道", result.getStringExtra("address"));
        assertEquals("粤海街道科苑南路高新社区软件产业基地", result.getStringExtra("place"));
        // Both values are below the fix's 113.9441 and 22.5231, so the tap moved the point south
        // and west.
        assertTrue(Double.parseDouble(result.getStringExtra("longtitude")) < 113.944);
        assertTrue(Double.parseDouble(result.getStringExtra("latitude")) < 22.523);
    }

    @Test
    public void aTypedAddressMovesTheMarkerAndSaveReturnsItsPlace() {
        deviceAt(22.5231, 113.9441);
        EventLocationActivity activity = open();
        // A short place name is typed in; the marker's label becomes the full address found for
        // it.
        typeAddress(activity, "断桥");
        assertEquals("浙江省杭州市西湖区北山街道北山路断桥", marker(activity).getText().toString());

        Intent result = save(activity);
        assertEquals("浙江省杭州市西湖区北山街道", result.getStringExtra("address"));
        assertEquals("浙江", result.getStringExtra("area"));
        assertEquals("杭州市", result.getStringExtra("city"));
        assertEquals("北山街道北山路宝石社区断桥", result.getStringExtra("place"));
        // Compared as exact strings, so the formatting of the saved numbers is checked as well.
        assertEquals("120.151", result.getStringExtra("longtitude"));
        assertEquals("30.259", result.getStringExtra("latitude"));
    }

    @Test
    public void withoutAPlaceSaveOnlyToasts() {
        // no location: the client reports an error
        EventLocationActivity activity = open();
        // With no fix at all, save is refused with a toast and the activity stays open.
        activity.findViewById(R.id.save_tv).performClick();
        assertEquals("定位不够精确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // a fix at sea, where the geocoder knows no place
        deviceAt(20.0, 125.0);
        // Two seconds of looper time let the late fix arrive. It still places a marker, but save
        // refuses because no place is known there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, map(activity).getChildCount());
        // Clears the toast record so the assertion below sees a fresh toast, not the first one.
        ShadowToast.reset();
        activity.findViewById(R.id.save_tv).performClick();
        assertEquals("定位不够精确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCityWithoutCityFallsBackToItsArea() {
        deviceAt(39.9087, 116.4600);
        // Saves straight after opening. For this fix both area and city hold the same value, so
        // city falls back to area when the address has no separate city.
        Intent result = save(open());
        assertEquals("北京市", result.getStringExtra("area"));
        assertEquals("北京市", result.getStringExtra("city"));
    }

    @Test
    public void aTapBeforeAnyFixAndAnAddressNoPlaceMatchesLeaveAMarker() {
        EventLocationActivity activity = open();
        assertEquals(0, map(activity).getChildCount());
        tap(map(activity));
        // A tap alone creates a marker, even before any fix.
        assertEquals(1, map(activity).getChildCount());

        deviceAt(22.5231, 113.9441);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After a fix has moved that marker, an address with no match leaves it in place with the
        // fix's label.
        typeAddress(activity, "月球背面");
        assertEquals("广东省深圳市南山区粤海街道科苑南路软件产业基地", marker(activity).getText().toString());
    }
}
