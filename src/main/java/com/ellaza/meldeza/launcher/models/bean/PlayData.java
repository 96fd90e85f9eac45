package com.ellaza.meldeza.launcher.models.bean;

import com.meldeza.android.welink.wechat.model.ContactInfo;

/** What a voice turn (or a shared location) chose: a place, a contact, a result to act on. */
public class PlayData {
    private DriveResult driveResult;
    private int index;
    private Poi poi;
    private PhoneContact phoneContact;
    private ContactInfo contactInfo;
    private int discernIndex;
    private String packageName;
    private int naviType;

    public DriveResult getDriveResult() { return driveResult; }
    public void setDriveResult(DriveResult driveResult) { this.driveResult = driveResult; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public Poi getPoi() { return poi; }
    public void setPoi(Poi poi) { this.poi = poi; }
    public PhoneContact getPhoneContact() { return phoneContact; }
    public void setPhoneContact(PhoneContact phoneContact) { this.phoneContact = phoneContact; }
    public ContactInfo getContactInfo() { return contactInfo; }
    public void setContactInfo(ContactInfo contactInfo) { this.contactInfo = contactInfo; }
    public int getDiscernIndex() { return discernIndex; }
    public void setDiscernIndex(int discernIndex) { this.discernIndex = discernIndex; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    /** 6 marks a location shared in a chat group. */
    public int getNaviType() { return naviType; }
    public void setNaviType(int naviType) { this.naviType = naviType; }
}
