package com.ellaza.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** The blocking lookup behind AsyncGeocoder: the platform's Geocoder. */
final class AsyncGeocoderBackend {

    private final Geocoder geocoder;

    AsyncGeocoderBackend(Context context, Locale locale) {
        geocoder = new Geocoder(context, locale);
    }

    @SuppressWarnings("deprecation")
    List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return geocoder.getFromLocation(latitude, longitude, maxResults);
    }
}
