/*
 * Launches NavbarBig through AppStart with deep links and checks, per section, which title,
 * baseline, action button and banner it shows, its sizes and colours, whether it is translucent,
 * and which activity a tap starts. text gives null for a view that is not visible, so a null
 * assert means hidden. tap clicks a view and takes the next activity started from the navbar's
 * activity.
 */
package com.obvizo.v2.core.common.navbar.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.guidemlbb.R;
import com.obvizo.v2.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {

    private static NavbarBig section(String id) {
        // Every section is opened at item 7, so a section's title may come from that item rather
        // than from the section.
        return AppStart.launch("guidemlbb://#!section=" + id + "&item=7");
    }

    private static String text(NavbarBig navbar, int id) {
        TextView view = navbar.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static Object background(NavbarBig navbar) {
        return ((ImageView) navbar.findViewById(R.id.template_navbar_banner)).getDrawable();
    }

    private static Intent tap(NavbarBig navbar, int id) {
        navbar.findViewById(id).performClick();
        // Gives null when the click started no activity.
        return shadowOf((Activity) navbar.getContext()).getNextStartedActivity();
    }

    @Test
    public void launcherShowsHomeSectionNavbar() {
        // An empty link opens the home section.
        NavbarBig navbar = AppStart.launch("");
        assertEquals("Heroes", text(navbar, R.id.template_navbar_title));
        TextView title = navbar.findViewById(R.id.template_navbar_title);
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        // A shader on the paint means the title is not drawn in plain white alone.
        assertNotNull(title.getPaint().getShader());
        assertEquals("Builds and counters", text(navbar, R.id.template_navbar_baseline));
        assertEquals("Live", text(navbar, R.id.template_navbar_action_button));
        assertTrue(background(navbar) instanceof BitmapDrawable);
        View border = navbar.findViewById(R.id.bottom_border);
        assertEquals(4, border.getLayoutParams().height);
        assertEquals(0xFFFFC107, ((ColorDrawable) border.getBackground()).getColor());
        assertEquals(navbar.getResources().getDimensionPixelSize(R.dimen.navbar_height), navbar.getLayoutParams().height);
        assertEquals(0, navbar.getTop());

        assertFalse(navbar.isNavbarTranslucent());
        // The overlay colour, here half-transparent red, goes onto the container's background, not
        // onto the banner.
        navbar.setBackgroundOverlayColor(0x80FF0000);
        assertEquals(0x80FF0000, ((ColorDrawable) navbar.getContainer().getBackground()).getColor());
    }

    @Test
    public void sectionsFollowTitleRules() {
        // CIRCLEBAND keeps the section title although subsections are enabled.
        NavbarBig radio = section("2");
        assertEquals("Radio", text(radio, R.id.template_navbar_title));
        assertNull(text(radio, R.id.template_navbar_baseline));
        // In section 2 a semi-transparent colour takes the place of the banner image, and the
        // navbar counts as translucent.
        assertEquals(0xCC0D47A1, ((ColorDrawable) background(radio)).getColor());
        assertTrue(radio.isNavbarTranslucent());

        NavbarBig guides = section("3");
        assertEquals("Tanks", text(guides, R.id.template_navbar_title));
        assertNull(text(guides, R.id.template_navbar_action_button));
        assertTrue(background(guides) instanceof ColorDrawable);
        // Built directly with index -1 instead of item 7, the same section shows its own title,
        // Guides, instead of Tanks.
        NavbarBig noFragment = new NavbarBig(guides.getContext());
        noFragment.init("3", -1);
        assertEquals("Guides", text(noFragment, R.id.template_navbar_title));

        // Title hidden with a logo URL; effect 2 is translucent.
        NavbarBig logo = section("4");
        assertNull(text(logo, R.id.template_navbar_title));
        assertNotNull(((ImageView) logo.findViewById(R.id.template_navbar_title_image)).getDrawable());
        assertTrue(logo.isNavbarTranslucent());
    }

    @Test
    public void tapsOpenLinksAndHome() {
        // The home action button leads to another section through an in-app deep link, and
        // launching that link shows the Radio navbar.
        Intent internal = tap(AppStart.launch(""), R.id.template_navbar_action_button);
        assertEquals("guidemlbb://#!section=2&item=1", internal.getDataString());
        assertEquals("Radio", text(AppStart.launch(internal.getDataString()), R.id.template_navbar_title));

        // Section 2's button instead opens an outside web link with ACTION_VIEW.
        Intent external = tap(section("2"), R.id.template_navbar_action_button);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.com/radio", external.getDataString());

        // Tapping the title goes home: the intent carries no data, and a launch with no link shows
        // the home title Heroes.
        Intent home = tap(section("2"), R.id.template_navbar_title);
        assertNull(home.getData());
        assertEquals("Heroes", text(AppStart.launch(""), R.id.template_navbar_title));
        // In section 4 the title image leads to the same activity as the text title does.
        assertEquals(home.getComponent(), tap(section("4"), R.id.template_navbar_title_image).getComponent());
    }
}
