package com.belnovel.pms.widget.calendar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovel.pms.net.model.RMCalendarCell;
import com.belnovel.pms.widget.calendar.cons.DPMode;
import com.belnovel.pms.widget.calendar.entities.DPInfo;
import com.belnovel.pms.widget.calendar.utils.DataUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A month calendar over the days from setCurrDate's start to its end: a header with the previous
 * and next month buttons, the week days, then six weeks of day cells. A day shows its price,
 * stock and state from setBizData. Each day cell is tagged with its date, "yyyy-M-d", and a tap
 * selects it as the mode says; selected dates are reported in that form, in date order.
 */
public class DatePicker extends LinearLayout implements View.OnClickListener {

    public interface OnDateSelectedListener {
        void onDateSelected(List<String> dates);

        /**
         * The first day of a section, with its calendar data (null when it has none).
         */
        void onSectionASelected(RMCalendarCell cell);
    }

    private static final int SELECTED = 0xFFFF8A00, CLOSED = 0xFFBBBBBB, WEEKEND = 0xFFE64340, TODAY = 0xFF1E88E5;

    private final TextView title;
    private final List<String> days = new ArrayList<>();
    private final TreeSet<Integer> selected = new TreeSet<>();
    private final Map<String, RMCalendarCell> bizData = new HashMap<>();
    private Calendar month;
    private DPMode mode = DPMode.SINGLE;
    private boolean todayDisplay;
    private OnDateSelectedListener listener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = row();
        header.addView(cell("<"));
        header.addView(title = cell(""));
        header.addView(cell(">"));
        header.getChildAt(0).setOnClickListener(this);
        header.getChildAt(2).setOnClickListener(this);
        LinearLayout week = row();
        for (String day : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            week.addView(cell(day));
        }
        for (int i = 0; i < 6; i++) {
            LinearLayout row = row();
            for (int j = 0; j < 7; j++) {
                TextView cell = cell("");
                cell.setOnClickListener(this);
                row.addView(cell);
            }
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setText(text);
        return cell;
    }

    private static String key(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The selectable days run from startDate to endDate, both included; the calendar opens on the
     * month of startDate and the selection is cleared.
     */
    public void setCurrDate(Date startDate, Date endDate) {
        days.clear();
        selected.clear();
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        for (; !c.getTime().after(endDate); c.add(Calendar.DATE, 1)) {
            days.add(key(c));
        }
        c.setTime(startDate);
        c.set(Calendar.DAY_OF_MONTH, 1);
        month = c;
        show();
    }

    /**
     * Changing the year by a vertical swipe is not offered; the month buttons page through the
     * days given.
     */
    public void setVERScrollYear(boolean enable) {
    }

    public void setTodayDisplay(boolean todayDisplay) {
        this.todayDisplay = todayDisplay;
        show();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
        selected.clear();
        show();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows each cell on its periodDate (year, month and day first, any separators); an empty list
     * clears the data.
     */
    public void setBizData(List<RMCalendarCell> cells) {
        bizData.clear();
        for (RMCalendarCell cell : cells) {
            String[] date = cell.periodDate.split("\\D+");
            bizData.put(Integer.parseInt(date[0]) + "-" + Integer.parseInt(date[1]) + "-" + Integer.parseInt(date[2]), cell);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getParent() == getChildAt(0)) {
            Calendar next = (Calendar) month.clone();
            next.add(Calendar.MONTH, v == ((LinearLayout) getChildAt(0)).getChildAt(0) ? -1 : 1);
            // Only months holding a selectable day are shown.
            String prefix = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-";
            for (String day : days) {
                if (day.startsWith(prefix)) {
                    month = next;
                    show();
                    break;
                }
            }
            return;
        }
        int day = days.indexOf(v.getTag());
        if (day < 0 || mode == DPMode.NONE) {
            return;
        }
        boolean wasSelected = selected.contains(day);
        if (mode == DPMode.MULTIPLE) {
            if (!selected.remove(day)) {
                selected.add(day);
            }
        } else if (mode == DPMode.MULTIPLE_SECTION && selected.size() == 1 && day > selected.first()) {
            // The second tap ends the section that the first one began.
            for (int i = selected.first(); i <= day; i++) {
                selected.add(i);
            }
        } else {
            // A tap on the selection clears it; any other tap selects that day alone.
            selected.clear();
            if (!wasSelected) {
                selected.add(day);
                if (mode == DPMode.MULTIPLE_SECTION && listener != null) {
                    listener.onSectionASelected(bizData.get(days.get(day)));
                }
            }
        }
        show();
        if (listener != null) {
            List<String> dates = new ArrayList<>();
            for (int i : selected) {
                dates.add(days.get(i));
            }
            listener.onDateSelected(dates);
        }
    }

    private void show() {
        if (month == null) {
            return;
        }
        title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
        String today = key(Calendar.getInstance());
        Calendar c = (Calendar) month.clone();
        int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        c.add(Calendar.DATE, -lead);
        String[] flat = new String[42];
        for (int i = 0; i < 42; i++, c.add(Calendar.DATE, 1)) {
            flat[i] = c.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? key(c) : null;
        }
        String[][] weeks = DataUtils.arraysConvert(flat, 6, 7);
        for (int i = 0; i < 6; i++) {
            LinearLayout row = (LinearLayout) getChildAt(i + 2);
            for (int j = 0; j < 7; j++) {
                String date = weeks[i][j];
                DPInfo info = new DPInfo();
                if (date != null) {
                    info.date = date.substring(date.lastIndexOf('-') + 1);
                    info.isToday = todayDisplay && date.equals(today);
                    info.isWeekend = j == 0 || j == 6;
                    info.isDecorBG = selected.contains(days.indexOf(date));
                    info.bizCellData = bizData.get(date);
                }
                bind((TextView) row.getChildAt(j), days.contains(date) ? date : null, info);
            }
        }
    }

    /**
     * A day outside the selectable days shows its number only, greyed; a closed day (DBL) is
     * greyed too.
     */
    private void bind(TextView cell, String date, DPInfo info) {
        cell.setTag(date);
        RMCalendarCell biz = info.bizCellData;
        String text = info.date == null ? "" : info.isToday ? "今天" : info.date;
        if (date != null && biz != null) {
            text += "\n¥" + biz.price / 100 + "\n" + ("DBL".equals(biz.status) ? "关房" : "余" + biz.count);
        }
        cell.setText(text);
        cell.setTypeface(null, info.isToday ? Typeface.BOLD : Typeface.NORMAL);
        cell.setTextColor(info.isDecorBG ? Color.WHITE
                : date == null || biz != null && "DBL".equals(biz.status) ? CLOSED
                : info.isToday ? TODAY : info.isWeekend ? WEEKEND : Color.BLACK);
        cell.setBackgroundColor(info.isDecorBG ? SELECTED : Color.TRANSPARENT);
    }
}
