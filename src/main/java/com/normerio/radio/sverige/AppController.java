/*
 * Holds the process-wide state the screens share: the Application instance set in onCreate, the
 * analytics handle, one Volley request queue and one image loader. The queue and the loader are
 * both built on first use. Screens add tagged requests through addToRequestQueue and can drop them
 * with cancelPendingRequests and the same tag. onCreate also turns changes of the default network
 * into the CONNECTIVITY_DISPO and CONNECTIVITY_LOST broadcasts.
 */
package com.normerio.radio.sverige;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppController extends Application {

    public static boolean demoEnabled = false;
    private static AppController instance;
    private static FirebaseAnalytics analytics;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object; before the system runs onCreate,
        // getInstance returns null.
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);
        // The main screen shows its connectivity banner on these two broadcasts.
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                sendBroadcast(new Intent("CONNECTIVITY_DISPO"));
            }

            @Override
            public void onLost(Network network) {
                sendBroadcast(new Intent("CONNECTIVITY_LOST"));
            }
        });
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    private RequestQueue getRequestQueue() {
        // Built lazily with the application context, so the queue is not tied to any activity;
        // every later call returns this same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Built once, on the first call, on top of the shared queue, so every image request
            // shares the cache below.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // Holds at most 20 bitmaps, counted by entry and not by size; the least recently
                // used URL is dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // cancelPendingRequests matches on this tag, so requests that must be cancelled together
        // need the same tag.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
