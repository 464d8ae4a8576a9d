/*
 * Covers two popups. The first test checks that FilterPopup.create prepares its content, shows it
 * full-width with the filter animation style, and that showPopup shows it again after dismiss. The
 * remaining helpers build a three-level area picker from small fixed tables, reopen it for each
 * case, and turn wheels. After each turn they drain the main looper so the dependent wheels
 * refill. Then they press OK or Cancel and read back what the listener reported as a
 * "province/city/district" string.
 */
package com.quareto.sociax.t4.android.dialog;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.t4.model.ModelAreaInfo;
import com.wx.wheelview.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FilterPopup for a caller; the linked-wheel rule of AreaPickerPopup. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * A plain Robolectric activity whose decor view serves as the popups' anchor; each test method
     * gets a new one.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void filterPopupPreparesShowsOverTheAnchorAndDismisses() {
        View anchor = host.getWindow().getDecorView();
        TextView content = new TextView(host);
        View[] prepared = new View[1];
        // The third argument receives the content view before showing; create both builds and
        // shows, so the popup is already visible on the next line.
        FilterPopup popup = FilterPopup.create(content, anchor, contentView -> prepared[0] = contentView, null);
        assertSame(content, prepared[0]);
        assertTrue(popup.isShowing());
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWidth());
        assertEquals(R.style.filter_window_animstyle, popup.getAnimationStyle());

        popup.dismiss();
        assertFalse(popup.isShowing());
        // showPopup re-shows a popup that was dismissed, without building it again.
        popup.showPopup();
        assertTrue(popup.isShowing());
    }

    // ---- AreaPickerPopup: cities follow the province, districts the city ----

    private static ModelAreaInfo area(String id, String name, String pid) {
        // Builds a ModelAreaInfo from the same JSON keys the model reads. The checked
        // JSONException becomes an AssertionError so the helper can be used in expressions.
        try {
            return new ModelAreaInfo(new JSONObject().put("area_id", id).put("name", name).put("pid", pid));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static ArrayList<ModelAreaInfo> list(ModelAreaInfo... areas) {
        ArrayList<ModelAreaInfo> list = new ArrayList<>();
        java.util.Collections.addAll(list, areas);
        return list;
    }

    /** what OK reported: "province/city/district" names, "-" for a placeholder */
    private String chosen;
    private View content;

    private void open() {
        // Province "3" has no entry in cities, which is the case the picker fills with a
        // placeholder.
        ArrayList<ModelAreaInfo> provinces = list(area("1", "甲省", "0"), area("2", "乙省", "0"), area("3", "丙省", "0"));
        Map<String, ArrayList<ModelAreaInfo>> cities = new HashMap<>();
        cities.put("1", list(area("11", "甲一市", "1"), area("12", "甲二市", "1")));
        cities.put("2", list(area("21", "乙一市", "2")));
        Map<String, ArrayList<ModelAreaInfo>> districts = new HashMap<>();
        // Districts are keyed by the strings given here ("111", "121", "211"), not by the city ids
        // "11", "12", "21".
        districts.put("111", list(area("111", "甲一东区", "11"), area("112", "甲一西区", "11")));
        districts.put("121", list(area("121", "甲二区", "12")));
        districts.put("211", list(area("211", "乙一区", "21")));
        // Each call to open() builds a new picker and replaces content, so every case starts from
        // the first row of each wheel.
        AreaPickerPopup<ModelAreaInfo> picker = new AreaPickerPopup<>(host, provinces, cities, districts, 0, -1, -2, "");
        picker.setListener((p, c, a, province, city, district) ->
                chosen = name(province) + "/" + name(city) + "/" + name(district));
        picker.show(host.getWindow().getDecorView());
        // The picker shows as a PopupWindow, and its content view is where the wheels and buttons
        // are found.
        content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        idle();
    }

    private static String name(Object item) {
        ModelAreaInfo area = (ModelAreaInfo) item;
        // A placeholder has an empty name, so it is written as "-" plus its id; this is how "-0"
        // appears for a province with no cities.
        return area.getName().isEmpty() ? "-" + area.getArea_id() : area.getName();
    }

    private static void idle() {
        // Runs tasks posted to the main looper, which is where a wheel's selection change refills
        // the wheels below it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void turn(int wheel, int row) {
        ((WheelView) content.findViewById(wheel)).setSelection(row);
        // Draining after every turn makes the next turn or assertion see the refilled wheels.
        idle();
    }

    private String ok() {
        content.findViewById(R.id.btn_ok).performClick();
        // Returns whatever the listener last set; if OK does not call the listener, the value left
        // from an earlier call comes back.
        return chosen;
    }

    private int rows(int wheel) {
        return ((WheelView) content.findViewById(wheel)).getAdapter().getCount();
    }

    @Test
    public void citiesFollowTheProvinceAndDistrictsTheCity() {
        open();
        assertEquals(3, rows(R.id.province_wheel));
        // With nothing turned, OK reports the first row of each wheel.
        assertEquals("甲省/甲一市/甲一东区", ok());

        open();
        turn(R.id.city_wheel, 1);
        // The second city has one district, so the district wheel shrinks to one row.
        assertEquals(1, rows(R.id.area_wheel));
        assertEquals("甲省/甲二市/甲二区", ok());

        // from the second city of one province to a province with one city: its first city
        open();
        turn(R.id.city_wheel, 1);
        // The city row drops back to 0 because the new province has only one city.
        turn(R.id.province_wheel, 1);
        assertEquals(1, rows(R.id.city_wheel));
        assertEquals("乙省/乙一市/乙一区", ok());

        // a province without cities: one blank city and district, id "0"
        open();
        turn(R.id.province_wheel, 2);
        // Both lower wheels show a placeholder whose id is "0".
        assertEquals("丙省/-0/-0", ok());

        // cancel reports nothing
        chosen = null;
        open();
        content.findViewById(R.id.btn_cancel).performClick();
        assertNull(chosen);
    }
}
