/*
 * Shows a media-style foreground notification for MusicService and turns taps on its buttons into
 * transport-control calls on the service's media session. The constructor gets a controller from
 * the service's session token and creates one broadcast PendingIntent per button.
 * startNotification reads the current metadata and playback state, builds the notification,
 * registers this object as both broadcast receiver and controller callback, and puts the service
 * in the foreground. After that, the callback rebuilds and re-posts the notification on every
 * state or metadata change until stopNotification undoes the registrations. createNotification
 * also refreshes the section id, playlist id and live-stream flag from the metadata, and onReceive
 * and the intent filter depend on those values.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.guidemlbb.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * Set once in the constructor to dark gray and passed to setColor on every build, together
     * with setColorized(true).
     */
    private final int NOTIFICATION_COLOR;

    /**
     * Shared by the five button intents and the content intent. The button intents stay distinct
     * PendingIntents because their actions differ, and Intent equality for PendingIntent matching
     * includes the action.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * The same id is used for startForeground, notify and cancel, so all of them address one
     * notification.
     */
    private static final int NOTIFICATION_ID = 5;

    /**
     * Each action string is written into a button intent, added to the receiver's filter and
     * matched in onReceive. All three places must agree.
     */
    private static final String ACTION_PAUSE = "com.obvizo.guidemlbb.pause";
    private static final String ACTION_PLAY = "com.obvizo.guidemlbb.play";
    private static final String ACTION_STOP = "com.obvizo.guidemlbb.stop";
    private static final String ACTION_PREV = "com.obvizo.guidemlbb.prev";
    private static final String ACTION_NEXT = "com.obvizo.guidemlbb.next";

    /**
     * Created once per manager. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the
     * same action and request code before making a new one.
     */
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private MusicService mMusicService;

    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;

    /**
     * These are the last state and metadata seen. createNotification returns null while either one
     * is still null.
     */
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    private NotificationManagerCompat mNotificationManager;

    /**
     * mStarted becomes true after startForeground. It is cleared by stopNotification, by a STOPPED
     * or NONE state in the callback, or through setStarted. mRegistered tracks only the receiver
     * registration, so the two flags can differ.
     */
    private boolean mStarted;
    private boolean mRegistered;

    /**
     * These three are rewritten by every createNotification call from the current metadata.
     */
    private String mSectionId;
    private String mPlaylistId;
    private boolean mIsLiveStream;

    /**
     * mMusicService must be assigned before updateSessionToken, which reads the token from it. If
     * the service has no token yet, mController stays null, and startNotification would then fail
     * on it. cancelAll removes any notification this app had already posted.
     */
    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        updateSessionToken();

        NOTIFICATION_COLOR = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String packageName = mMusicService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancel all existing notifications
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification(String sectionId, String playlistId) {

        // Dont' show notification if section cofigurated to disable notification player
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)) {
            return;
        }

        // Don't show the notification when there is already the same playlist playing and started
        if (mStarted && playlistId.equals(mPlaylistId)) {
            // mPlaylistId is the value read by the last createNotification, so restarting the same
            // playlist while already started does nothing.
            return;
        }

        // The current values are pulled here because the callback that would push them is
        // registered only after a notification has been built.
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();
        // A null result (no metadata or state yet) registers nothing and leaves mStarted false.
        // mStarted is still false inside this first build, so setNotificationPlaybackState only
        // calls stopForeground(false) and leaves when and ongoing unset until the callback
        // rebuilds the notification.
        Notification notification = createNotification();
        if (notification != null) {
            mController.registerCallback(mCb);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_NEXT);

            // For live stream notification show stop action
            filter.addAction(mIsLiveStream ? ACTION_STOP : ACTION_PAUSE);

            filter.addAction(ACTION_PLAY);
            filter.addAction(ACTION_PREV);
            // A receiver left from an earlier playlist would get each button twice.
            if (mRegistered) {
                mMusicService.unregisterReceiver(this);
            }
            mMusicService.registerReceiver(this, filter);
            mRegistered = true;

            // Foreground starts only after the receiver is in place, so the first button tap is
            // delivered.
            mMusicService.startForeground(NOTIFICATION_ID, notification);
            mStarted = true;
        }
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // A stopped playback clears mStarted but stays registered. Clearing both flags first
        // makes repeated calls no-ops.
        if (mStarted || mRegistered) {
            mStarted = false;
            mRegistered = false;
            mController.unregisterCallback(mCb);

            // Passing true removes the foreground notification. cancel below also covers a
            // notification that was left posted by stopForeground(false).
            mMusicService.stopForeground(true);

            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered, and catching it keeps stopNotification from failing.
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * Changing only the flag affects whether updateSessionToken re-attaches the callback and
     * whether setNotificationPlaybackState fills in the timing fields.
     */
    public void setStarted(boolean started) {
        mStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored. An action not listed below falls through the
        // switch without effect.
        final String action = intent.getAction();
        if(action == null) {
            return;
        }

        switch (action) {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                // Resumes by playing the media id of the current metadata instead of calling
                // play(). mMetadata is non-null here once a notification has been built.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case ACTION_STOP:
                // mSectionId comes from the most recent createNotification.
                if(Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)){
                    //In this case, the user have activated the option in order to not buffer the stream until it is restarted
                    //So we send a hint to the MusicService to manage it this way
                    mTransportControls.sendCustomAction(MusicService.ACTION_RESET,null);
                }else {
                    mTransportControls.stop();
                }
                break;
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
        }
    }

    /**
     * Update the state based on a change on the session token. Called either when
     * we are running for the first time or when the media session owner has destroyed the session
     * (see {@link android.media.session.MediaController.Callback#onSessionDestroyed()})
     */
    private void updateSessionToken() throws RemoteException {
        // The controller is replaced only when the token actually changes, including a change to
        // null. When the new token is null, the callback is detached but mController and
        // mTransportControls keep referring to the old session.
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // The callback is re-attached only while started, matching the registration done
                // in startNotification.
                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Opens SplashscreenActivity with the deep link as its data. FLAG_ACTIVITY_SINGLE_TOP reuses
     * that activity when it is already on top.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(
                mMusicService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * For example, media id "12" and unformatted id "34" produce the custom scheme followed by
     * "#!section=12&item=34". If either value is empty, the result is "", which Uri.parse turns
     * into an empty Uri.
     */
    private String createInternalLink(MediaDescriptionCompat description){
        String sectionId = description.getMediaId();
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");
        if(!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId)) {
            return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);
        } else {
            return "";
        }
    }

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // A STOPPED or NONE state drops the foreground status but keeps the notification
            // (false) and the receiver registration. That is why stopNotification also checks
            // mRegistered.
            mPlaybackState = state;
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                mStarted = false;
                mMusicService.stopForeground(false);
            } else {
                // Any other state rebuilds the notification and re-posts it under the same id, so
                // buttons and timing follow the new state.
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            // Fetches the replacement token and rebuilds the controller. A RemoteException is
            // swallowed, which leaves the old controller in place.
            super.onSessionDestroyed();
            try {
                updateSessionToken();
            } catch (RemoteException e) {}
        }
    };

    private Notification createNotification() {
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a missing section id into the text "null" before the lookup.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        // Posts to the "media_channel" channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, "media_channel");
        // This is the position of play/pause among the actions, and MediaStyle shows it in compact
        // view. With previous, play and next all present it is 1; without previous it is 0.
        int playPauseIndex = 0;
        MediaDescriptionCompat description = mMetadata.getDescription();

        String fullsizeImage = mMetadata.getString("__LARGE_THUMBNAIL__");

        Bitmap largeIcon;

        // If no image in notification, show the default launcher icon
        if (fullsizeImage == null || fullsizeImage.isEmpty()) {
            // Without a large-thumbnail URL, the app icon resource is decoded and used.
            largeIcon = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        } else {
            // Try to get the image from cache
            largeIcon = AlbumArtCache.getInstance().getBigImage(fullsizeImage);

            // If the image is not ready yet, set the temp placeholder image
            if (largeIcon == null) {
                // On a cache miss, the audio-track placeholder is shown. A later rebuild can pick
                // up the cached image.
                largeIcon = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        }

        // Previous and next buttons appear only when the playback state's actions bitmask allows
        // them.
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(
                    R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous),
                    mPreviousIntent);
            playPauseIndex = 1;
        }

        addPlayPauseAction(notificationBuilder);

        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(
                    R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next),
                    mNextIntent);
        }

        notificationBuilder.setColorized(true);

        // The MediaStyle is linked to the session token. Its cancel button fires the media-stop
        // key intent from createActionIntent.
        notificationBuilder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(playPauseIndex)
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent()))
                .setColor(NOTIFICATION_COLOR)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(largeIcon);

        // Show a chronometer only for replay
        if (!mIsLiveStream) {
            // This is set early and may be switched off again in setNotificationPlaybackState when
            // playback is not running.
            notificationBuilder.setUsesChronometer(true);
        }

        // This must run last before build because it overrides when, chronometer and ongoing.
        setNotificationPlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * Sends an ACTION_MEDIA_BUTTON broadcast, limited to this package, with a key event for
     * KEYCODE_MEDIA_STOP. This receiver's filter does not include that action, so it never handles
     * this intent.
     */
    private PendingIntent createActionIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        // Request code 0 and no flags. The key event carries KEYCODE_MEDIA_STOP.
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }

    /**
     * While playing, the button pauses, or stops for live streams. In every other state it plays.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // Inside createNotification this also releases foreground status whenever mStarted is
        // false, which is the case on the first build.
        if (mPlaybackState == null || !mStarted) {
            mMusicService.stopForeground(false);
            return;
        }

        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {

            // Backdating when by the playback position makes the chronometer show elapsed time.
            // For example, position 30000 ms gives now minus 30 s, which displays 0:30.
            long when = System.currentTimeMillis() - mPlaybackState.getPosition();
            builder.setWhen(when)
                    .setShowWhen(true);

            // Show a chronometer only for replay and in playing state
            if (!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }
        } else {
            // Don't show a chronometer when the player is paused
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
