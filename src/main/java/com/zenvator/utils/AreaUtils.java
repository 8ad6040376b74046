/*
 * Reads the area asset once into a static list of split rows and answers every lookup by scanning
 * that list. getChildren walks one level of the province, city and district tree by parent id.
 * getAreas maps ids back to areas, and getAreaName joins their names for display. All three share
 * the cache, which the first call with a Context fills.
 */
package com.zenvator.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import area.Area;

/**
 * The area data (assets/areas.txt: provinces, their cities and the cities' districts, one
 * "id,parentId,name" a line) and lookups in it.
 */
public class AreaUtils {
    private static final String AREA_ASSET = "areas.txt";
    /** Each row: id, parentId, name. */
    private static List<String[]> rows;

    /**
     * Synchronized so two first calls cannot both fill the cache. The list is built once and never
     * reloaded. A read error is logged and keeps whatever rows were read before it.
     */
    private static synchronized List<String[]> rows(Context context) {
        if (rows == null) {
            rows = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(AREA_ASSET), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.startsWith("#") && !line.trim().isEmpty()) {
                        // The limit of 3 keeps any comma after the second inside the name:
                        // "12,3,A,B" gives id "12", parent "3" and name "A,B".
                        rows.add(line.split(",", 3));
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
        return rows;
    }

    /** The provinces (parentId "0"), or the cities of a province, or the districts of a city. */
    public static List<Area> getChildren(Context context, String parentId) {
        List<Area> areas = new ArrayList<>();
        for (String[] row : rows(context)) {
            // Rows keep the file's order, so children come back in that order. An unknown parent
            // id gives an empty list.
            if (row[1].equals(parentId)) {
                areas.add(new Area(row[0], row[2]));
            }
        }
        return areas;
    }

    /** The areas of the given ids, in their order; empty and unknown ids are left out. */
    public static List<Area> getAreas(Context context, String[] ids) {
        List<Area> areas = new ArrayList<>();
        // The outer loop over ids keeps the caller's order: ids {"b","a"} give b's area, then a's.
        // A repeated id appears twice.
        for (String id : ids) {
            for (String[] row : rows(context)) {
                if (!TextUtils.isEmpty(id) && row[0].equals(id)) {
                    areas.add(new Area(row[0], row[2]));
                }
            }
        }
        return areas;
    }

    /** The names of the given ids' areas, joined with spaces. */
    public static String getAreaName(Context context, String[] ids) {
        StringBuilder name = new StringBuilder();
        for (Area area : getAreas(context, ids)) {
            // A space goes only between names, so one area gives its bare name and no match gives
            // "".
            name.append(name.length() > 0 ? " " : "").append(area.getAreaName());
        }
        return name.toString();
    }
}
