package com.ellaza.meldeza.launcher.models.bean;

/** A phone-book entry (Gson fills it from the name and phone keys). */
public class PhoneContact {
    private String name;
    private String phone;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
