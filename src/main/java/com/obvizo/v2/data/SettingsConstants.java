/*
 * Enums whose constant names must match settings.json's type and template strings exactly.
 */
package com.obvizo.v2.data;

public class SettingsConstants {

    public enum ModuleType {
        LIVE, PODCAST
    }

    public enum CategoryTemplate {
        CIRCLEBAND, DROPDOWN, TABS
    }
}
