package com.ellaza.meldeza.launcher.models.bean.navi;

/** A city named in a search reply (where the keyword has hits). */
public class City {
	public String name;
	public int num;
}
