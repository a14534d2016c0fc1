/*
 * Holds nine strings for one forecast entry. The constructor sets them once, the getters read them
 * back, and there are no setters. Nothing is parsed or checked, so null or empty values pass
 * through unchanged.
 */
package com.telravia.cloudy.NetworkUtil;

/**
 * One forecast entry: the weather data of a city at one date and time
 */
public class Date {

    private String name;
    private String day;
    private String description;
    private String forecast;
    private String min;
    private String max;
    private String humidity;
    private String wind;
    private String pressure;

    /**
     * All nine parameters are Strings, so a swapped pair such as min and max still compiles.
     * Callers must pass them in exactly this order, which is also the order of the fields.
     */
    public Date(String name, String day, String description, String forecast, String min,
                String max, String humidity, String wind, String pressure) {
        this.name = name;
        this.day = day;
        this.description = description;
        this.forecast = forecast;
        this.min = min;
        this.max = max;
        this.humidity = humidity;
        this.wind = wind;
        this.pressure = pressure;
    }

    public String getName() {
        return name;
    }

    public String getDay() {
        return day;
    }

    public String getDescription() {
        return description;
    }

    public String getForecast() {
        return forecast;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getWind() {
        return wind;
    }

    public String getPressure() {
        return pressure;
    }
}
