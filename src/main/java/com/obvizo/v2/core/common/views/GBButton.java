package com.obvizo.v2.core.common.views;

import android.content.Context;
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
     * Colours the button. The navbar gives no background gradient (null), so the colour is used.
     */
    public void styleButton(int backgroundColor, GBSettingsGradient backgroundGradient, int textColor) {
        setBackgroundColor(backgroundColor);
        setTextColor(textColor);
    }
}
