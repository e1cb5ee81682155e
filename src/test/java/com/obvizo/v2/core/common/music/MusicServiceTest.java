package com.obvizo.v2.core.common.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Context context;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create();
    }

    static MediaMetadataCompat track(String section, String id, String image) {
        String uri = "http://localhost/" + section + "/" + id + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, section)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Track " + id)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "Subtitle " + id)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri)
                .putString("__SECTION_ID__", section)
                .putString("__PLAYLIST_ID__", "playlist-" + section)
                .putString("__UNFORMATTED_ID__", id)
                .putString("__LARGE_THUMBNAIL__", image)
                .build();
    }

    private void play(String section, int count) throws Exception {
        ArrayList<MediaMetadataCompat> playlist = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            playlist.add(track(section, String.valueOf(i), null));
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(MusicService.EXTRA_PLAYLIST, playlist);
        extras.putInt(MusicService.EXTRA_INDEX, 0);
        new MediaControllerCompat(context, service.get().getSessionToken()).getTransportControls().playFromMediaId(section, extras);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(5);
    }

    private static String actions(Notification notification) {
        StringBuilder labels = new StringBuilder();
        for (Notification.Action action : notification.actions) {
            labels.append(action.title).append(' ');
        }
        return labels.toString().trim();
    }

    private ShadowMediaPlayer player() {
        MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(service.get(), "mPlayer");
        return shadowOf(player);
    }

    @Test
    public void playlistShowsNotification() throws Exception {
        play("1", 2);
        Notification n = notification();
        assertEquals("Track 1", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause Next", actions(n));
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }
}
