package com.obvizo.v2;

public class CommonConstants {

    /**
     * Scheme of the app's own links, e.g. DEEP_LINKING_CUSTOM_SCHEME + "#!section=12&item=34".
     */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "guidemlbb://";
}
