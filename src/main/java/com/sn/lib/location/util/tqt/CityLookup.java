/*
 * Maps a latitude/longitude pair to a city code from an index file bundled in the assets.
 * CityIndex parses either the domestic or the foreign section of that file into lookup tables.
 * getIndex keeps one instance per section behind a soft reference, so the file is parsed again
 * only after the garbage collector clears it. lookup asks the domestic index for the nearest city,
 * optionally narrowed by a location text, and returns just the code.
 */
package com.sn.lib.location.util.tqt;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class CityLookup {

    /**
     * Parsed tables for one section of the asset; they are filled once in the constructor, and
     * both findNearest methods are synchronized on the instance.
     */
    private static class CityIndex {

        /**
         * shortNames, regions and extras are parallel lists with one entry per closed group, in
         * file order, so the same index refers to the same group.
         */
        private ArrayList<String> shortNames;
        private ArrayList<String> regions;
        private ArrayList<String> extras;
        /**
         * Group name to its member codes: groups holds codes not starting with VS, vsGroups codes
         * starting with VS, and allGroups every code; the first two skip a group that has no such
         * codes.
         */
        private LinkedHashMap<String, String[]> groups;
        private LinkedHashMap<String, String[]> vsGroups;
        private LinkedHashMap<String, String[]> allGroups;

        /**
         * Full name to code; a later city with the same full name overwrites the earlier one.
         */
        private HashMap<String, String> codeByName;
        /**
         * Keys are double[] arrays, which hash and compare by identity, so a code can only be
         * fetched with the same array instance found while iterating keySet, and equal coordinates
         * never merge.
         */
        private HashMap<double[], String> coordinates;
        /**
         * Code to {full name, proper name, pinyin, pinyin short form, "1" for the foreign section
         * or "0" for domestic, sharing column}.
         */
        private HashMap<String, String[]> infoByCode;
        private HashMap<String, String> primaryByCode;

        private CityIndex(Resources res, boolean isChina) {
            load(res, isChina);
        }

        /**
         * Linear scan of every coordinate by squared distance in degrees, taking the square root
         * only once at the end; returns {code, distance as text}. With no coordinates loaded the
         * code is null and the distance is the root of Double.MAX_VALUE.
         */
        public synchronized String[] findNearest(double latitude, double longitude) {
            double[] nearestCoord = null;
            double nearestDistance = Double.MAX_VALUE;
            // <location, code>
            for (double[] location : coordinates.keySet()) {
                if (nearestCoord == null) {
                    double xlen = Math.abs(location[0] - latitude);
                    double ylen = Math.abs(location[1] - longitude);
                    nearestDistance = Math.pow(xlen, 2) + Math.pow(ylen, 2);
                    nearestCoord = location;
                    continue;
                }
                double xlen = Math.abs(location[0] - latitude);
                double ylen = Math.abs(location[1] - longitude);
                double distance = Math.pow(xlen, 2) + Math.pow(ylen, 2);
                // Strict comparison keeps the first-seen entry on ties, so which one wins depends
                // on HashMap iteration order.
                if (nearestDistance > distance) {
                    nearestCoord = location;
                    nearestDistance = distance;
                }
            }

            nearestDistance = Math.pow(nearestDistance, 0.5);
            return new String[]{coordinates.get(nearestCoord), nearestDistance + ""};
        }

        /**
         * Among the five nearest points, picks the one whose name occurs latest in the city text,
         * so the most specific part of an address such as province, city, district wins over the
         * nearest point.
         */
        public synchronized String[] findNearest(double latitude, double longitude,
                                                 String city) {
            if (city == null) {
                return findNearest(latitude, longitude);
            }

            NearestTracker distances = new NearestTracker();
            for (double[] location : coordinates.keySet()) {
                double xlen = Math.abs(location[0] - latitude);
                double ylen = Math.abs(location[1] - longitude);
                double distance = Math.pow(xlen, 2) + Math.pow(ylen, 2);
                distances.add(distance, location);
            }

            // 在距离最近的几个候选中，选择名称在 city 中出现位置最靠后的一个
            NearestTracker.Candidate[] entries = distances.entries();
            double r_distance = 0.0;
            // Starting at -2 lets a candidate whose name is absent from city (indexOf gives -1)
            // still win, so the nearest one is returned when no name matches. Example: for
            // "广东省深圳市南山区", a candidate named "深圳" scores 3 and "南山" scores 6, so "南山" is chosen
            // even if farther; ties keep the nearer candidate.
            int r_index = -2;
            String r_code = null;
            for (NearestTracker.Candidate current : entries) {
                // Slots stay null when fewer than five coordinates were loaded.
                if (current != null) {
                    String code = this.coordinates.get(current.coords);
                    String cityName = this.infoByCode.get(code)[0];
                    // For dotted names like "A.B" only the last segment is matched against city.
                    String[] cityParts = cityName.split("\\.");
                    if (cityParts.length > 1) {
                        cityName = cityParts[cityParts.length - 1];
                    }

                    int index = city.indexOf(cityName);
                    if (index > r_index) {
                        r_index = index;
                        r_distance = current.distance;
                        r_code = code;
                    }
                }
            }
            // Candidates hold squared distances, so the root gives the same unit as the other
            // overload; when nothing was chosen the result is {null, "0.0"}.
            double r_d2 = Math.pow(r_distance, 0.5);
            return new String[]{r_code, (r_d2 + "")};
        }

        /**
         * Reads the asset line by line: a group starts with a line like
         * <group#short#region[#extra]>, city lines look like
         * code,full#proper#pinyin[#short],sharing,lat,lon, and a </...> line closes the current
         * group.
         */
        private void load(Resources res, boolean isChina) {
            AssetManager am = res.getAssets();
            InputStream isStream = null;
            InputStreamReader reader = null;
            BufferedReader buffReader = null;

            try {

                shortNames = new ArrayList<String>();
                regions = new ArrayList<String>();
                extras = new ArrayList<String>();
                groups = new LinkedHashMap<String, String[]>();
                vsGroups = new LinkedHashMap<String, String[]>();
                allGroups = new LinkedHashMap<String, String[]>();
                codeByName = new HashMap<String, String>(2000);
                infoByCode = new HashMap<String, String[]>(2000);
                coordinates = new HashMap<double[], String>(2000);
                primaryByCode = new HashMap<String, String>();

                isStream = am.open("location_forAndroidiOSAndWP201507021442.idx");
                reader = new InputStreamReader(isStream);
                buffReader = new BufferedReader(reader);

                // Codes of the group being read; moved into the group maps and cleared at each
                // closing tag.
                ArrayList<String> codesIn = new ArrayList<String>();
                ArrayList<String> codesVsIn = new ArrayList<String>();
                ArrayList<String> codesAllIn = new ArrayList<String>();
                String line = buffReader.readLine();

                String regionName = "";
                String shortName = "";
                String groupName = "";
                String extra = "";
                String primaryPrefix = null;
                String primary = null;
                // Stays 0 until the foreign section marker has been seen; only read when isChina
                // is false.
                int foreignState = 0;

                while (line != null) {

                    // The foreign section starts at the line containing <国际.国外: the domestic index
                    // stops there, and the foreign index discards everything up to and including
                    // it.
                    if (!isChina) {
                        // 非国内：跳过“国际.国外”开始标记及其之前的所有行
                        if (!line.contains("<国际.国外") && foreignState == 0) {
                            line = buffReader.readLine();
                            continue;
                        }
                        if (line.contains("<国际.国外")) {
                            line = buffReader.readLine();
                            foreignState = 1;
                            continue;
                        }
                    } else if (line.contains("<国际.国外")) {
                        // 国内：读到“国际.国外”部分即结束
                        break;
                    }

                    // The substring drops the surrounding angle brackets before splitting on '#'.
                    if (line.contains("<") && !line.contains("</")) {
                        // 分组开始标记
                        String[] parts = TextSplitter.split(line.substring(1, line
                                .length() - 1), '#');

                        groupName = parts[0].toLowerCase(Locale.US);
                        shortName = parts[1].toLowerCase(Locale.US);
                        regionName = parts[2].toLowerCase(Locale.US);
                        extra = "";

                        if (parts.length > 3) {
                            extra = parts[3];
                        }
                        // primary is reset for each group, but primaryPrefix carries over from the
                        // previous group.
                        primary = null;
                    } else if (!line.contains("<")) {
                        String[] columns = TextSplitter.split(line, ',');
                        String code = columns[0];
                        String[] parts = TextSplitter.split(columns[1], '#');
                        String fullName = parts[0];
                        String proper = parts[1];
                        proper = proper.toLowerCase(Locale.US);
                        String pinyin = parts[2];
                        pinyin = pinyin.toLowerCase(Locale.US);
                        String pinyinShort = "";
                        if (parts.length > 3) {
                            pinyinShort = parts[3];
                        }
                        String sharing = columns[2];

                        // The fifth element records which section the city came from.
                        infoByCode.put(code, new String[]{fullName, proper, pinyin,
                                pinyinShort, String.valueOf(!isChina ? 1 : 0), sharing});
                        // A bad coordinate only prints the error; the city stays in the name and
                        // group tables but findNearest can never return it.
                        try {
                            Double lat = Double.parseDouble(columns[3]);
                            Double log = Double.parseDouble(columns[4]);
                            coordinates.put(new double[]{lat.doubleValue(),
                                    log.doubleValue()}, code);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        codeByName.put(fullName, code);

                        codesAllIn.add(code);
                        if (code.startsWith("VS")) {
                            codesVsIn.add(code);
                        } else {
                            codesIn.add(code);
                        }

                        // 为每个城市记录其所属的主城市code
                        if ((primary == null) && fullName.equals(groupName)) {
                            primary = code;
                        } else if ((primary != null) || fullName.contains(".")) {
                            if (fullName.contains(".")) {
                                String[] primaryParts = fullName.split("\\.");
                                String curPrefix = primaryParts[0];
                                if (!curPrefix.equals(primaryPrefix)) {
                                    primaryPrefix = curPrefix;
                                    primary = code;
                                }
                            }
                        } else {
                            primaryPrefix = fullName;
                            primary = code;
                        }

                        primaryByCode.put(code, primary);
                    } else if (!line.contains("</国际.国外")) {
                        // 分组结束标记：保存该分组收集到的城市code
                        String[] ar = new String[codesIn.size()];
                        String[] ar_vs = new String[codesVsIn.size()];
                        String[] ar_all = new String[codesAllIn.size()];

                        codesIn.toArray(ar);
                        codesVsIn.toArray(ar_vs);
                        codesAllIn.toArray(ar_all);

                        // groups and vsGroups get only non-empty lists, but allGroups and the
                        // three parallel lists grow at every close, so with distinct group names
                        // their positions line up with allGroups' insertion order.
                        if (ar.length != 0) {
                            groups.put(groupName, ar);
                        }
                        if (ar_vs.length != 0) {
                            vsGroups.put(groupName, ar_vs);
                        }
                        allGroups.put(groupName, ar_all);

                        shortNames.add(shortName);
                        regions.add(regionName);
                        extras.add(extra);

                        codesIn.clear();
                        codesVsIn.clear();
                        codesAllIn.clear();
                    }

                    line = buffReader.readLine();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure on one still lets the others
                // be closed.
                if (null != isStream) {
                    try {
                        isStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != buffReader) {
                    try {
                        buffReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * One cached index per section; the soft references let the garbage collector drop the large
     * tables under memory pressure, after which getIndex parses the asset again.
     */
    private static SoftReference<CityIndex> cacheMain;
    private static SoftReference<CityIndex> cacheSub;

    private static CityIndex getIndex(Resources res, boolean isChina) {
        if (isChina) {
            CityIndex mainIndex = cacheMain == null ? null : cacheMain.get();
            if (mainIndex == null) {
                mainIndex = new CityIndex(res, isChina);
                cacheMain = new SoftReference<CityIndex>(mainIndex);
            }
            return mainIndex;
        }

        CityIndex mainIndex = cacheSub == null ? null : cacheSub.get();
        if (mainIndex == null) {
            mainIndex = new CityIndex(res, isChina);
            cacheSub = new SoftReference<CityIndex>(mainIndex);
        }
        return mainIndex;
    }

    /**
     * 根据经纬度找到距离最近的地理位置code；
     * locString 不为空时，在最近的几个候选中优先选择名称出现在其中的
     */
    public static String lookup(Resources res, double latitude, double longitude,
                                String locString) {
        // Always the domestic index; the foreign one is not consulted here.
        CityIndex idx1 = getIndex(res, true);
        String[] bestCodes = idx1.findNearest(latitude, longitude, locString);

        if (bestCodes == null || bestCodes.length == 0) {
            return null;
        }
        return bestCodes[0];
    }
}
