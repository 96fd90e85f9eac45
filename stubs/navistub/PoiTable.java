/*
 * The small POI table shipped with the navigation stand-ins: the search-server stand-in answers
 * from it, and the offline-data server stand-in writes each city's rows into that city's data file.
 * Points are lon/lat * 1e5; city ids are those of the WorldManager stand-in's region table.
 */
package navistub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PoiTable {

    public static final class Poi {
        public final String name, address;
        public final int cityId, type, x, y;
        public final String phone, brand;
        /** Oil prices (92, 95) and discounted prices; empty when not a gas station. */
        public final String p92, p95, cp92, cp95;
        /** Marked for the special (epidemic) layer. */
        public final boolean flagged;

        Poi(String name, String address, int cityId, int type, int x, int y, String phone, String brand,
                String p92, String p95, String cp92, String cp95, boolean flagged) {
            this.name = name;
            this.address = address;
            this.cityId = cityId;
            this.type = type;
            this.x = x;
            this.y = y;
            this.phone = phone;
            this.brand = brand;
            this.p92 = p92;
            this.p95 = p95;
            this.cp92 = cp92;
            this.cp95 = cp95;
            this.flagged = flagged;
        }

        /** One line of a city data file: fields separated by tabs. */
        public String toLine() {
            return name + "\t" + address + "\t" + cityId + "\t" + type + "\t" + x + "\t" + y + "\t" + phone + "\t"
                    + brand + "\t" + p92 + "\t" + p95 + "\t" + cp92 + "\t" + cp95 + "\t" + (flagged ? 1 : 0);
        }

        public static Poi fromLine(String line) {
            String[] f = line.split("\t", -1);
            return new Poi(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                    Integer.parseInt(f[5]), f[6], f[7], f[8], f[9], f[10], f[11], "1".equals(f[12]));
        }
    }

    /** Category type codes and their parent category (sub-categories of food, hotels, leisure, daily life). */
    private static final int[][] PARENTS = { { 171, 169 }, { 184, 169 }, { 193, 169 }, { 259, 254 },
            { 267, 254 }, { 265, 254 }, { 192, 208 }, { 216, 208 }, { 275, 274 }, { 470, 274 }, { 347, 274 } };

    /** Words that name a category, with its type code. */
    private static final Object[][] TYPE_WORDS = { { "加油站", 150 }, { "停车场", 163 }, { "美食", 169 },
            { "餐厅", 169 }, { "中餐", 171 }, { "西餐", 184 }, { "快餐", 193 }, { "酒店", 254 }, { "宾馆", 254 },
            { "快捷酒店", 259 }, { "五星级酒店", 267 }, { "三星级酒店", 265 }, { "休闲娱乐", 208 }, { "酒吧", 192 },
            { "洗浴", 216 }, { "景点", 236 }, { "交通设施", 432 }, { "火车站", 432 }, { "生活服务", 274 },
            { "超市", 275 }, { "药店", 470 }, { "ATM", 347 }, { "银行", 347 }, { "汽车维修", 149 }, { "洗车", 164 },
            { "充电站", 162 }, { "厕所", 416 }, { "卫生间", 416 }, { "医院", 90 }, { "医疗卫生", 90 },
            { "餐饮美食", 169 }, { "宾馆住宿", 254 }, { "4S店", -400 }, { "4s店", -400 } };

    public static final List<Poi> POIS;
    static {
        List<Poi> p = new ArrayList<Poi>();
        // 北京市 (1)
        p.add(gas("中国石化北京长安街加油站", "北京市东城区长安街1号", 1, 11640510, 3990620, "010-65120001", "中国石化", "7.12", "7.58", "6.92", "7.38"));
        p.add(gas("中国石油北京西直门加油站", "北京市西城区西直门外大街8号", 1, 11635420, 3994120, "010-68350002", "中国石油", "7.10", "7.56", "6.95", "7.40"));
        p.add(gas("中国石化海淀中关村加油站", "北京市海淀区中关村大街20号", 1, 11631650, 3998320, "010-62550003", "中国石化", "7.13", "7.60", "6.90", "7.35"));
        p.add(gas("壳牌北京朝阳路加油站", "北京市朝阳区朝阳路100号", 1, 11647920, 3991860, "010-85810004", "壳牌", "7.20", "7.66", "7.05", "7.50"));
        p.add(poi("天安门广场", "北京市东城区长安街", 1, 236, 11639750, 3990300, "010-63095745", "", true));
        p.add(poi("故宫博物院", "北京市东城区景山前街4号", 1, 236, 11639700, 3991630, "010-85007421", "", false));
        p.add(poi("颐和园", "北京市海淀区新建宫门路19号", 1, 236, 11627380, 3999960, "010-62881144", "", false));
        p.add(poi("北京西站", "北京市丰台区莲花池东路118号", 1, 432, 11632170, 3989480, "010-51826273", "", true));
        p.add(poi("北京南站", "北京市丰台区永外大街车站路12号", 1, 432, 11637860, 3986520, "010-51837262", "", false));
        p.add(poi("王府井百货大楼", "北京市东城区王府井大街255号", 1, 275, 11641080, 3991480, "010-65126677", "", false));
        p.add(poi("中关村购物中心", "北京市海淀区中关村大街19号", 1, 275, 11631520, 3998080, "010-57630000", "", false));
        p.add(poi("全聚德烤鸭店(前门店)", "北京市东城区前门大街30号", 1, 171, 11639790, 3989750, "010-67011379", "全聚德", false));
        p.add(poi("肯德基(西单店)", "北京市西城区西单北大街132号", 1, 193, 11637350, 3990950, "010-66017676", "肯德基", false));
        p.add(poi("北京饭店", "北京市东城区东长安街33号", 1, 267, 11640830, 3990900, "010-65137766", "", false));
        p.add(poi("如家酒店(天安门店)", "北京市东城区前门东大街5号", 1, 259, 11640220, 3989960, "010-65226688", "如家", false));
        p.add(poi("王府井停车场", "北京市东城区王府井大街138号", 1, 163, 11641130, 3991080, "010-65120505", "", false));
        p.add(poi("西单停车场", "北京市西城区西单北大街120号", 1, 163, 11637480, 3990850, "010-66020606", "", false));
        p.add(poi("天安门东公共厕所", "北京市东城区东长安街", 1, 416, 11640100, 3990550, "", "", false));
        p.add(poi("北京协和医院", "北京市东城区帅府园1号", 1, 90, 11641690, 3991220, "010-69156114", "", false));
        p.add(poi("中国银行ATM(王府井)", "北京市东城区王府井大街1号", 1, 347, 11641000, 3990780, "95566", "中国银行", false));
        p.add(poi("特来电充电站(朝阳)", "北京市朝阳区朝阳路88号", 1, 162, 11647500, 3991900, "400-1300-001", "特来电", false));
        p.add(poi("北京奥迪4S店", "北京市朝阳区东四环中路56号", 1, -400, 11648960, 3990500, "010-87730000", "奥迪", false));
        // 上海市 (2)
        p.add(gas("中国石化上海南京路加油站", "上海市黄浦区南京西路10号", 2, 12147200, 3123300, "021-63270001", "中国石化", "7.15", "7.62", "6.98", "7.45"));
        p.add(poi("东方明珠", "上海市浦东新区世纪大道1号", 2, 236, 12149960, 3123970, "021-58791888", "", false));
        p.add(poi("上海虹桥站", "上海市闵行区申贵路1500号", 2, 432, 12132020, 3119400, "021-51245555", "", false));
        p.add(poi("全聚德烤鸭店(上海店)", "上海市黄浦区南京东路1号", 2, 171, 12148350, 3123850, "021-63270002", "全聚德", false));
        // 广州市 (11)
        p.add(poi("广州塔", "广州市海珠区阅江西路222号", 11, 236, 11332450, 2310590, "020-89338222", "", false));
        p.add(poi("广州南站", "广州市番禺区石壁街", 11, 432, 11326930, 2299120, "020-61358222", "", false));
        // 杭州市 (31)
        p.add(poi("西湖", "杭州市西湖区龙井路1号", 31, 236, 12014490, 3024680, "0571-87179617", "", false));
        p.add(poi("杭州东站", "杭州市上城区天城路1号", 31, 432, 12021260, 3029100, "0571-56720222", "", false));
        POIS = Collections.unmodifiableList(p);
    }

    private PoiTable() {
    }

    private static Poi poi(String name, String address, int city, int type, int x, int y, String phone, String brand,
            boolean flagged) {
        return new Poi(name, address, city, type, x, y, phone, brand, "", "", "", "", flagged);
    }

    private static Poi gas(String name, String address, int city, int x, int y, String phone, String brand, String p92,
            String p95, String cp92, String cp95) {
        return new Poi(name, address, city, 150, x, y, phone, brand, p92, p95, cp92, cp95, false);
    }

    /** Whether a POI of this type is of the asked type (itself or a sub-category of it). */
    public static boolean isOfType(int poiType, int askedType) {
        if (poiType == askedType) {
            return true;
        }
        for (int[] pc : PARENTS) {
            if (pc[0] == poiType && pc[1] == askedType) {
                return true;
            }
        }
        return false;
    }

    /** The type code a word names, or 0. */
    public static int typeOfWord(String word) {
        for (Object[] tw : TYPE_WORDS) {
            if (tw[0].equals(word)) {
                return (Integer) tw[1];
            }
        }
        return 0;
    }

    /** Whether the POI matches a keyword: by name, brand or the category the word names. */
    public static boolean matches(Poi p, String kw) {
        if (kw == null || kw.length() == 0) {
            return false;
        }
        int type = typeOfWord(kw);
        return p.name.contains(kw) || (p.brand.length() > 0 && p.brand.contains(kw)) || (type != 0 && isOfType(p.type, type));
    }

    /** The words the table knows (POI names and category words), for corrections. */
    public static List<String> words() {
        List<String> w = new ArrayList<String>();
        for (Object[] tw : TYPE_WORDS) {
            w.add((String) tw[0]);
        }
        for (Poi p : POIS) {
            w.add(p.name);
            if (p.brand.length() > 0 && !w.contains(p.brand)) {
                w.add(p.brand);
            }
        }
        return w;
    }
}
