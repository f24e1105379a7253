/*
 * A four-column grid of seven check boxes, Monday to Sunday, all checked when the view is built.
 * The weekdays list is shared by the view and its inner adapter: the adapter renders each WeekDay
 * and flips its isChecked flag on click. getCheckedWeek then reads the same list, so it reflects
 * whatever the user has toggled.
 */
package com.belnovel.pms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belnovel.framework.uikit.utils.ScreenUtil;
import com.belnovel.pms.R;
import com.belnovel.pms.net.model.WeekDay;

import java.util.ArrayList;

public class OneWeekDayView extends GridView {
    private WeekDayAdapter weekDayAdapter;
    private ArrayList<WeekDay> weekdays = new ArrayList<>();

    public OneWeekDayView(Context context) {
        super(context);
        init();
    }

    public OneWeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OneWeekDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Measuring the height as AT_MOST with a huge size makes the grid report the full height of
     * every row rather than scrolling itself, so it can sit inside a scrolling parent; 7 items at
     * 4 columns give 2 rows. The shift keeps the size inside the bits that MeasureSpec reserves
     * for size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Day numbers run 1 for Monday to 7 for Sunday, and these numbers are what getCheckedWeek
     * returns.
     */
    private void init() {
        weekdays.add(new WeekDay("周一", 1, true));
        weekdays.add(new WeekDay("周二", 2, true));
        weekdays.add(new WeekDay("周三", 3, true));
        weekdays.add(new WeekDay("周四", 4, true));
        weekdays.add(new WeekDay("周五", 5, true));
        weekdays.add(new WeekDay("周六", 6, true));
        weekdays.add(new WeekDay("周日", 7, true));
        setPadding(0, ScreenUtil.dip2px(getContext(), 10), 0, ScreenUtil.dip2px(getContext(), 10));
        setNumColumns(4);
        setVerticalSpacing(ScreenUtil.dip2px(getContext(), 20));
        setHorizontalSpacing(ScreenUtil.dip2px(getContext(), 10));
        weekDayAdapter = new WeekDayAdapter(getContext());
        setAdapter(weekDayAdapter);
    }

    /**
     * Returns the day numbers of the checked days as strings, in list order; for example, with
     * Wednesday and Sunday unchecked it yields "1","2","4","5","6".
     */
    public ArrayList<String> getCheckedWeek(){
        ArrayList<String> checkedWeek = new ArrayList<>();
        if(weekdays != null && weekdays.size() >0){
            for(WeekDay weekDay: weekdays){
                if(weekDay.isChecked){
                    checkedWeek.add(""+weekDay.weekDay);
                }
            }
        }
        return checkedWeek;
    }

    /**
     * Always returns "1" to "7", whatever is checked, which matches getCheckedWeek while all days
     * are still checked.
     */
    public ArrayList<String> getDefaultOneWeekData(){
        ArrayList<String> defaultWeek = new ArrayList<>();
        for(int i=1;i<=7;i++){
            defaultWeek.add(""+i);
        }
        return defaultWeek;
    }




    /**
     * Caches the check box on each row view, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private CheckBox checkBox;
    }


    public class WeekDayAdapter extends BaseAdapter {

        private Context context;

        public ArrayList<WeekDay> getWeekdays() {
            return weekdays;
        }

        public WeekDayAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return weekdays.size();
        }

        @Override
        public Object getItem(int position) {
            return weekdays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_gridview_weekday, null);
                holder.checkBox = (CheckBox) view
                        .findViewById(R.id.item_week);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind because rows are recycled; otherwise a
            // reused row would still toggle the day it showed before. The CheckBox flips its own
            // checked state on click, and the listener flips the model flag to keep the two in
            // step.
            final WeekDay item = (WeekDay) getItem(position);
            holder.checkBox.setText(item.weekDayName);
            holder.checkBox.setChecked(item.isChecked);
            holder.checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.isChecked = !item.isChecked;
                }
            });

            return view;
        }
    }

}
