/*
 * Adds the CurrentWeather and WeatherForecast fragments to their two containers in activity_main,
 * in one transaction.
 */
package com.telravia.cloudy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher activity: shows the current weather above the forecast
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start: after recreation the fragment manager restores both fragments
        // itself, and adding them again would put duplicates in the containers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.current_weather, CurrentWeather.newInstance())
                    .add(R.id.weather_forecast, WeatherForecast.newInstance())
                    .commit();
        }
    }
}
