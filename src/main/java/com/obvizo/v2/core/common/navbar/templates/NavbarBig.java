/*
 * Big navbar template: it binds views from the navbar_big layout, then configures them from
 * per-section navbar settings. It shows either the title text or the title image, then an optional
 * baseline and action button, the bar height, the background image and the bottom border.
 * initNavbarUI uses the fields that inflateViews looks up, so it must run after it. The scroll,
 * state and left-button hooks do nothing here, and the bar reports itself as translucent when the
 * effect setting is 2.
 */
package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.guidemlbb.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class NavbarBig extends CommonNavbar
{

    // ///////////////////////////////////////////////////////////////////////////
    // Constants
    // ///////////////////////////////////////////////////////////////////////////

    private static final String TAG = NavbarBig.class.getSimpleName();

    // ///////////////////////////////////////////////////////////////////////////
    // Attributes
    // ///////////////////////////////////////////////////////////////////////////

    private RelativeLayout container;
    /**
     * Read from settings in initNavbarUI. A value of 2 makes isNavbarTranslucent return true.
     */
    public int mNavbarEffect = 0;
    /**
     * The baseline and action button are hidden when their setting text is not valid.
     */
    private GBTextView mBaseline;
    private GBButton mActionButton;

    // ///////////////////////////////////////////////////////////////////////////
    // Constructor/destroyer
    // ///////////////////////////////////////////////////////////////////////////

    public NavbarBig(Context context)
    {
        // All three constructors only delegate to CommonNavbar.
        super(context);
    }

    public NavbarBig(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NavbarBig(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Extending methods
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void inflateViews()
    {
        // These fields, except container, mBaseline and mActionButton, are inherited from
        // CommonNavbar and are found by id inside this view.
        mBackground = findViewById(R.id.template_navbar_banner);
        mTitle = findViewById(R.id.template_navbar_title);
        mTitleImage = findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = findViewById(R.id.template_navbar_buttons_right);
        container = findViewById(R.id.containerNavBar);
        mCircleBandArrow = findViewById(R.id.template_navbar_arrow);
        mBaseline = findViewById(R.id.template_navbar_baseline);
        mActionButton = findViewById(R.id.template_navbar_action_button);
    }

    @Override
    protected void initNavbarUI(String sectionId, int defaultFragmentID)
    {
        // The section id is stored first because initBottomBorder and the click listener read
        // mSectionId instead of the argument.
        mSectionId = sectionId;
        backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);

        gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(sectionId);

        mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(sectionId);

        // Update UI with title font, size, color and gradient
        mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(sectionId));
        mTitle.setIncludeFontPadding(false);
        GBSettingsGradient colorGradient = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(sectionId);
        // The gradient is applied only when enabled; otherwise the title keeps the color from its
        // font settings.
        if (colorGradient.isEnabled())
        {
            mTitle.setGBSettingsGradient(colorGradient);
        }

        // The logo URL is read here but used only when the title text is hidden.
        String logo = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionId);
        if (NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId))
        {
            titleImageMode = false;
            mTitle.setVisibility(View.VISIBLE);
            mTitleImage.setVisibility(View.GONE);

            SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
            String title;
            // Title choice: CIRCLEBAND or DROPDOWN templates use the navbar title. Otherwise, with
            // subsections enabled, more than one subsection and defaultFragmentID not -1, the
            // title of subsection defaultFragmentID is used. For example, count 3 and id 1 give
            // subsection 1's title, while count 1 or id -1 falls back to the navbar title.
            if(template == SettingsConstants.CategoryTemplate.CIRCLEBAND || template == SettingsConstants.CategoryTemplate.DROPDOWN) {
                // For CIRCLEBAND and DROPDOWN, display the section's title
                title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
            } else if(Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1 && defaultFragmentID != -1)
            {
                title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, defaultFragmentID);
            } else {
                // Get the section title as default
                title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
            }
            // An invalid title leaves whatever text the view already had.
            if (Utils.isStringValid(title))
            {
                mTitle.setText(title);
            }
        }
        else // Do not show the title, show the title image if defined
        {
            // When the title is hidden and no logo is set, neither view's visibility changes and
            // titleImageMode keeps its earlier value.
            if (logo != null && !"".equals(logo))
            {
                titleImageMode = true;
                mTitle.setVisibility(View.GONE);
                mTitleImage.setVisibility(View.VISIBLE);

                mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(logo));
            }
        }

        String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);
        if (Utils.isStringValid(baseline))
        {
            mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
            mBaseline.setText(baseline);
            mBaseline.setVisibility(View.VISIBLE);
        }
        else
        {
            mBaseline.setVisibility(View.GONE);
        }

        String actionButtonTitle = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);
        if (Utils.isStringValid(actionButtonTitle))
        {
            mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));
            mActionButton.setText(actionButtonTitle);
            mActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The URL is read when the button is clicked, so it reflects the settings at
                    // that moment.
                    String navbarLink = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);

                    // The link is first offered as an internal link. If it is not handled, a
                    // custom browser opens, which needs the view's context to be an Activity for
                    // the cast to succeed.
                    if (!GBLinksManager.instance().processInternalLink(navbarLink, GBLinkContextBundle.createSectionContext(getContext(), navbarLink, mSectionId)))
                    {
                        IntentUtils.startCustomBrowser((Activity) getContext(), navbarLink, mSectionId);
                    }
                }
            });
            // The button text color comes from the action button's title font settings.
            mActionButton.styleButton(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId), null, NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());
            mActionButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionButton.setVisibility(View.GONE);
        }

        // Set navbar height
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));

        // Set Background
        GBLog.i(TAG, "isImage");
        // The effect background image is applied whatever mNavbarEffect is, with backgroundColor
        // passed along to the drawable helper.
        String backgroundImage = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(mSectionId);
        // Sets the background image
        GBLog.i(TAG, "backgroundImage " + backgroundImage);
        mBackground.setImageDrawable(DataManager.getDefaultDrawableResized(backgroundImage, backgroundColor, 0, 40, 640, 88));

        // Set Bottom border
        initBottomBorder();

        // Logo click
        mTitle.setOnClickListener(onLogoClickListener);
        // Both the text and the image get the same logo listener, so whichever one is visible
        // responds.
        mTitleImage.setOnClickListener(onLogoClickListener);
    }

    /**
     * The cast requires bottom_border to sit inside a RelativeLayout. Its height and color come
     * from the section's border settings.
     */
    private void initBottomBorder()
    {
        mBottomBorder = findViewById(R.id.bottom_border);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomBorder.getLayoutParams();
        params.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
        mBottomBorder.setLayoutParams(params);
        mBottomBorder.setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId));
    }

    /**
     * Left empty so the title stays where the layout places it.
     */
    @Override
    protected void centerTitle()
    {
        //Do not center for big navbar
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.navbar_big;
    }

    /**
     * Scroll changes do not affect this template.
     */
    @Override
    public void notifyScrollChanged(int i, int h, int oldh)
    {
        /**
         * Do nothing here, subclasses might override.
         */
    }

    /**
     * The requested height is ignored; the height set in initNavbarUI stays.
     */
    @Override
    public void refreshNavbarState(int expectedHeight)
    {
        /**
         * Do nothing here, subclasses might override.
         */
    }

    public View getContainer()
    {
        return container;
    }

    @Override
    public boolean isNavbarTranslucent()
    {
        // The bar is translucent when the base class says so or when the effect setting is 2.
        return super.isNavbarTranslucent() || mNavbarEffect == 2;
    }

    @Override
    public void setBackgroundOverlayColor(int color)
    {
        // The overlay color goes on the container, not on mBackground.
        container.setBackgroundColor(color);
    }

    @Override
    protected int getTemplate()
    {
        return 2;
    }

    @Override
    public void notifyLeftButtonShown() {
        // Do nothing
    }

} // end of class
