package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.obvizo.v2.core.data.content.DataManager;

/**
 * The large images of the tracks, loaded in the background and kept by URL.
 */
public class AlbumArtCache {

    private static final AlbumArtCache INSTANCE = new AlbumArtCache();

    private final LruCache<String, Bitmap> mCache = new LruCache<>(12);

    public static AlbumArtCache getInstance() {
        return INSTANCE;
    }

    /**
     * The loaded image, or null while it isn't.
     */
    public Bitmap getBigImage(String url) {
        return mCache.get(url);
    }

    /**
     * Loads the image in the background; once it is cached, onLoaded runs on the main thread.
     * An image that can't be read is not cached and onLoaded doesn't run.
     */
    public void fetch(final String url, final Runnable onLoaded) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = DataManager.loadBitmap(url);
            if (bitmap != null) {
                mainHandler.post(() -> {
                    mCache.put(url, bitmap);
                    onLoaded.run();
                });
            }
        }).start();
    }
}
