package com.telravia.cloudy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telravia.cloudy.NetworkUtil.VolleyRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This fragment retrieves the current weather data from OpenWeather API
 * Build JsonRequest and displays the data
 */

public class CurrentWeather extends Fragment {

    private static final String TAG = CurrentWeather.class.getSimpleName();

    private ImageButton perform_search;
    private String new_city;

    // TextViews
    TextView text_cityName;
    EditText search_city;

    TextView text_temperature, text_min, text_max, text_humidity;
    TextView text_desc, text_pressure, text_wind;

    // Strings for a weatherConditions
    private String weatherDesc;
    private String cityTemperature, cityMin_temp, cityMax_temp, cityHumidity;
    private String cityPressure, cityWind, cityName;

    // url for OpenWeather API call
    private String url = "http://api.openweathermap.org/data/2.5/weather?q=";

    // API key for OpenWeather API
    private static String API_KEY = "YOUR_OPENWEATHER_API_KEY";

    private String fullUrl;

    public CurrentWeather() {
        // Required empty public constructor
    }

    public static CurrentWeather newInstance() {
        return new CurrentWeather();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_current_weather, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setting TextViews for OpenWeather data
        text_cityName = Objects.requireNonNull(getView()).findViewById(R.id.city_name);

        text_temperature = getView().findViewById(R.id.degrees);
        text_min = getView().findViewById(R.id.min);
        text_max = getView().findViewById(R.id.max);
        text_humidity = getView().findViewById(R.id.humidity);

        text_desc = getView().findViewById(R.id.desc);
        text_pressure = getView().findViewById(R.id.pressure);
        text_wind = getView().findViewById(R.id.wind);

        // User enters city he wants to know the weather forecast to
        search_city = getView().findViewById(R.id.search_city);

        // if button is clicked, gets data corresponding to the entered city
        perform_search = getView().findViewById(R.id.perform_search);
        perform_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String city = search_city.getText().toString();

                // Entered city saved in shared preferences
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = settings.edit();
                // The city is saved under the "city" key before the request is made;
                // WeatherForecast reads the same key to build its forecast URL.
                editor.putString("city", city);
                editor.apply();

                getWeatherData(city);
                // requireNonNull throws if the fragment has been detached by the time the click is
                // handled.
                hideKeyboard(Objects.requireNonNull(getContext()), view);
            }
        });
        // Loads the default city as soon as the views exist; onResume queues a second request for
        // the same city.
        predefinedData();
    }

    /**
     * Defining predefined URL for the city Belgrade.
     * Building JSON request for default city and setting data on TextViews
     */
    private void predefinedData() {
        // Belgrade city
        fullUrl = url + "Belgrade" + "&units=" + "metric" + "&appid=" + API_KEY;
        // making JSON Request
        makeJsonRequest();
        Log.i("full url", fullUrl);
    }

    /**
     * Receives the corresponding URL
     * Building JSON request for received city and setting data on TextViews
     * @param city
     */
    private void getWeatherData(String city) {
        // URLEncoder turns spaces into "+" and escapes other reserved characters, so a city such
        // as "New York" becomes "New+York" in the query string.
        try {
            new_city = URLEncoder.encode(city, "UTF-8");
            // Units are fixed to metric, so temperatures arrive in Celsius and wind speed in
            // metres per second.
            fullUrl = url + new_city + "&units=" + "metric" + "&appid=" + API_KEY;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Could not Find Weather",
                    Toast.LENGTH_SHORT).show();
        }
        // making JSON Request
        makeJsonRequest();
        Log.i("full url", fullUrl);
    }

    /**
     * JsonObjectRequest to open web page url and retrieve requested weatherConditions
     * and global data
     */
    private void makeJsonRequest() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                fullUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        try {
                            // getting JSON Array node
                            JSONArray weatherArray = response.getJSONArray("weather");
                            // Reset before the loop so descriptions from an earlier response are
                            // not carried into this one.
                            weatherDesc = "";
                            for (int i = 0; i < weatherArray.length(); i++) {

                                JSONObject weatherObject = weatherArray.getJSONObject(i);

                                // retrieving weatherConditions
                                String description = weatherObject.getString("description");
                                weatherDesc = weatherDesc + description;
                            }
                            // retrieving main JSON Object
                            JSONObject main = response.getJSONObject("main");

                            JSONObject wind = response.getJSONObject("wind");

                            // Any missing key here throws JSONException, which the catch below
                            // swallows, so the TextViews keep their previous values.
                            String name = response.getString("name");
                            String temperature = main.getString("temp");
                            String temp_min = main.getString("temp_min");
                            String temp_max = main.getString("temp_max");
                            String pressure = main.getString("pressure");
                            String humidity = main.getString("humidity");
                            String wind_ = wind.getString("speed");

                            // setting values to the texts that needs to be displayed
                            cityName = ""; cityTemperature = ""; cityMin_temp = "";
                            cityMax_temp = ""; cityHumidity = ""; cityPressure = "";
                            cityWind = "";
                            cityTemperature = cityTemperature + temperature;
                            cityMin_temp = cityMin_temp + temp_min;
                            cityMax_temp = cityMax_temp + temp_max;
                            cityHumidity = cityHumidity + humidity;
                            cityPressure = cityPressure + pressure;
                            cityWind = cityWind + wind_;

                            cityName = cityName + name;

                            // These are reference comparisons with the "" literal, not content
                            // checks, so they test whether each field is still the interned empty
                            // literal.
                            if (cityTemperature != "" && cityMin_temp != "" && cityMax_temp != ""
                                    && cityHumidity != "" && weatherDesc != ""
                                    && cityPressure != "" && cityName != "" && cityWind != "") {

                                // Only temperature, min and max are trimmed; the remaining fields
                                // are shown exactly as the response returned them.
                                text_temperature.setText(cityTemperature.trim());
                                text_min.setText(cityMin_temp.trim());
                                text_max.setText(cityMax_temp.trim());
                                text_desc.setText(weatherDesc);
                                text_humidity.setText(cityHumidity);
                                text_cityName.setText(cityName);
                                text_pressure.setText(cityPressure);
                                text_wind.setText(cityWind);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only shows a toast, while the fragment is attached; the
                // TextViews keep whatever they showed before.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Error: Check the Connection: " + error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // adding ObjectRequest to the request Queue
        VolleyRequest.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    // Shows a loading dialog while the city on screen (at first the default city) is requested
    private class AsyncCaller extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is built from the fragment's context at the moment AsyncCaller is
         * constructed, which happens in onResume.
         */
        ProgressDialog pdLoading = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage("\tLoading...");
            pdLoading.show();
            // The request is made here, on the UI thread that also sets fullUrl on a search. It
            // only queues a Volley request, so the dialog is dismissed before any response arrives.
            if (cityName == null) {
                predefinedData();
            } else {
                getWeatherData(cityName);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            //this method will be running on UI thread
            pdLoading.dismiss();
        }
    }

    //Function to hide keyboard
    public static void hideKeyboard(Context ctx, View view) {
        // Callers pass the clicked view; only its window token is used to close the soft keyboard.
        InputMethodManager inputMethodManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onResume() {
        super.onResume();
        // Each resume asks again for the city on screen, so a searched city stays when the user
        // returns to this screen.
        new AsyncCaller().execute();
    }


}
