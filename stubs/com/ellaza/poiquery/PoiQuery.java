/*
 * Stand-in for the POI engine's offline search (com.ellaza.poiquery). It reads a city's offline
 * data file (one POI per line, written by the offline-data download) and finds the rows that match
 * a keyword or a type code, within a range of a point when one is given, nearest first.
 */
package com.ellaza.poiquery;

import android.graphics.Point;

import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.WorldManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import navistub.PoiTable;

public class PoiQuery {

    /** One hit. */
    public static class Result {
        public String name, address, phone, brand, p92, p95, cp92, cp95;
        public int type, distance;
        public Point pos;
    }

    /**
     * Hits in the city's data (null when the city has no data): by type code when it is not 0,
     * else by keyword (a null keyword: every row); within range metres of center when range > 0.
     */
    public static List<Result> search(int cityId, String keyword, int type, Point center, int range) {
        File f = WorldManager.getInstance().getDataFile(cityId);
        if (f == null || !f.isFile()) {
            return null;
        }
        List<Result> hits = new ArrayList<Result>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    PoiTable.Poi p = PoiTable.Poi.fromLine(line);
                    boolean match = keyword == null ? type == 0 || PoiTable.isOfType(p.type, type)
                            : type != 0 ? PoiTable.isOfType(p.type, type) : PoiTable.matches(p, keyword);
                    Point pos = new Point(p.x, p.y);
                    int d = center == null ? 0 : NaviCoreUtil.distance(center, pos);
                    if (match && (range <= 0 || d <= range)) {
                        Result r = new Result();
                        r.name = p.name;
                        r.address = p.address;
                        r.phone = p.phone;
                        r.brand = p.brand;
                        r.p92 = p.p92;
                        r.p95 = p.p95;
                        r.cp92 = p.cp92;
                        r.cp95 = p.cp95;
                        r.type = p.type;
                        r.distance = d;
                        r.pos = pos;
                        hits.add(r);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        Collections.sort(hits, new Comparator<Result>() {
            @Override
            public int compare(Result a, Result b) {
                return a.distance - b.distance;
            }
        });
        return hits;
    }
}
