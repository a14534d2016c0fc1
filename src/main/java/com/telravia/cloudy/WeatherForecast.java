package com.telravia.cloudy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telravia.cloudy.NetworkUtil.Date;
import com.telravia.cloudy.NetworkUtil.VolleyRequest;
import com.telravia.cloudy.ViewAdapters.DateViewAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is responsible for displaying a list of dates.
 * Each position represents a date and weather data corresponding to a filed date.
 */

public class WeatherForecast extends Fragment {

    private static final String TAG = WeatherForecast.class.getSimpleName();

    private String newCity;

    // List of available weatherConditions
    private List<Date> arrayOfDates;

    private OnFragmentInteractionListener mListener;

    // RecyclerView object that is used to display items
    private RecyclerView listOfDates;

    private DateViewAdapter dateViewAdapter;
    private ImageButton generate_forecast;

    // city name and url for OpenWeather API call
    private String cityName;
    private String urlJsonForecast = "http://api.openweathermap.org/data/2.5/forecast?q=";

    // API key for OpenWeather API
    public static String API_KEY = "YOUR_OPENWEATHER_API_KEY";

    private String fullUrlForecast;

    public WeatherForecast() {
        // Required empty public constructor
    }

    public static WeatherForecast newInstance() {
        return new WeatherForecast();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_weather_forecast, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        arrayOfDates =  new ArrayList<>();

        // define grid for the Recycler View
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                1, GridLayoutManager.VERTICAL, false);

        // RecyclerView list object
        listOfDates = Objects.requireNonNull(getView()).findViewById(R.id.forecast_list);
        listOfDates.setLayoutManager(layoutManager);

        // getting the corresponding available data to the dateViewAdapter method
        dateViewAdapter = new DateViewAdapter(arrayOfDates, getContext());
        listOfDates.setAdapter(dateViewAdapter);

        generate_forecast = getView().findViewById(R.id.generateForecast);
        generate_forecast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getWeatherData();
                // requireNonNull throws if the fragment is detached when the click is handled.
                hideKeyboardFrom(Objects.requireNonNull(getContext()), view);
            }
        });
        predefinedData();
    }

    /**
     * Defining predefined URL for the city Belgrade.
     * Building JSON request for default city and setting data on List object
     */
    private void predefinedData() {
        // default city; a null newCity labels the entries Belgrade
        newCity = null;
        fullUrlForecast = urlJsonForecast + "Belgrade" + "&mode=json&units=" + "metric" + "&appid=" + API_KEY;
        // making JSON Request
        makeJsonRequest();
        Log.i("full url", fullUrlForecast);
    }

    /**
     * Receives the corresponding URL
     * Building JSON request for received city and setting data on List object
     */
    private void getWeatherData() {
        try {
            // getting city from shared preferences
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Reads the city that CurrentWeather stored; when no city has been saved yet, the
            // default "" is encoded and produces an empty q parameter.
            newCity = settings.getString("city", "");
            cityName = URLEncoder.encode(newCity, "UTF-8");
            // mode=json and metric units are fixed, so the listener below parses JSON values in
            // Celsius.
            fullUrlForecast = urlJsonForecast + cityName + "&mode=json&units=" + "metric" + "&appid=" + API_KEY;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Could not find the weather",
                    Toast.LENGTH_SHORT).show();
        }
        // making JSON Request
        makeJsonRequest();
        Log.i("full url", fullUrlForecast);
    }

    /**
     * JsonObjectRequest to open web page url and retrieve requested weatherConditions
     * and global data.
     * Adding object to the queue.
     */
    private void makeJsonRequest() {
        // The label is taken when the request is made, so an answer that comes after a later
        // request keeps its own city; newCity is reset by predefinedData, so the predefined
        // request is labelled Belgrade.
        if (newCity == null) {
            newCity = "Belgrade";
        }
        final String city = newCity;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                fullUrlForecast, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        try {
                            // getting array of JSON objects
                            JSONArray listArray = response.getJSONArray("list");
                            // Clearing happens when a response is parsed, so each answer replaces
                            // the list, and a failed request leaves it as it was.
                            arrayOfDates.clear();
                            String dateValue, humidity, pressure, speedWind;
                            String tempValue, tempMin, tempMax, weatherDesc;
                            for (int i = 0; i < listArray.length(); i++) {
                                // getting a JSON object for each date
                                JSONObject dateObject = listArray.getJSONObject(i);
                                // getting a single date and its weatherConditions
                                dateValue = dateObject.getString("dt_txt");
                                // array of weatherConditions
                                JSONArray weatherArray = dateObject.getJSONArray("weather");
                                // getting a single description
                                JSONObject resultJsonObject = (JSONObject) weatherArray.get(0);
                                // retrieves value for the key
                                weatherDesc = resultJsonObject.getString("description");

                                // retrieving main JSON Object
                                JSONObject main = dateObject.getJSONObject("main");

                                // retrieving wind JSON Object
                                JSONObject wind = dateObject.getJSONObject("wind");

                                // setting values to the texts that needs to be stored
                                tempValue = main.getString("temp");
                                tempMin = main.getString("temp_min");
                                tempMax = main.getString("temp_max");
                                humidity = main.getString("humidity");
                                speedWind = wind.getString("speed");
                                pressure = main.getString("pressure");

                                // adding object to the list
                                arrayOfDates.add(new Date(city, dateValue, weatherDesc,
                                        tempValue, tempMin, tempMax, humidity, speedWind, pressure));
                                // The adapter is notified once per added entry, so a response with
                                // N entries triggers N full refreshes.
                                dateViewAdapter.notifyDataSetChanged();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the toast is shown only while the fragment is attached
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Error: Check the Connection: " + error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // adding ObjectRequest to the request Queue
        VolleyRequest.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // Function to hide keyboard
    public static void hideKeyboardFrom(Context ctx, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    // Shows a loading dialog while the default city forecast is requested
    private class AsyncCaller extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog uses the fragment's context when AsyncCaller is created in onResume.
         */
        ProgressDialog pdLoading = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage("\tLoading...");
            pdLoading.show();
            // Made on the UI thread, which also sets newCity and the URL on Generate. It only
            // queues the request; the dialog closes before the forecast arrives.
            predefinedData();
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


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onResume() {
        super.onResume();
        // Every resume requests the default city again and clears the list, replacing any forecast
        // the user generated.
        new AsyncCaller().execute();
    }
}
