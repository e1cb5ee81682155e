/*
 * Keeps sessions and controllers in static registries that the Robolectric resetter clears between
 * tests.
 */
package com.obvizo.v2.stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Android's media session service, which Robolectric, the host here, does not run.
 * These shadows, named in robolectric.properties, relay a controller's transport controls to the
 * MediaSession on its token, and the session's metadata to each controller on that token.
 */
public class MediaSessionRelay {

    private static final Map<MediaSession.Token, MediaSession> sessions = new HashMap<>();
    private static final List<MediaController> controllers = new ArrayList<>();

    @Implements(MediaSession.class)
    public static class ShadowSession extends ShadowMediaSession {

        @RealObject
        private MediaSession session;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            sessions.put(session.getSessionToken(), session);
        }

        /**
         * Unlike Android, the session keeps no copy of the metadata here. It only goes to the
         * callbacks of controllers already built on its token, so a controller created afterwards
         * does not get it from the session.
         */
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            for (MediaController controller : new ArrayList<>(controllers)) {
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    ((ShadowMediaController) Shadow.extract(controller)).executeOnMetadataChanged(metadata);
                }
            }
        }

        @Resetter
        public static void resetRelay() {
            ShadowMediaSession.reset();
            sessions.clear();
            controllers.clear();
        }
    }

    @Implements(MediaController.class)
    public static class ShadowController extends ShadowMediaController {

        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(controller);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class ShadowTransportControls {

        @RealObject
        private MediaController.TransportControls controls;

        @Implementation
        protected void pause() {
            dispatch("dispatchPause");
        }

        @Implementation
        protected void stop() {
            dispatch("dispatchStop");
        }

        @Implementation
        protected void skipToNext() {
            dispatch("dispatchNext");
        }

        @Implementation
        protected void skipToPrevious() {
            dispatch("dispatchPrevious");
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            dispatch("dispatchPlayFromMediaId", ClassParameter.from(String.class, mediaId), ClassParameter.from(Bundle.class, extras));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            dispatch("dispatchCustomAction", ClassParameter.from(String.class, action), ClassParameter.from(Bundle.class, args));
        }

        /**
         * Calls the session's dispatch method, with this process as the caller before the arguments.
         */
        private void dispatch(String method, ClassParameter<?>... args) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            List<ClassParameter<?>> all = new ArrayList<>(List.of(args));
            all.add(0, ClassParameter.from(RemoteUserInfo.class,
                    new RemoteUserInfo(controller.getPackageName(), Process.myPid(), Process.myUid())));
            ReflectionHelpers.callInstanceMethod(sessions.get(controller.getSessionToken()), method, all.toArray(new ClassParameter<?>[0]));
        }
    }
}
