package com.zalrevel.app.views.activities;

/**
 * The legal notices page.
 */
public class LegalsActivity extends PageActivity {

    @Override
    protected String getSlug() {
        return "legals";
    }
}
