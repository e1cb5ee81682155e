/*
 * Drives MusicService under Robolectric, first through AppStart.play and then through the posted
 * notification, as a user would. press sends the PendingIntent of a matching button and runs the
 * main looper. shown flattens the notification into one string that can be compared. player reads
 * the service's MediaPlayer through its shadow. Each test gets its own created service and checks
 * playback state, buttons, flags, foreground state and the cleanup after destroy.
 */
package com.obvizo.v2.core.common.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.obvizo.guidemlbb.R;
import com.obvizo.v2.AppStart;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * JUnit makes a new instance for each test, so every test starts from a freshly created
     * service and destroys it itself where it checks cleanup.
     */
    private final ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();

    private Notification notification() {
        // The service posts under id 5, and the result is null once that notification is gone,
        // which the checks after destroy rely on.
        return shadowOf(service.get().getSystemService(NotificationManager.class)).getNotification(5);
    }

    /**
     * Presses the notification's button with the label, as the user does.
     */
    private void press(String label) throws Exception {
        // Every action whose title matches is sent. A label with no match sends nothing and does
        // not fail, so a wrong label only shows up in the next assertion.
        for (Notification.Action action : notification().actions) {
            if (label.contentEquals(action.title)) {
                action.actionIntent.send();
            }
        }
        // The broadcast from the PendingIntent reaches the service's receiver only when the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        Notification n = notification();
        // For example, title Track 1, text Subtitle 1 and buttons Pause and Next on a notification
        // that is not ongoing but has a chronometer give "Track 1 / Subtitle 1: Pause Next,
        // chronometer".
        StringBuilder text = new StringBuilder(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ":");
        for (Notification.Action action : n.actions) {
            text.append(' ').append(action.title);
        }
        boolean ongoing = (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
        return text + (ongoing ? ", ongoing" : "") + (n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER) ? ", chronometer" : "");
    }

    private ShadowMediaPlayer player() {
        // Reads the private field mPlayer by reflection, so renaming that field in MusicService
        // breaks every test here.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(service.get(), "mPlayer"));
    }

    private void assertPlaying(String uri) {
        assertEquals(State.STARTED, player().getState());
        assertEquals(DataSource.toDataSource(uri), player().getDataSource());
    }

    @Test
    public void playlistShowsNotificationWhoseButtonsDrivePlaybackUntilDestroyed() throws Exception {
        AppStart.play(service.get(), "1", 2, null);
        assertPlaying("http://localhost/1/1.mp3");
        // The first of two tracks has no Previous button. After Next, on the last track, Previous
        // appears and Next goes away.
        assertEquals("Track 1 / Subtitle 1: Pause Next, chronometer", shown());
        assertEquals(5, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification posted = shadowOf(service.get()).getLastForegroundNotification();
        // Tapping the notification opens the splash screen with a deep link back to the playing
        // section and item.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("com.obvizo.v2.core.common.activities.SplashscreenActivity", tap.getComponent().getClassName());
        assertEquals("guidemlbb://#!section=1&item=1", tap.getDataString());

        press("Next");
        assertPlaying("http://localhost/1/2.mp3");
        assertEquals("Track 2 / Subtitle 2: Previous Pause, ongoing, chronometer", shown());
        // The playlist already showing is updated, not posted again.
        assertSame(posted, shadowOf(service.get()).getLastForegroundNotification());
        press("Previous");
        assertEquals("Track 1 / Subtitle 1: Pause Next, ongoing, chronometer", shown());
        press("Pause");
        assertEquals(State.PAUSED, player().getState());
        // While paused, the button turns to Play, and both the ongoing flag and the chronometer
        // are dropped.
        assertEquals("Track 1 / Subtitle 1: Play Next", shown());
        press("Play");
        assertPlaying("http://localhost/1/1.mp3");

        // After destroy the receiver is unregistered, so a next broadcast sent straight to the
        // package leaves the player on track 1.
        service.destroy();
        assertNull(notification());
        service.get().sendBroadcast(new Intent("com.obvizo.guidemlbb.next").setPackage("com.obvizo.guidemlbb"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("http://localhost/1/1.mp3"), player().getDataSource());
    }

    @Test
    public void liveStopResetsOrStopsAndDropsForeground() throws Exception {
        // Section 2 asks for no buffering while stopped.
        AppStart.play(service.get(), "2", 1, null);
        // A live section shows a single button, labelled Pause but drawn with the stop icon.
        assertEquals("Track 1 / Subtitle 1: Pause", shown());
        assertEquals(R.drawable.ic_stop_white_24dp, notification().actions[0].getIcon().getResId());
        press("Pause");
        // Section 2 resets the player to IDLE rather than stopping it. It leaves the foreground
        // but keeps the notification posted.
        assertEquals(State.IDLE, player().getState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(shadowOf(service.get()).getNotificationShouldRemoved());

        // Starting section 4 brings the service back to the foreground.
        AppStart.play(service.get(), "4", 3, null);
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        // Playing again after a stop, each press acts once.
        press("Next");
        assertPlaying("http://localhost/4/2.mp3");
        press("Pause");
        // Unlike section 2, section 4 only stops the player, so its state is STOPPED, not IDLE.
        assertEquals(State.STOPPED, player().getState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        service.destroy();
        // Destroy has to unregister every receiver the service registered on the application.
        assertTrue(shadowOf(service.get().getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void disabledNotificationPlayerShowsNone() throws Exception {
        AppStart.play(service.get(), "3", 1, null);
        assertPlaying("http://localhost/3/1.mp3");
        // Section 3 plays without posting any notification under id 5.
        assertNull(notification());
    }

    @Test
    public void largeImageReplacesPlaceholderOnceLoaded() throws Exception {
        // A pipe holds the image back until the placeholder has been seen.
        File image = new File(Files.createTempDirectory("art").toFile(), "art.png");
        // mkfifo needs a Unix host. The named pipe keeps the loader waiting on its read until the
        // test writes.
        new ProcessBuilder("mkfifo", image.getPath()).start().waitFor();
        AppStart.play(service.get(), "1", 1, "file:" + image);
        // Until the image arrives, the notification carries the 24 px wide placeholder.
        assertEquals(24, notification().getLargeIcon().getBitmap().getWidth());
        // Opening the pipe for writing blocks until the loader has opened it for reading.
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The path is relative, so the test has to run with the module directory as its
            // working directory.
            Files.copy(Paths.get("src/main/res/drawable/icon.png"), out);
        }
        // Polls for up to 500 rounds of 10 ms, about five seconds, until the cache holds the
        // decoded image. It runs the main looper each round so that the notification update posted
        // by the loader is applied.
        for (int i = 0; i < 500 && AlbumArtCache.getInstance().getBigImage("file:" + image) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once loaded, icon.png gives a 48 px wide large icon.
        assertEquals(48, notification().getLargeIcon().getBitmap().getWidth());
    }
}
