package com.obvizo.v2.core.data.links;

import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

public class GBLinksManager {

    private static final GBLinksManager INSTANCE = new GBLinksManager();

    public static GBLinksManager instance() {
        return INSTANCE;
    }

    /**
     * Opens a link of the app's own scheme in the app and returns true; returns false for any
     * other link.
     */
    public boolean processInternalLink(String link, GBLinkContextBundle bundle) {
        if (link == null || !link.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            return false;
        }
        bundle.getContext().startActivity(
                new Intent(bundle.getContext(), SplashscreenActivity.class).setData(Uri.parse(link)));
        return true;
    }
}
