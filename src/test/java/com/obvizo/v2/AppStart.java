/*
 * Starts the app under Robolectric and prints what it shows. launch builds SplashscreenActivity
 * from an ACTION_MAIN intent and takes the NavbarBig out of its content view. start reads the
 * section id from the navbar and describes its height, background drawable, bottom border and four
 * views, then hands the section to play. play registers fake media for each track URI with
 * ShadowMediaPlayer and sends the playlist through a MediaControllerCompat on the service's
 * session token. It then idles the main looper, so the prepared callback and the notification have
 * run before start reads notification 5.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.guidemlbb.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.v2.core.common.navbar.templates.NavbarBig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Starts the app in its host, Robolectric: the launcher's screen (with the deep link -Dlink when
 * given), then MusicService playing two tracks of that screen's section, asked for through its
 * session as a media controller would. Prints what the screen and the notification show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        NavbarBig navbar = launch(System.getProperty("link", ""));
        // mSectionId is protected in CommonNavbar, so it is read by reflection.
        String section = ReflectionHelpers.getField(navbar, "mSectionId");
        StringBuilder shown = new StringBuilder("Screen: section " + section + ", navbar " + navbar.getLayoutParams().height
                + " px high, background " + ((ImageView) navbar.findViewById(R.id.template_navbar_banner)).getDrawable().getClass().getSimpleName()
                + ", bottom border " + navbar.findViewById(R.id.bottom_border).getLayoutParams().height + " px");
        // isShown also checks the ancestors' visibility, so a view inside a hidden container
        // prints hidden too.
        for (int id : new int[]{R.id.template_navbar_title, R.id.template_navbar_title_image,
                R.id.template_navbar_baseline, R.id.template_navbar_action_button}) {
            View view = navbar.findViewById(id);
            shown.append("\n  ").append(navbar.getResources().getResourceEntryName(id)).append(": ").append(!view.isShown()
                    ? "hidden" : view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : "shown");
        }

        // setupService runs onCreate, so the settings are loaded and the session exists before
        // play sends to it.
        MusicService service = Robolectric.setupService(MusicService.class);
        // Two tracks and a null image, so the service's play() finds no valid image string and
        // starts no album-art fetch.
        play(service, section, 2, null);
        // null when nothing was posted under id 5, which prints as none.
        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(5);
        shown.append("\nNotification: ").append(notification == null ? "none" : notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + ", chronometer "
                + notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER) + ", buttons");
        // The null check sits in the loop condition, so a missing notification lists no buttons.
        for (int i = 0; notification != null && i < notification.actions.length; i++) {
            shown.append(" [").append(notification.actions[i].title).append(": ")
                    .append(service.getResources().getResourceEntryName(notification.actions[i].getIcon().getResId())).append(']');
        }
        System.out.println(shown);
    }

    /**
     * SplashscreenActivity as the launcher starts it, with the link as its data; its navbar.
     */
    public static NavbarBig launch(String link) {
        // An empty link leaves the intent without data, so the activity's pattern finds nothing
        // and it shows the first section.
        Intent intent = new Intent(Intent.ACTION_MAIN).setData(link.isEmpty() ? null : Uri.parse(link));
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        // The content frame's first child is the activity's vertical LinearLayout, and its first
        // child is the navbar; the casts fail if that nesting changes.
        return (NavbarBig) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Plays tracks 1 to count of the section, asked for through the service's session.
     */
    public static void play(MusicService service, String section, int count, String image) throws Exception {
        ArrayList<MediaMetadataCompat> playlist = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            String uri = "http://localhost/" + section + "/" + i + ".mp3";
            // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
            // __SECTION_ID__ and __PLAYLIST_ID__ are what the prepared listener hands to the
            // notification; __LARGE_THUMBNAIL__ is the image the service may fetch.
            playlist.add(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, section)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Track " + i)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "Subtitle " + i)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri)
                    .putString("__SECTION_ID__", section)
                    .putString("__PLAYLIST_ID__", "playlist-" + section)
                    .putString("__UNFORMATTED_ID__", String.valueOf(i))
                    .putString("__LARGE_THUMBNAIL__", image)
                    .build());
        }
        // No EXTRA_INDEX is put, so playback starts at index 0.
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(MusicService.EXTRA_PLAYLIST, playlist);
        // The command goes through the session, as from any media controller, rather than through
        // a direct call on the service.
        new MediaControllerCompat(service, service.getSessionToken()).getTransportControls().playFromMediaId(section, extras);
        // The controller's command and the prepared callback are posted to the main looper; idling
        // runs them, so the first track is playing when play returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
