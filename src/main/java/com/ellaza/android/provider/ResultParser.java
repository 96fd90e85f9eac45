package com.ellaza.android.provider;

import com.ellaza.android.model.ProviderResult;

/** Turns a server's answer body into a ProviderResult. */
public abstract class ResultParser {

    public abstract ProviderResult parseResult(int requestCode, int dataRequestCode, String result);
}
