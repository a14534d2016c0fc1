/*
 * Runs MainActivity under Robolectric and routes the app's HTTP requests, through the proxy
 * properties, to a local server built by OpenWeatherStub. The test then asks that same server
 * directly and compares its JSON with the texts in the views. A listener on VolleyRequest's
 * private queue counts queued and finished requests. settle idles the main looper until the two
 * counts match and no dialog is showing, and every UI step goes through settle before anything is
 * asserted.
 */
package com.telravia.cloudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.telravia.cloudy.NetworkUtil.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import openweather.OpenWeatherStub;

/**
 * MainActivity as Robolectric launches it, against the OpenWeather stand-in: the app keeps its
 * URLs, and http.proxyHost brings every request to the stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One server serves the whole class, and ask reads its port so that the expected values come
     * from the same data the app received.
     */
    private static HttpServer api;

    /**
     * The counters are atomic because Volley may fire the listener on its own threads as well as
     * on the test thread.
     */
    private final AtomicInteger queued = new AtomicInteger();
    private final AtomicInteger finished = new AtomicInteger();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startApi() throws Exception {
        // Port 0 lets the system pick a free port.
        api = OpenWeatherStub.create(0);
        api.start();
        // With these properties, http URLs opened through HttpURLConnection are sent to the local
        // server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.getAddress().getPort()));
    }

    @Before
    public void start() throws Exception {
        // Counts the app's requests as they are queued and as their answers are delivered.
        Field field = VolleyRequest.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        ((RequestQueue) field.get(VolleyRequest.getInstance())).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.incrementAndGet();
            }
        });
        // The listener must be registered before setup, so that the requests sent while the
        // activity is created and resumed are counted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @Test
    public void startShowsBelgradeNowAndItsForecast() throws Exception {
        assertWeather("Belgrade");
        assertForecast("Belgrade", "Belgrade");
    }

    @Test
    public void searchShowsAndSavesTheCity() throws Exception {
        search("novi sad");
        // The server looks up the name in lower case, and the test expects the name its row gives.
        assertWeather("novi sad");
        assertEquals("novi sad",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("city", null));

        // Leaving the screen and coming back keeps the searched city.
        controller.pause().stop().restart().start().resume();
        settle();
        assertWeather("novi sad");
    }

    @Test
    public void generateForecastsTheSearchedCity() throws Exception {
        search("New York");
        click(R.id.generateForecast);
        assertForecast("New York", "New York");
    }

    @Test
    public void resumeAfterGenerateLabelsTheDefaultForecastBelgrade() throws Exception {
        search("London");
        click(R.id.generateForecast);
        // The test expects the forecast to be fetched and labelled for Belgrade again after this
        // resume, even though London was searched.
        controller.pause().resume();
        settle();
        assertForecast("Belgrade", "Belgrade");
    }

    @Test
    public void failedRequestsShowAToastAndKeepTheViews() throws Exception {
        // Generate before any search asks for an empty city.
        click(R.id.generateForecast);
        // Toast counts add up over the whole test, so each later failure raises the expected count
        // by one.
        assertErrorToast(1);
        assertForecast("Belgrade", "Belgrade");

        search("Atlantis");
        assertErrorToast(2);
        search("");
        assertErrorToast(3);
        // The current weather must still show Belgrade after both failed searches.
        assertWeather("Belgrade");

        // Requests that fail once the screen is gone show no toast.
        ((EditText) activity.findViewById(R.id.search_city)).setText("Atlantis");
        // These clicks skip settle, so the requests are still waiting when the activity is
        // destroyed.
        activity.findViewById(R.id.perform_search).performClick();
        activity.findViewById(R.id.generateForecast).performClick();
        controller.pause().stop().destroy();
        settle();
        // The count stays at 3.
        assertErrorToast(3);
    }

    /** Idles the main looper until every request that the app queued has been answered. */
    private void settle() throws InterruptedException {
        // The wait is bounded at 200 rounds of 50 ms, about 10 seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            // Idling runs the tasks posted to the main thread, which include Volley's delivery of
            // the answers.
            shadowOf(Looper.getMainLooper()).idle();
            boolean loading = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Any dialog that is still showing counts as loading, even if both counters
                // already agree.
                loading |= dialog.isShowing();
            }
            if (!loading && finished.get() == queued.get()) {
                return;
            }
            Thread.sleep(50);
        }
        // The message gives the shortfall, for example "2 requests not answered" when 5 were
        // queued and 3 finished.
        fail(queued.get() - finished.get() + " requests not answered");
    }

    private void search(String city) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_city)).setText(city);
        click(R.id.perform_search);
    }

    private void click(int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        settle();
    }

    private static JSONObject ask(String call, String city) throws Exception {
        URL url = new URL("http://127.0.0.1:" + api.getAddress().getPort() + "/data/2.5/" + call
                + "?q=" + URLEncoder.encode(city, "UTF-8") + "&units=metric");
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes the whole stream a single token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private void assertWeather(String city) throws Exception {
        JSONObject weather = ask("weather", city);
        JSONObject main = weather.getJSONObject("main");
        // The expected list follows the order of the ids passed to texts. Numbers come back
        // through getString as JSONObject renders them, so temp 21.50 in the body is expected on
        // screen as 21.5.
        assertEquals(Arrays.asList(weather.getString("name"), main.getString("temp"),
                main.getString("temp_min"), main.getString("temp_max"), main.getString("humidity"),
                weather.getJSONArray("weather").getJSONObject(0).getString("description"),
                main.getString("pressure"), weather.getJSONObject("wind").getString("speed")),
                texts(activity.getWindow().getDecorView(), R.id.city_name, R.id.degrees, R.id.min,
                        R.id.max, R.id.humidity, R.id.desc, R.id.pressure, R.id.wind));
    }

    /** Each entry that the API gives for the city once, in a row bound by DateViewAdapter. */
    private void assertForecast(String city, String label) throws Exception {
        JSONArray list = ask("forecast", city).getJSONArray("list");
        RecyclerView rows = activity.findViewById(R.id.forecast_list);
        // The adapter must hold exactly one row per entry in the list, 40 for the server's
        // forecast.
        assertEquals(list.length(), rows.getAdapter().getItemCount());
        // The list is measured and laid out 100000 px tall so that every row is bound. Without
        // this, findViewHolderForAdapterPosition would give null for the rows off screen.
        int height = View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), height);
        rows.layout(0, 0, 1000, 100000);
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            JSONObject main = entry.getJSONObject("main");
            // The first expected text is the label rather than the city, because the row shows the
            // label.
            assertEquals(Arrays.asList(label, entry.getString("dt_txt"),
                    entry.getJSONArray("weather").getJSONObject(0).getString("description"),
                    main.getString("temp"), main.getString("temp_min"), main.getString("temp_max"),
                    main.getString("humidity"), entry.getJSONObject("wind").getString("speed"),
                    main.getString("pressure")),
                    texts(rows.findViewHolderForAdapterPosition(i).itemView, R.id.city_name_day,
                            R.id.date_time, R.id.desc_day, R.id.degrees_day, R.id.min_day,
                            R.id.max_day, R.id.humidity_day, R.id.wind_day, R.id.pressure_day));
        }
    }

    private void assertErrorToast(int shown) {
        assertEquals(shown, ShadowToast.shownToastCount());
        // Only the prefix is checked, because the rest carries the error text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: Check the Connection: "));
    }

    private static List<String> texts(View view, int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // A missing id or a view that is not a TextView fails here with an exception rather
            // than an assertion.
            texts[i] = ((TextView) view.findViewById(ids[i])).getText().toString();
        }
        return Arrays.asList(texts);
    }
}
