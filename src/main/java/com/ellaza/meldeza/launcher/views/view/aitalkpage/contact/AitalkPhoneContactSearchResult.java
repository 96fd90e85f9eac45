package com.ellaza.meldeza.launcher.views.view.aitalkpage.contact;

import com.ellaza.meldeza.launcher.models.bean.PhoneContact;

import java.util.List;

/** Phone-book search reply (Gson): {"data":[{"name":...,"phone":...}]}. */
public class AitalkPhoneContactSearchResult {
    private List<PhoneContact> data;

    public List<PhoneContact> getData() {
        return data;
    }
}
