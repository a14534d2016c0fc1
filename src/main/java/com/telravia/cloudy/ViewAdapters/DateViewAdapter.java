/*
 * Feeds a list of forecast days into a RecyclerView: onCreateViewHolder inflates a one_day row and
 * wraps it in a DateViewHolder, and onBindViewHolder copies the Date at a given position into that
 * holder's text views. getItemCount ties the number of rows to the list size, so positions passed
 * to binding stay within the list.
 */
package com.telravia.cloudy.ViewAdapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telravia.cloudy.NetworkUtil.Date;
import com.telravia.cloudy.R;

import java.util.List;

/**
 * Adapter class that's bridging the RecyclerView with the list of forecast days
 */
public class DateViewAdapter extends RecyclerView.Adapter<DateViewHolder>{

    private List<Date> days;
    private Context context;

    public DateViewAdapter(List<Date> days,Context context) {
        this.days = days;
        this.context=context;
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false lets the parent supply layout parameters while
        // RecyclerView itself decides when to add the row.
        View view = LayoutInflater.from(viewGroup.getContext())
               .inflate(R.layout.one_day, viewGroup, false);

        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder dateViewHolder, int i) {
        // Position i indexes the same list that getItemCount measures, and each field of that Date
        // goes to its own view.
        dateViewHolder.f_name.setText(days.get(i).getName());
        dateViewHolder.f_day.setText(days.get(i).getDay());
        dateViewHolder.f_forecast.setText(days.get(i).getForecast());
        dateViewHolder.f_desc.setText(days.get(i).getDescription());
        dateViewHolder.f_min.setText(days.get(i).getMin());
        dateViewHolder.f_max.setText(days.get(i).getMax());
        dateViewHolder.f_wind.setText(days.get(i).getWind());
        dateViewHolder.f_pressure.setText(days.get(i).getPressure());
        dateViewHolder.f_humidity.setText(days.get(i).getHumidity());
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
