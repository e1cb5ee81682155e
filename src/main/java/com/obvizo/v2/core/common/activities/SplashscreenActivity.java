package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.data.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher: shows the section that its deep link names ("#!section=&lt;id&gt;&amp;item=&lt;id&gt;"), or
 * else the home section, with that section's big navbar on top.
 */
public class SplashscreenActivity extends Activity {

    private static final Pattern SECTION = Pattern.compile("!section=([^&]+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.load(this);
        showSection(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showSection(intent);
    }

    private void showSection(Intent intent) {
        Uri link = intent.getData();
        Matcher matcher = SECTION.matcher(link == null ? "" : link.toString());
        String sectionId = matcher.find() ? matcher.group(1) : Settings.getGbsettingsSectionsFirst();

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        NavbarBig navbar = new NavbarBig(this);
        // The screen opens on its first subsection. Initialised first, so that the height it
        // sets is taken up by the screen.
        navbar.init(sectionId, 0);
        screen.addView(navbar);
        setContentView(screen);
    }
}
