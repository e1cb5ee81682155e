/*
 * Runs playback as a service around one MediaSessionCompat and one MediaPlayer. The session
 * callback receives commands from controllers and keeps the playlist and current position in
 * mPlaylist and mIndex. play() publishes the current item and prepares its URI asynchronously, and
 * the prepared listener starts the sound, publishes STATE_PLAYING and starts the notification for
 * the item's section and playlist ids. Pause, stop and reset publish their state through setState,
 * which derives the offered skip actions from mIndex. onCreate has to have built the channel,
 * player, session and notification manager before any command arrives.
 */
package com.obvizo.v2.core.common.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.guidemlbb.R;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a section's playlist through its media session and owns the media notification. A
 * playlist is asked for with playFromMediaId(sectionId, extras): EXTRA_PLAYLIST holds the
 * MediaMetadataCompat items, EXTRA_INDEX the one to start at. Without extras the current track
 * plays again.
 */
public class MusicService extends Service {

    /**
     * Bundle keys read in onPlayFromMediaId: a parcelable ArrayList of items and the int start
     * index, where a missing index reads as 0.
     */
    public static final String EXTRA_PLAYLIST = "__PLAYLIST__";
    public static final String EXTRA_INDEX = "__INDEX__";
    /**
     * Custom action that drops the stream entirely, so that nothing is buffered while stopped.
     */
    public static final String ACTION_RESET = "ACTION_RESET";

    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    private MusicNotificationManager mNotificationManager;

    /**
     * Replaced as a whole by each playlist that arrives in extras. The skip commands move mIndex
     * only within 0..size-1 of it.
     */
    private List<MediaMetadataCompat> mPlaylist = new ArrayList<>();
    private int mIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.load(this);
        // Created before the notification manager below; at low importance the media notification
        // makes no sound.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "media_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

        mPlayer = new MediaPlayer();
        // Preparation is asynchronous (play calls prepareAsync), so starting and the notification
        // wait for this callback, which reads the item at mIndex as it stands when preparation
        // ends.
        mPlayer.setOnPreparedListener(player -> {
            player.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
            MediaMetadataCompat item = mPlaylist.get(mIndex);
            mNotificationManager.startNotification(item.getString("__SECTION_ID__"), item.getString("__PLAYLIST_ID__"));
        });

        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // A controller may hand on empty extras in place of none.
                List<MediaMetadataCompat> playlist = extras == null ? null : extras.getParcelableArrayList(EXTRA_PLAYLIST);
                // Without a playlist the current list and index stay, so play() starts the current
                // track over from its beginning.
                if (playlist != null) {
                    mPlaylist = playlist;
                    mIndex = extras.getInt(EXTRA_INDEX);
                }
                play();
            }

            @Override
            public void onPause() {
                mPlayer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onStop() {
                // Leaves the player needing preparation again; play() resets it before setting a
                // new source in any case.
                mPlayer.stop();
                setState(PlaybackStateCompat.STATE_STOPPED);
            }

            @Override
            public void onSkipToNext() {
                // At the last track nothing happens and no state is published. With 2 tracks, next
                // works only from index 0; with an empty list, size-1 is -1, so it never moves.
                if (mIndex < mPlaylist.size() - 1) {
                    mIndex++;
                    play();
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (mIndex > 0) {
                    mIndex--;
                    play();
                }
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                // reset() also drops the data source, unlike stop(); any other custom action is
                // ignored.
                if (ACTION_RESET.equals(action)) {
                    mPlayer.reset();
                    setState(PlaybackStateCompat.STATE_STOPPED);
                }
            }
        });
        // Controllers can send commands only to an active session.
        mSession.setActive(true);

        try {
            // A RemoteException from the constructor is rethrown unchecked, so the service fails
            // in onCreate rather than run without a notification manager.
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients reach playback through the session token instead.
        return null;
    }

    @Override
    public void onDestroy() {
        mNotificationManager.stopNotification();
        mSession.release();
        mPlayer.release();
        super.onDestroy();
    }

    /**
     * Token from which a MediaControllerCompat is built; the app's start in the test sends its
     * commands this way.
     */
    public MediaSessionCompat.Token getSessionToken() {
        return mSession.getSessionToken();
    }

    /**
     * Publishes the current item and prepares it; it starts once prepared. An image that isn't
     * cached yet is fetched, and the metadata published again once it is.
     */
    private void play() {
        // mIndex must lie within mPlaylist here, or get throws.
        MediaMetadataCompat item = mPlaylist.get(mIndex);
        mSession.setMetadata(item);
        String image = item.getString("__LARGE_THUMBNAIL__");
        // The refresh re-reads mPlaylist.get(mIndex) when the image arrives, so if the track
        // changed meanwhile it republishes the new current item, not this one.
        if (Utils.isStringValid(image) && AlbumArtCache.getInstance().getBigImage(image) == null) {
            AlbumArtCache.getInstance().fetch(image, () -> mSession.setMetadata(mPlaylist.get(mIndex)));
        }
        // setDataSource needs an idle player, whatever state (playing, paused, stopped, prepared)
        // the last track left it in.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // With a bad source the prepared listener never runs, so playback and the notification
            // don't start.
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    /**
     * Publishes the state; skipping is offered only where there is a track to skip to.
     */
    private void setState(int state) {
        // Play-from-id, pause and stop are always offered. With 3 tracks at index 1 both skips are
        // added, at index 0 only next, and with one track neither.
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP;
        if (mIndex > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (mIndex < mPlaylist.size() - 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // Position is the player's current position in ms; speed 1 is normal playback.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, mPlayer.getCurrentPosition(), 1f)
                .build());
    }
}
