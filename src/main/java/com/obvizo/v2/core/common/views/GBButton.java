package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBButton extends Button {

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        GBTextView.applyFont(this, font);
    }

    /**
     * The background is the gradient when one is given and enabled, else the colour.
     */
    public void styleButton(int backgroundColor, GBSettingsGradient backgroundGradient, int textColor) {
        if (backgroundGradient != null && backgroundGradient.isEnabled()) {
            setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{backgroundGradient.getStartColor(), backgroundGradient.getEndColor()}));
        } else {
            setBackground(new ColorDrawable(backgroundColor));
        }
        setTextColor(textColor);
    }
}
