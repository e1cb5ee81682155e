package com.obvizo.v2.core.data.links;

import android.content.Context;

/**
 * Where a link is opened from: the context, the link and the section that holds it.
 */
public class GBLinkContextBundle {

    private final Context context;
    private final String link;
    private final String sectionId;

    private GBLinkContextBundle(Context context, String link, String sectionId) {
        this.context = context;
        this.link = link;
        this.sectionId = sectionId;
    }

    public static GBLinkContextBundle createSectionContext(Context context, String link, String sectionId) {
        return new GBLinkContextBundle(context, link, sectionId);
    }

    public Context getContext() {
        return context;
    }

}
