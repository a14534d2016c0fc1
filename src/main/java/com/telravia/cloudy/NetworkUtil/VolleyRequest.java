/*
 * Creates one Volley RequestQueue per process in onCreate and exposes it through the static
 * getInstance, so any code can add requests without holding a Context.
 */
package com.telravia.cloudy.NetworkUtil;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: keeps the one RequestQueue that every request of the fragments joins
 */
public class VolleyRequest extends Application {

    private static VolleyRequest instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line has run, getInstance gives null.
        instance = this;
        // The application context is used so the queue does not keep any activity alive.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    public static synchronized VolleyRequest getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
