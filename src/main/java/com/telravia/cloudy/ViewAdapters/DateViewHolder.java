/*
 * Holds the text views of one inflated forecast row, looked up once when the holder is built so
 * that each later bind reuses them.
 */
package com.telravia.cloudy.ViewAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telravia.cloudy.R;

/**
 * Specifying all the elements, in which the data of one day will be placed
 */
class DateViewHolder extends RecyclerView.ViewHolder {

    TextView f_day;
    TextView f_name;
    TextView f_desc;
    TextView f_forecast;
    TextView f_min;
    TextView f_max;
    TextView f_humidity;
    TextView f_wind;
    TextView f_pressure;

    DateViewHolder(View itemView) {
        super(itemView);
        // Field and id names differ in places: f_forecast shows degrees_day and f_day shows
        // date_time, which matters when changing the row layout.
        f_name = itemView.findViewById(R.id.city_name_day);
        f_day = itemView.findViewById(R.id.date_time);
        f_desc = itemView.findViewById(R.id.desc_day);
        f_forecast = itemView.findViewById(R.id.degrees_day);
        f_min = itemView.findViewById(R.id.min_day);
        f_max = itemView.findViewById(R.id.max_day);
        f_humidity = itemView.findViewById(R.id.humidity_day);
        f_wind = itemView.findViewById(R.id.wind_day);
        f_pressure= itemView.findViewById(R.id.pressure_day);
   }
}
