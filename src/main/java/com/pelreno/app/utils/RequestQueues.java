/*
 * A lazy singleton holding one Volley RequestQueue. getInstance creates it on the first call, and
 * later calls return the same object whatever context they pass.
 */
package com.pelreno.app.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, made on first use from the application context.
 */
public class RequestQueues {
    private static RequestQueues instance;
    private final RequestQueue queue;

    private RequestQueues(Context context) {
        // Keeping the application context means a queue that outlives an activity holds no
        // reference to that activity.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The method is synchronized so that two threads on first use cannot each build a queue.
     */
    public static synchronized RequestQueues getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueues(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        queue.add(request);
    }
}
