package com.ellaza.meldeza.launcher.models.bean;

/** One understanding slot (name, value, normValue) or the semantic itself (intent, attr, attrValue). */
public class AiuiSemanticBean {
    private String name;
    private String value;
    private String normValue;
    private String intent;
    private String attr;
    private String attrValue;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getNormValue() { return normValue; }
    public void setNormValue(String normValue) { this.normValue = normValue; }
    public String getIntent() { return intent; }
    public void setIntent(String intent) { this.intent = intent; }
    public String getAttr() { return attr; }
    public void setAttr(String attr) { this.attr = attr; }
    public String getAttrValue() { return attrValue; }
    public void setAttrValue(String attrValue) { this.attrValue = attrValue; }
}
