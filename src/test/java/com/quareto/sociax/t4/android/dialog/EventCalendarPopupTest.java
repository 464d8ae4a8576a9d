/*
 * Tests the event calendar popup shown from the home screen against the StubServerRule server. The
 * popup's calendar marks days by selecting them, so each check compares the calendar's selected
 * dates with the days that expectedMarks computes from EVENT_DAYS for the month on screen. The
 * first test waits for both initial answers, then steps month by month, checking the marks at each
 * step, until it reaches a month that has events. It then taps day 15 and checks what the listener
 * receives. The second test changes month before the first answers arrive and checks the new
 * month's marks.
 */
package com.quareto.sociax.t4.android.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.phonechain.www.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.t4.android.ActivityHome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The calendar popup: days with events marked, month change reloads, a tapped day reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class EventCalendarPopupTest {

    /**
     * Each test gets its own server rule; the second test in the list and detail suites stops it
     * to simulate an unreachable server.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** start and end of events 1-5 of data.json, in days from today */
    private static final int[][] EVENT_DAYS = {{-2, 20}, {10, 11}, {-60, -59}, {-1, 5}, {3, 3}};

    /** days of the month of first that have events */
    private static Set<CalendarDay> expectedMarks(LocalDate first) {
        // Collects every day from start to end of each span, both ends included, that falls in
        // first's month. For example, today plus {3, 3} adds one day, and {-2, 20} adds up to 23
        // days, or fewer when the span crosses a month boundary.
        Set<CalendarDay> days = new HashSet<>();
        for (int[] span : EVENT_DAYS) {
            for (LocalDate d = LocalDate.now().plusDays(span[0]); !d.isAfter(LocalDate.now().plusDays(span[1])); d = d.plusDays(1)) {
                if (d.getYear() == first.getYear() && d.getMonth() == first.getMonth()) {
                    days.add(CalendarDay.from(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()));
                }
            }
        }
        return days;
    }

    private static Set<CalendarDay> marks(MaterialCalendarView calendar) {
        // Copied into a HashSet so it can be compared with expectedMarks regardless of order.
        return new HashSet<>(calendar.getSelectedDates());
    }

    /** the day cell of that date (DayView is package-private: its getDate by reflection) */
    private static View dayCell(View view, CalendarDay day) throws Exception {
        // Depth-first search of the view tree. It returns the first DayView whose date equals day,
        // or null when no cell in the tree shows that date.
        if (view.getClass().getSimpleName().equals("DayView")) {
            Method getDate = view.getClass().getMethod("getDate");
            // getMethod finds the public getDate, but calling it through a package-private class
            // from this package still needs access turned on.
            getDate.setAccessible(true);
            // A DayView with a different date ends this branch with null, so the search moves on
            // to its siblings.
            return day.equals(getDate.invoke(view)) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void marksDaysWithEventsReloadsOnMonthChangeAndReportsTheTappedDay() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        List<Long> picked = new ArrayList<>();
        // The listener receives the tapped day as epoch seconds; picked records every call so the
        // test can check that exactly one arrived.
        EventCalendarPopup popup = new EventCalendarPopup.Builder(home)
                .setListener(seconds -> picked.add(seconds)).build();
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        Set<CalendarDay> now = expectedMarks(month);
        popup.show(home.findViewById(R.id.home_tabs), 0, 0, Gravity.NO_GRAVITY);
        // The popup is a PopupWindow; Robolectric's application shadow exposes the latest one
        // shown, and its content view holds the calendar.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MaterialCalendarView calendar = (MaterialCalendarView) window.getContentView().findViewById(R.id.calendarView);
        // The first answer can arrive after show returns, so the test polls until the current
        // month's marks match.
        waitUntil(() -> marks(calendar).equals(now));
        // build and show each asked once: let the other answer in before the month changes
        long later = System.currentTimeMillis() + 300;
        // Busy-waits about 300 ms of wall-clock time. After that, the marks must be unchanged: a
        // second answer for the same month must not add or remove days.
        waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals(now, marks(calendar));

        // to the nearest month that has events (later, else earlier): each month shows its own marks
        int step = expectedMarks(month.plusMonths(1)).isEmpty() ? -1 : 1;
        // Step is +1 when next month has events, else -1. Each pass moves the calendar one month
        // and waits for exactly that month's marks, including an empty set for a month with no
        // events. The loop stops at the first month that has events.
        do {
            month = month.plusMonths(step);
            if (step > 0) {
                calendar.goToNext();
            } else {
                calendar.goToPrevious();
            }
            Set<CalendarDay> shown = expectedMarks(month);
            waitUntil(() -> marks(calendar).equals(shown));
        } while (expectedMarks(month).isEmpty());

        // Day 15 exists in every month, so the cell is always found. It need not be a marked day;
        // the listener still fires.
        CalendarDay day = CalendarDay.from(month.getYear(), month.getMonthValue() - 1, 15);
        dayCell(window.getContentView(), day).performClick();
        // A tap closes the popup and reports the day once.
        assertFalse(window.isShowing());
        assertEquals(1, picked.size());
        // The reported value is the start of that day in the system time zone, in seconds. For
        // example, the 15th at 00:00 local time converted with toEpochSecond.
        assertEquals(month.withDayOfMonth(15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
                (long) picked.get(0));
    }

    @Test
    public void anAnswerThatComesAfterAMonthChangeMarksNoDayOfTheNewMonth() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        EventCalendarPopup popup = new EventCalendarPopup.Builder(home).build();
        popup.show(home.findViewById(R.id.home_tabs), 0, 0, Gravity.NO_GRAVITY);
        MaterialCalendarView calendar = (MaterialCalendarView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.calendarView);
        // Changes month straight after show, so this month's answers arrive while the next month
        // is on screen.
        calendar.goToNext();   // before this month's answers are in
        LocalDate next = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        long later = System.currentTimeMillis() + 500;
        // Gives the delayed answers 500 ms to arrive before counting marks.
        waitUntil(() -> System.currentTimeMillis() > later);
        Set<CalendarDay> shown = new HashSet<>();
        // Only selections in the new month are counted, so days still marked in the old month do
        // not affect the check.
        for (CalendarDay day : calendar.getSelectedDates()) {
            if (day.getYear() == next.getYear() && day.getMonth() == next.getMonthValue() - 1) {
                shown.add(day);
            }
        }
        // The new month must show exactly its own event days: a late answer for the old month may
        // add none.
        assertEquals(expectedMarks(next), shown);
    }
}
