package com.obvizo.v2.core.data.content;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.core.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    public static DataManager instance() {
        return INSTANCE;
    }

    /**
     * The image at a settings URL (http or file), null when it can't be read.
     */
    public static Bitmap loadBitmap(String url) {
        if (!Utils.isStringValid(url)) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = loadBitmap(url);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * The image at url fitted to the box, or the plain colour when there is no image. The four
     * ints are read as the box's left, top, right and bottom; the image is scaled to its size.
     */
    public static Drawable getDefaultDrawableResized(String url, int color, int left, int top, int right, int bottom) {
        Bitmap bitmap = loadBitmap(url);
        if (bitmap == null) {
            return new ColorDrawable(color);
        }
        return new BitmapDrawable(Resources.getSystem(),
                Bitmap.createScaledBitmap(bitmap, right - left, bottom - top, true));
    }
}
