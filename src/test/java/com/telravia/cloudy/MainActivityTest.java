package com.telravia.cloudy;

import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void keepRequestsOnThisMachine() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    @Test
    public void startShowsBothFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] views = {R.id.city_name, R.id.degrees, R.id.min, R.id.max, R.id.humidity, R.id.desc,
                R.id.pressure, R.id.wind, R.id.search_city, R.id.perform_search, R.id.generateForecast};
        for (int view : views) {
            assertNotNull(activity.findViewById(view));
        }
        RecyclerView list = activity.findViewById(R.id.forecast_list);
        assertNotNull(list.getAdapter());
    }
}
