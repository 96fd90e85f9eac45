/*
 * Stand-in for the map engine's region database (com.ellaza.mapdal.WorldManager). A small region
 * table (provinces, cities, a few districts; centres as lon/lat * 1e5) answers region lookups by
 * nearest centre; a city's offline data exists when its file lies under the engine's data folder.
 */
package com.ellaza.mapdal;

import android.graphics.Point;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorldManager {

    /** One row of the region table. level: 1 province, 2 city (or municipality), 3 district. */
    public static class Region {
        public final int id;
        public final int parentId;
        public final int level;
        public final String name;
        public final Point center;
        /** Data file of the city, without extension, relative to the data folder ("" = none). */
        public final String dataFile;

        Region(int id, int parentId, int level, String name, int x, int y, String dataFile) {
            this.id = id;
            this.parentId = parentId;
            this.level = level;
            this.name = name;
            this.center = new Point(x, y);
            this.dataFile = dataFile;
        }
    }

    /** Farthest distance (metres) from a city centre still counted as that city. */
    private static final int CITY_RADIUS = 150000;

    private static final List<Region> REGIONS;
    static {
        List<Region> r = new ArrayList<Region>();
        r.add(new Region(1, 0, 2, "北京市", 11639750, 3990850, "cn/bj"));
        r.add(new Region(101, 1, 3, "海淀区", 11629850, 3995930, ""));
        r.add(new Region(102, 1, 3, "朝阳区", 11644310, 3992150, ""));
        r.add(new Region(2, 0, 2, "上海市", 12147370, 3123040, "cn/sh"));
        r.add(new Region(3, 0, 2, "天津市", 11720100, 3908420, "cn/tj"));
        r.add(new Region(4, 0, 2, "重庆市", 10655050, 2956300, "cn/cq"));
        r.add(new Region(10, 0, 1, "广东省", 11326640, 2313220, ""));
        r.add(new Region(11, 10, 2, "广州市", 11326440, 2312910, "cn/gd/gz"));
        r.add(new Region(12, 10, 2, "深圳市", 11405790, 2254310, "cn/gd/sz"));
        r.add(new Region(20, 0, 1, "江苏省", 11876720, 3204150, ""));
        r.add(new Region(21, 20, 2, "南京市", 11879690, 3206030, "cn/js/nj"));
        r.add(new Region(22, 20, 2, "苏州市", 12058530, 3129890, "cn/js/sz"));
        r.add(new Region(30, 0, 1, "浙江省", 12015290, 3026710, ""));
        r.add(new Region(31, 30, 2, "杭州市", 12015510, 3027410, "cn/zj/hz"));
        REGIONS = Collections.unmodifiableList(r);
    }

    private static final WorldManager INSTANCE = new WorldManager();
    private boolean mInited;

    public static WorldManager getInstance() {
        return INSTANCE;
    }

    public boolean isInited() {
        return mInited;
    }

    public void init() {
        mInited = true;
    }

    /** The whole region table, provinces before their cities. */
    public List<Region> getRegions() {
        return REGIONS;
    }

    public Region getRegion(int id) {
        for (Region r : REGIONS) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /** Id of the city (level 2) whose centre is nearest to the point, or -1 if none is near. */
    public int getPedIdByPosition(Point p) {
        Region city = nearestCity(p);
        return city == null ? -1 : city.id;
    }

    /** Name of the city at the point (any level asked), or null when no city is near. */
    public String getRegionNameByPosition(Point p, int level) {
        Region city = nearestCity(p);
        if (city == null) {
            return null;
        }
        return city.name;
    }

    public boolean dataExist(int id) {
        File f = getDataFile(id);
        return f != null && f.isFile();
    }

    /** The city's offline data file under the engine's data folder (null without a folder or file name). */
    public File getDataFile(int id) {
        Region r = getRegion(id);
        String path = NativeEnv.dataPath();
        return r == null || r.dataFile.length() == 0 || path == null ? null : new File(path + r.dataFile + ".dat");
    }

    public String getDataFileWithoutExt(int id) {
        Region r = getRegion(id);
        return r == null ? "" : r.dataFile;
    }

    private Region nearestCity(Point p) {
        if (p == null) {
            return null;
        }
        Region best = null;
        int bestDis = Integer.MAX_VALUE;
        for (Region r : REGIONS) {
            if (r.level != 2) {
                continue;
            }
            int d = NaviCoreUtil.distance(p, r.center);
            if (d < bestDis) {
                bestDis = d;
                best = r;
            }
        }
        return bestDis <= CITY_RADIUS ? best : null;
    }
}
