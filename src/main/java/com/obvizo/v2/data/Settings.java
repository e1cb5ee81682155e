/*
 * Holds the gbsettings.sections object of assets/settings.json in one static field filled by load,
 * and every getter reads from it. load must therefore have run first (SplashscreenActivity and
 * MusicService call it in onCreate), or sSections is null. Paths are resolved through section and
 * object, which put empty JSON objects and arrays in place of missing parts, so getters end in
 * org.json defaults. Enum settings map to constants by exact name.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Static getters over assets/settings.json. Sections stand under gbsettings.sections.&lt;id&gt;;
 * for a section or value that isn't there a getter returns null, false or 0.
 */
public class Settings {

    /**
     * Set at most once, under the class lock in load; getters read it without that lock.
     */
    private static JSONObject sSections;

    /**
     * Reads assets/settings.json once; the starts call it before any getter.
     */
    public static synchronized void load(Context context) {
        // Each start calls load, so later calls return here with the first result.
        if (sSections != null) {
            return;
        }
        try (InputStream in = context.getAssets().open("settings.json")) {
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // makes next() throw NoSuchElementException, which the catch below doesn't take.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            sSections = new JSONObject(json).getJSONObject("gbsettings").getJSONObject("sections");
        } catch (IOException | JSONException e) {
            // A missing file, malformed JSON, or a missing gbsettings or sections key
            // (getJSONObject throws JSONException) becomes an unchecked failure.
            throw new IllegalStateException("settings.json can't be read", e);
        }
    }

    /**
     * The object at the dotted path under the section, empty when any part is missing.
     */
    public static JSONObject object(String sectionId, String path) {
        JSONObject object = section(sectionId);
        // For "navbar.actionbutton" the keys are navbar, then actionbutton. A key that is missing
        // or isn't an object ends the walk with an empty object.
        for (String key : path.split("\\.")) {
            object = object.optJSONObject(key);
            if (object == null) {
                return new JSONObject();
            }
        }
        return object;
    }

    /**
     * A "#RRGGBB" or "#AARRGGBB" colour, 0 when it is missing.
     */
    public static int color(JSONObject object, String key) {
        String color = object.optString(key);
        // parseColor throws IllegalArgumentException for a string it can't parse.
        return color.isEmpty() ? 0 : Color.parseColor(color);
    }

    private static JSONObject section(String sectionId) {
        // String.valueOf turns a null id into "null", which is looked up like any other key.
        JSONObject section = sSections.optJSONObject(String.valueOf(sectionId));
        return section == null ? new JSONObject() : section;
    }

    private static <E extends Enum<E>> E value(Class<E> type, String name) {
        // An empty name gives null. Any other name must match a constant exactly, e.g. "LIVE", or
        // valueOf throws IllegalArgumentException.
        return name.isEmpty() ? null : Enum.valueOf(type, name);
    }

    /**
     * The home section: the first one in settings.json.
     */
    public static String getGbsettingsSectionsFirst() {
        // With no sections at all, next() throws NoSuchElementException.
        return sSections.keys().next();
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return section(sectionId).optBoolean("disablenotificationplayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return section(sectionId).optBoolean("livenobufferwhenstopped");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        return value(SettingsConstants.ModuleType.class, section(sectionId).optString("type"));
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
        return value(SettingsConstants.CategoryTemplate.class, object(sectionId, "categories").optString("template"));
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return object(sectionId, "subsections").optBoolean("enabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        return subsections(sectionId).length();
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        JSONObject item = subsections(sectionId).optJSONObject(index);
        // optJSONObject gives null for an index out of range or an item that isn't an object, so
        // both cases, like a missing title, return null.
        return item == null ? null : item.optString("title", null);
    }

    private static JSONArray subsections(String sectionId) {
        // Absent items give an empty array, so the count is 0 and every title is null.
        JSONArray items = object(sectionId, "subsections").optJSONArray("items");
        return items == null ? new JSONArray() : items;
    }
}
