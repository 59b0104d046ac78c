package com.zalrevel.app.views.activities;

/**
 * The privacy policy page.
 */
public class PrivacyActivity extends PageActivity {

    @Override
    protected String getSlug() {
        // Slug of the page to load; SettingsTest expects its title to read "Privacy Policy".
        return "privacy-policy";
    }
}
