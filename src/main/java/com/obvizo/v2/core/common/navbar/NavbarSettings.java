/*
 * Reads each value of a section's navbar from settings.json through Settings.object.
 * navbar(sectionId, path) resolves navbar or navbar.<path> under the section and gives an empty
 * object when any step is missing. Each getter then falls back to the org.json default ("", 0,
 * false) or to a settings model built from that empty object. Colours go through Settings.color
 * and image URLs through url. Nothing is cached: every call walks the JSON again.
 */
package com.obvizo.v2.core.common.navbar;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * Getters of a section's navbar settings, gbsettings.sections.&lt;id&gt;.navbar in settings.json.
 */
public class NavbarSettings {

    /**
     * An empty path selects the navbar object itself. Otherwise the path is appended, e.g. ("7",
     * "titlefont.colorgradient") reads sections.7.navbar.titlefont.colorgradient.
     */
    private static JSONObject navbar(String sectionId, String path) {
        return Settings.object(sectionId, path.isEmpty() ? "navbar" : "navbar." + path);
    }

    /**
     * For the path titleimage it reads navbar.titleimage.image.url; a missing url gives "" from
     * optString.
     */
    private static String url(String sectionId, String path) {
        return navbar(sectionId, path + ".image").optString("url");
    }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        // A missing colour gives 0, alpha 0, which CommonNavbar.isNavbarTranslucent counts as
        // translucent.
        return Settings.color(navbar(sectionId, ""), "backgroundcolor");
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
        return new GBSettingsGradient(navbar(sectionId, "backgroundcolorgradient"));
    }

    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        // A plain number, 0 when absent, whose meaning is left to the templates.
        return navbar(sectionId, "").optInt("effect");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        return new GBSettingsFont(navbar(sectionId, "titlefont"));
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
        return new GBSettingsGradient(navbar(sectionId, "titlefont.colorgradient"));
    }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
        return url(sectionId, "titleimage");
    }

    public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
        // false when showtitle is absent or not a boolean.
        return navbar(sectionId, "").optBoolean("showtitle");
    }

    public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
        return navbar(sectionId, "").optString("title");
    }

    public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
        return navbar(sectionId, "").optString("baseline");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
        return new GBSettingsFont(navbar(sectionId, "baselinefont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
        return navbar(sectionId, "actionbutton").optString("title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
        return new GBSettingsFont(navbar(sectionId, "actionbutton.titlefont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
        return navbar(sectionId, "actionbutton").optString("url");
    }

    public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
        return Settings.color(navbar(sectionId, "actionbutton"), "backgroundcolor");
    }

    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
        return url(sectionId, "effectbackgroundimage");
    }

    /**
     * The bottom border's height in pixels.
     */
    public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
        // 0 when absent; optInt also turns a numeric string such as "2" into 2.
        return navbar(sectionId, "").optInt("borderheight");
    }

    public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
        // Missing bordercolor gives 0, fully transparent.
        return Settings.color(navbar(sectionId, ""), "bordercolor");
    }
}
