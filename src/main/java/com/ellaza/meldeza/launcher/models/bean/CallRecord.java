package com.ellaza.meldeza.launcher.models.bean;

/** One call-log row: name ("未知" when unknown), number, duration in seconds, type (1 in, 2 out, 3 missed). */
public class CallRecord {
    private String name;
    private String number;
    private String duration;
    private int type;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
