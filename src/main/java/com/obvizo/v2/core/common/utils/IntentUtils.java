package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * Opens the URL, from the section sectionId, in the browser.
     */
    public static void startCustomBrowser(Activity activity, String url, String sectionId) {
        GBLog.i("IntentUtils", "section " + sectionId + " opens " + url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
