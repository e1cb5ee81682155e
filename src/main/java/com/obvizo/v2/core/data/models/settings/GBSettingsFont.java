package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * A font of the settings: family name, size in sp (0 keeps the view's size) and colour.
 */
public class GBSettingsFont {

    private final String family;
    private final int size;
    private final int color;

    public GBSettingsFont(JSONObject json) {
        family = json.optString("family", null);
        size = json.optInt("size");
        color = Settings.color(json, "color");
    }

    public String getFamily() {
        return family;
    }

    public int getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }
}
