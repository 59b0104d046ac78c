package com.zalrevel.app.views.activities;

/**
 * The terms and conditions page.
 */
public class TermsAndConditionsActivity extends PageActivity {

    @Override
    protected String getSlug() {
        // Slug of the page to load; SettingsTest expects its title to read "Terms and Conditions".
        return "terms-and-conditions";
    }
}
