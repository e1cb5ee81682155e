/*
 * Reads a gradient's enabled flag and its start and end colours from one settings object, each
 * false or 0 when missing.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * A colour gradient of the settings, from top to bottom.
 */
public class GBSettingsGradient {

    private final boolean enabled;
    private final int startColor;
    private final int endColor;

    public GBSettingsGradient(JSONObject json) {
        // GBTextView.setGBSettingsGradient paints with the colours without reading this flag.
        enabled = json.optBoolean("enabled");
        startColor = Settings.color(json, "start");
        endColor = Settings.color(json, "end");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
