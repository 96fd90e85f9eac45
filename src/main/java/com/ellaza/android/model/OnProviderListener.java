package com.ellaza.android.model;

/** Answers of a Provider's request; errorNo 0 means success. */
public interface OnProviderListener {

    void onReadResponse(int requestCode, int len);

    void onProviderResponse(int requestCode, int errorNo, ProviderResult result);
}
