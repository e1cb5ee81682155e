package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.guidemlbb.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * Base view of the navbar templates. A screen calls init with its section; the template inflates
 * its layout into this view, finds its views and fills them from the section's settings.
 */
public abstract class CommonNavbar extends FrameLayout
{
    protected String mSectionId;
    protected int backgroundColor;
    protected GBSettingsGradient gradientBackground;
    protected boolean titleImageMode;
    protected int navbarHeight;

    protected ImageView mBackground;
    protected GBTextView mTitle;
    protected ImageView mTitleImage;
    protected LinearLayout mButtonsLeftContainer;
    protected LinearLayout mButtonsRightContainer;
    protected ImageView mCircleBandArrow;
    protected View mBottomBorder;

    /**
     * Returns to the home section, which the splash screen shows when no link is given.
     */
    protected final OnClickListener onLogoClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            getContext().startActivity(new Intent(getContext(), SplashscreenActivity.class));
        }
    };

    public CommonNavbar(Context context)
    {
        this(context, null);
    }

    public CommonNavbar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CommonNavbar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
    }

    /**
     * Shows the section; defaultFragmentID is the subsection that the screen shows first, or -1.
     */
    public void init(String sectionId, int defaultFragmentID)
    {
        inflate(getContext(), getLayoutID(), this);
        inflateViews();
        initNavbarUI(sectionId, defaultFragmentID);
        centerTitle();
    }

    public boolean isNavbarTranslucent()
    {
        return Color.alpha(backgroundColor) < 255;
    }

    protected abstract void inflateViews();

    protected abstract void initNavbarUI(String sectionId, int defaultFragmentID);

    protected abstract void centerTitle();

    protected abstract int getLayoutID();

    protected abstract int getTemplate();

    public abstract void notifyScrollChanged(int i, int h, int oldh);

    public abstract void refreshNavbarState(int expectedHeight);

    public abstract void setBackgroundOverlayColor(int color);

    public abstract void notifyLeftButtonShown();
}
