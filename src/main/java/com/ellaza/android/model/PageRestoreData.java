package com.ellaza.android.model;

import android.os.Bundle;

/** The saved state handed to the top page when the activity is restored. */
public class PageRestoreData {

    private final Bundle bundle;

    public PageRestoreData(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
