/*
 * Checks SettingsActivity: the push switch, which needs a login and is written to the backend, and
 * the buttons that open the legal and licensing pages. The page activities are then built on their
 * own to check what they show.
 */
package com.zalrevel.app;

import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrevel.app.views.activities.LegalsActivity;
import com.zalrevel.app.views.activities.PrivacyActivity;
import com.zalrevel.app.views.activities.SettingsActivity;
import com.zalrevel.app.views.activities.SoftwareLicensingActivity;
import com.zalrevel.app.views.activities.TermsAndConditionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    @Test
    public void pushSwitchNeedsALoginThenUpdatesTheUser() {
        // As a guest, turning the switch on shows a dialog and the switch falls back to off.
        SettingsActivity guest = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) guest.findViewById(R.id.push_switch)).setChecked(true);
        assertTrue(latestDialog().isShowing());
        assertFalse(((Switch) guest.findViewById(R.id.push_switch)).isChecked());

        loginDemo();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch push = (Switch) settings.findViewById(R.id.push_switch);
        // The seeded user has push off, so the switch starts unchecked; turning it on saves
        // pushNotifications true and keeps the stored token.
        assertFalse(push.isChecked());
        push.setChecked(true);
        assertTrue(AppUtils.getUser(context()).attributes.pushNotifications);
        assertEquals("demo-token", AppUtils.getUser(context()).attributes.token);
        assertTrue(push.isChecked());

        goOffline();
        push.setChecked(false);
        // Offline the update cannot go through, so the switch goes back to on.
        assertTrue(push.isChecked());
    }

    private static String nextActivity(SettingsActivity settings, int button) {
        settings.findViewById(button).performClick();
        // Takes the next queued intent, so each button has to start an activity of its own for the
        // following check to line up.
        return nextStarted(settings).getComponent().getClassName();
    }

    @Test
    public void settingsOpenTheLegalPagesWhichLoadTheirContent() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(TermsAndConditionsActivity.class.getName(), nextActivity(settings, R.id.terms_button));
        assertEquals(PrivacyActivity.class.getName(), nextActivity(settings, R.id.privacy_button));
        assertEquals(LegalsActivity.class.getName(), nextActivity(settings, R.id.legals_button));
        assertEquals(SoftwareLicensingActivity.class.getName(), nextActivity(settings, R.id.software_button));

        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        // Each page shows its title right after setup, with no idle call in between.
        assertEquals("Terms and Conditions", ((TextView) terms.findViewById(R.id.title)).getText().toString());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.title)).getText().toString());

        SoftwareLicensingActivity licences = Robolectric.buildActivity(SoftwareLicensingActivity.class).setup().get();
        ListView list = (ListView) licences.findViewById(R.id.list);
        // The licences list has one row per entry of software_names, and row 4 reads Gson.
        assertEquals(context().getResources().getStringArray(R.array.software_names).length, list.getAdapter().getCount());
        assertEquals("Gson", ((TextView) list.getAdapter().getView(4, null, list).findViewById(android.R.id.text1)).getText().toString());
    }
}
