package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBTextView extends TextView {

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        applyFont(this, font);
    }

    /**
     * Paints the text with the gradient, from the top of the text to its bottom.
     */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        getPaint().setShader(new LinearGradient(0, 0, 0, getTextSize(),
                gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
        invalidate();
    }

    /**
     * Sets the typeface by family name, the size and the colour of the font on a text view.
     */
    static void applyFont(TextView view, GBSettingsFont font) {
        view.setTypeface(Typeface.create(font.getFamily(), Typeface.NORMAL));
        if (font.getSize() > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        }
        view.setTextColor(font.getColor());
    }
}
