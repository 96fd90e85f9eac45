/*
 * Runs reverse geocoding off the calling thread and reports the result through a listener.
 * getFromLocation checks the coordinate ranges, fills a new GeocodeThread with them and starts it.
 * The thread calls AsyncGeocoderBackend, then passes the flag object and the address list to
 * ResultListener.onResult. The listener and flag object are outer fields read only when a lookup
 * finishes, so set them before calling getFromLocation.
 */
package com.ellaza.android.location;

import android.content.Context;
import android.location.Address;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 地址解析。
 */
public final class AsyncGeocoder {

    /**
     * Handle asynchronous geocoding results.
     */
    public interface ResultListener {

        /**
         * Called after {@link AsyncGeocoder#getFromLocation(double, double, int)}
         * has finished looking up the addresses.
         * 
         * @param flagObject 用户维护的对象。
         * 
         * @param addresses A list of Address possible matches or null if the
         *            lookup failed.
         */
        public abstract void onResult(Object flagObject, List<Address> addresses);
    }

    /**
     * 不公开AsyncGeocode的Backend。
     */
    private final AsyncGeocoderBackend backend;

    /**
     * Handed back unchanged to onResult. One field serves every lookup, so overlapping lookups
     * each report whatever value is current when they finish.
     */
    private Object flagObject;

    private ResultListener resultListener;

    private GeocodeThread worker = null;
    
    public AsyncGeocoder(Context context, Locale locale) {
        if (locale == null) {
            throw new NullPointerException("locale == null");
        }
        this.backend = new AsyncGeocoderBackend(context, locale);
        // getFromLocation replaces this worker with a fresh thread on each call, since a thread
        // can be started only once.
        worker = new GeocodeThread();
    }

    public AsyncGeocoder(Context context) {
        this(context, Locale.getDefault());
    }

    /**
     * Bounds are inclusive: latitude 90.0 and longitude -180.0 pass, while 90.5 throws
     * IllegalArgumentException before any thread starts. maxResults goes to the backend unchecked.
     */
    public final void getFromLocation(double latitude, double longitude, int maxResults)
            throws IOException {
        if (latitude < -90.0 || latitude > 90.0) {
            throw new IllegalArgumentException("latitude == " + latitude);
        }
        if (longitude < -180.0 || longitude > 180.0) {
            throw new IllegalArgumentException("longitude == " + longitude);
        }
        worker = new GeocodeThread();
        worker.latitude = latitude;
        worker.longitude = longitude;
        worker.maxResults = maxResults;
        worker.startIndex = 0;
        worker.start();
    }

    /**
     * 设置结果监听器。
     */
    public final void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    /**
     * 设置一个需要由地址解析时用户维护对象。
     */
    public final void setFlagObject(Object object) {
        flagObject = object;
    }
    
    final class GeocodeThread extends Thread {

        double latitude;

        double longitude;

        int maxResults;

        int startIndex;

        @Override
        public final void run() {
            // Looper.prepare gives this worker thread its own Looper before the backend call.
            // Looper.loop at the end then keeps the thread in that message loop after the listener
            // returns.
            Looper.prepare();
            List<Address> addresses = null;
            try {
                addresses = backend.getFromLocation(latitude, longitude, maxResults);
            } catch (Exception e) {
                // Any failure in the backend becomes a null address list for the listener instead
                // of propagating out of run.
                Log.e("Geocoder", "getFromLocation" + ": got Exception", e);
                addresses = null;
            }
            // onResult runs on this worker thread, not on the caller's thread, so a listener that
            // updates UI has to post to the main thread itself.
            if (resultListener != null) {
                resultListener.onResult(flagObject, addresses);
            }
            Looper.loop();
        }
    }
}
