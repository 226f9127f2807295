/* Stand-in for the WeekdaysWidget library; not that library. A row of the seven days, Sunday first, each a short
 * day name that a tap selects or clears while the widget is editable; the listener hears of each such change.
 * Days are java.util.Calendar's day constants. */
package com.stackandroid.weekdayswidget.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One selection flag is kept per Calendar day constant, indexed directly by that constant, so slot
 * 0 is unused. show() repaints every day view from those flags and dims the whole row when it is
 * not editable. Only a tap while editable notifies the listener; setSelectedDays and setEditable
 * repaint without notifying.
 */
public class WeekdaysWidget extends LinearLayout {

    public interface DaySelectionChangedListener {

        void onDaySelectionChanged(List<Integer> selectedDays);
    }

    private static final int SELECTED_COLOR = 0xFF2E7D32;
    private static final int CLEARED_COLOR = 0xFFE0E0E0;

    private final boolean[] selected = new boolean[Calendar.SATURDAY + 1];
    private boolean editable = true;
    private DaySelectionChangedListener listener;

    public WeekdaysWidget(Context context) {
        this(context, null);
    }

    public WeekdaysWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            final int thisDay = day;
            TextView dayView = new TextView(context);
            dayView.setText(names[day]);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 24, 0, 24);
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editable) {
                        selected[thisDay] = !selected[thisDay];
                        show();
                        if (listener != null) {
                            listener.onDaySelectionChanged(getSelectedDays());
                        }
                    }
                }
            });
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        show();
    }

    public void setDaySelectionChangedListener(DaySelectionChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedDays(int[] days) {
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            selected[day] = false;
        }
        for (int day : days) {
            selected[day] = true;
        }
        show();
    }

    /** The selected days in Calendar order, Sunday first. */
    public List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if (selected[day]) {
                days.add(day);
            }
        }
        return days;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        show();
    }

    private void show() {
        setAlpha(editable ? 1f : 0.5f);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView dayView = (TextView) getChildAt(day - Calendar.SUNDAY);
            dayView.setBackgroundColor(selected[day] ? SELECTED_COLOR : CLEARED_COLOR);
            dayView.setTextColor(selected[day] ? Color.WHITE : Color.BLACK);
        }
    }
}
