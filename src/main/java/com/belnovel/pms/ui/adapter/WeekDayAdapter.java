/*
 * Supplies a grid of week-day checkboxes. Each tap toggles isChecked directly on a WeekDay in the
 * list this adapter was given. getWeekdays returns that same list, so a caller reads the selection
 * from it. Views are reused through a ViewHolder kept in the view's tag.
 */
package com.belnovel.pms.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.belnovel.pms.R;
import com.belnovel.pms.net.model.WeekDay;

import java.util.ArrayList;

public class WeekDayAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WeekDay> weekdays;

    public WeekDayAdapter(Context context, ArrayList<WeekDay> weekdays) {
        this.context = context;
        this.weekdays = weekdays;
    }

    public ArrayList<WeekDay> getWeekdays() {
        return weekdays;
    }

    @Override
    public int getCount() {
        return weekdays.size();
    }

    @Override
    public Object getItem(int i) {
        return weekdays.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_weekday, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_week);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WeekDay item = (WeekDay) getItem(i);
        holder.checkBox.setText(item.weekDayName);
        holder.checkBox.setChecked(item.isChecked);
        // The listener is replaced on every getView, so a recycled checkbox flips the item it now
        // shows. The box toggles its own checked state on click, and this keeps the model in step
        // with it.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.isChecked = !item.isChecked;
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private CheckBox checkBox;
    }
}
