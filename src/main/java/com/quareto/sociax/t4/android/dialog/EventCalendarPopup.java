/*
 * A month calendar in a popup, built through Builder, marks days that have events by selecting
 * them. Tapping a day stores that day's time in seconds and closes the popup. The dismiss listener
 * then passes that timestamp on, so closing without a tap reports the last stored value, which is
 * 0 before any tap. Event days are requested for the shown month when the popup is created, on
 * each show and on each month change. The request carries the user id, token, source type, and a
 * time in that month in seconds. show dims the activity window, and dismissal restores it.
 */
package com.quareto.sociax.t4.android.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.phonechain.www.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.util.AppLogger;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCalendarPopup {
    
    private MaterialCalendarView calendar;
    private PopupWindow popupWindow;

    /**
     * month is 1-based, from Calendar.MONTH + 1; for example, March gives 2 + 1 = 3.
     */
    private int month;
    private int year;
    /**
     * This is in seconds and is never reset, so a later dismissal without a tap reports the day
     * tapped before.
     */
    private long selectedTimestamp = 0;
    /**
     * This is in milliseconds: the creation time at first, then the time the calendar reports on a
     * month change. loadEventDays sends it divided by 1000.
     */
    private long selectedMillis;
    private Activity activity;
    private OnDateSelectedListener dateListener;
    private int animStyle;
    private int width;
    private int height;
    private String userId;
    private String token;
    private String sourceType;
    /**
     * This is a scratch buffer: one response fills it, and it is cleared after its days are
     * marked.
     */
    private List<Integer> eventDays = new ArrayList<>();
    
    /**
     * The only caller is Builder.build, and the view with its listeners is built right away.
     */
    private EventCalendarPopup(Builder builder) {
        this.activity       = builder.activity;
        this.dateListener   = builder.listener;
        this.animStyle      = builder.animStyle;
        this.width          = builder.width;
        this.height         = builder.height;
        this.userId         = builder.userId;
        this.token          = builder.token;
        this.sourceType     = builder.sourceType;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.event_date_pop, null);
        calendar = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        // Days outside the shown month cannot be tapped.
        calendar.setAllowClickDaysOutsideCurrentMonth(false);
        Date selectedDate = new Date();
        selectedMillis = selectedDate.getTime();
        Calendar c= Calendar.getInstance();
        c.setTimeInMillis(selectedDate.getTime());
        calendar.setCurrentDate(c);
        month = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);
        // Event days for the current month are requested before any listener is registered.
        loadEventDays();
        calendar.setOnDateChangedListener(new com.prolificinteractive.materialcalendarview.OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // The tapped day's milliseconds become seconds, so 1,700,000,000,000 ms becomes
                // 1,700,000,000. The popup then closes, and that fires the date listener.
                selectedTimestamp = date.getCalendar().getTime().getTime() / 1000;
                dismiss();
            }
        });
        calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                AppLogger.info("setOnMonthChangedListener" + date.getYear() + date.getMonth() + date.getDay());
                // The code treats CalendarDay months as zero-based: it adds 1 here and subtracts 1
                // again when it marks event days.
                month = date.getMonth() + 1;
                year = date.getYear();
                selectedMillis = date.getCalendar().getTime().getTime();
                loadEventDays();
            }
        });

        popupWindow = new PopupWindow(view, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A semi-transparent black background covers the popup's area.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        if(animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        // This runs on every dismissal, so the date listener is called even when no day was
        // tapped.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(dateListener != null) {
                    dateListener.onDateSelected(selectedTimestamp);
                }
                resetWindowAlpha();
            }
        });
    }

    /**
     * Current selections are cleared first so that marks from the previous month disappear. The
     * answer must be a JSON object whose keys are day-of-month numbers; the values are ignored.
     * For example, keys "3" and "17" mark the 3rd and 17th of the month that was asked for.
     */
    private void loadEventDays() {
        calendar.clearSelection();
        // The month asked for: an answer that comes after a month change still marks its own month.
        final int askedYear = year, askedMonth = month;
        Quareto.getInstance().getEventApi().getEventDays(userId, token,
                Long.toString(selectedMillis / 1000), sourceType, new AppSettings.RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        String result = (String) data;
                        AppLogger.info("getEventDays success " + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            Iterator<String> keys = resultJson.keys();
                            while (keys.hasNext()) {
                                eventDays.add(Integer.valueOf(keys.next()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Days added before a JSONException are still marked, and clearing the
                        // buffer afterwards lets the next answer start empty.
                        for(int i =0; i < eventDays.size(); i++) {
                            calendar.setDateSelected(CalendarDay.from(askedYear, askedMonth -1, eventDays.get(i)), true);
                        }
                        eventDays.clear();
                    }

                    @Override
                    public void onError(Object data) {
                        AppLogger.info("getEventDays " + data);
                    }
                });
    }

    protected void resetWindowAlpha(){
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        params.verticalMargin = 100;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 以下拉方式在锚点视图处显示日历弹窗
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void show(View anchor, int xOffset, int yOffset, int gravity) {
        // Each opening requests the marks again for the month stored in year, month and
        // selectedMillis.
        loadEventDays();
        dimWindow();
        try {
            popupWindow.showAsDropDown(anchor, xOffset, yOffset, gravity);
        } catch (Throwable ignored)  {
            // 带gravity的重载不可用时退回三参数版本
            popupWindow.showAsDropDown(anchor, xOffset, yOffset);
        }
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }

    protected void dimWindow(){
        setWindowAlpha(0.8f);
    }

    /**
     * Dismissing also calls the date listener with selectedTimestamp through the dismiss listener.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }


    /**
     * By default the listener does nothing, so the popup never holds a null listener unless
     * setListener(null) is called. Width and height default to MATCH_PARENT, and animStyle
     * defaults to 0, which keeps the default animation.
     */
    public static class Builder {
        private Activity activity;
        private OnDateSelectedListener listener = new OnDateSelectedListener() {
            @Override
            public void onDateSelected(long timestamp) {

            }
        };
        private int animStyle = 0;
        private int width = ViewGroup.LayoutParams.MATCH_PARENT;
        private int height = ViewGroup.LayoutParams.MATCH_PARENT;
        private String userId;
        private String sourceType;
        private String token;
        private EventCalendarPopup popup;
        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new popup with its own inflated view and starts a new event-day
         * request.
         */
        public EventCalendarPopup build() {
            popup = new EventCalendarPopup(this);
            return popup;
        }
    }

    /**
     * The timestamp is in seconds, or 0 when the popup closed before any day was tapped.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(long timestamp);
    }
}
