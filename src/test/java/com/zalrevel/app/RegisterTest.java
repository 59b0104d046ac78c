/*
 * Covers RegisterActivity for e-mail and Facebook sign-up. open() builds the screen and ticks the
 * terms text first, since without it the e-mail button only shows a message. submit() fills the
 * e-mail dialog, confirms it and reads the error of the field that the next dialog marks. Success
 * is checked through AppUtils: the login flag, the saved user and the saved password.
 */
package com.zalrevel.app;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.l0.m;
import com.zalrevel.app.views.activities.RegisterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    private RegisterActivity open() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.terms_and_conditions_checked)).performClick();
        return activity;
    }

    /** Fills the e-mail dialog, sends it and returns the error of the field that the next dialog marks. */
    private CharSequence submit(String email, String password, String confirm, int errorField) {
        ((EditText) latestDialog().findViewById(R.id.email)).setText(email);
        ((EditText) latestDialog().findViewById(R.id.password)).setText(password);
        ((EditText) latestDialog().findViewById(R.id.confirm_password)).setText(confirm);
        clickPositive();
        // An errorField of 0 skips the lookup and returns null; otherwise the dialog shown after
        // the failed send must hold that field.
        return errorField == 0 ? null : ((EditText) latestDialog().findViewById(errorField)).getError();
    }

    @After
    public void forgetFacebookAccount() {
        // Passes null to m.setAccount after every test, undoing the account the Facebook test
        // sets.
        m.setAccount(null);
    }

    @Test
    public void registerByEmailSavesTheUserAndShowsSuccess() {
        RegisterActivity activity = open();
        activity.findViewById(R.id.email_register_button).performClick();
        submit("new.user@zalrevel.example", "secret123", "secret123", 0);

        // A valid send logs the user in, stores a token and keeps the typed password.
        assertTrue(AppUtils.isLoggedIn(context()));
        assertEquals("new.user@zalrevel.example", AppUtils.getUser(context()).attributes.email);
        assertNotNull(AppUtils.getUser(context()).attributes.token);
        assertEquals("secret123", AppUtils.getPassword(context()));
        assertEquals(context().getString(R.string.register_success_text),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void emailFieldsAreCheckedInOrderAndTheServersRefusalIsShown() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.email_register_button).performClick();
        assertEquals(context().getString(R.string.accept_terms_and_conditions),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        ((TextView) activity.findViewById(R.id.terms_and_conditions_checked)).performClick();
        activity.findViewById(R.id.email_register_button).performClick();
        // Each bad send marks one field: an empty or malformed e-mail marks the e-mail, abc marks
        // the password and a differing confirmation marks the confirmation, and none of them logs
        // in.
        assertNotNull(submit("", "secret123", "secret123", R.id.email));
        assertNotNull(submit("not-an-email", "secret123", "secret123", R.id.email));
        assertNotNull(submit("a@zalrevel.example", "abc", "abc", R.id.password));
        assertNotNull(submit("a@zalrevel.example", "secret123", "secret124", R.id.confirm_password));
        assertFalse(AppUtils.isLoggedIn(context()));

        submit("demo@zalrevel.example", "secret123", "secret123", 0);
        // An e-mail the backend already has is refused; the server's message is shown in a toast
        // and no login takes place.
        assertEquals("The email has already been taken.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(context()));
    }

    @Test
    public void registerWithFacebookUsesTheProfileAndUploadsThePicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        RegisterActivity activity = open();
        activity.findViewById(R.id.facebook_register_button).performClick();
        // With no account set yet, the Facebook button reports a canceled sign-up.
        assertEquals(context().getString(R.string.facebook_register_canceled), ShadowToast.getTextOfLatestToast());

        m.setAccount(new JSONObject().put("id", "1029").put("third_party_id", "tp-1029").put("first_name", "Ana")
                .put("last_name", "Lopez").put("picture", "https://graph.facebook.example/images/post-1.png"));
        activity.findViewById(R.id.facebook_register_button).performClick();
        // The dialog is filled from the profile's first name, while the e-mail is typed in.
        assertEquals("Ana", ((EditText) latestDialog().findViewById(R.id.name)).getText().toString());
        ((EditText) latestDialog().findViewById(R.id.email)).setText("demo@zalrevel.example");
        clickPositive();
        assertEquals("The email has already been taken.", ShadowToast.getTextOfLatestToast());
        // the reopened dialog registers again with the password of the same Facebook id
        ((EditText) latestDialog().findViewById(R.id.email)).setText("ana@zalrevel.example");
        clickPositive();

        assertTrue(AppUtils.isLoggedIn(context()));
        assertEquals("Lopez", AppUtils.getUser(context()).attributes.lastName);
        // The saved password is the one derived from third_party_id, not from id, and the profile
        // picture is uploaded under uploads/.
        assertEquals(AppUtils.passwordFromFacebookId("tp-1029"), AppUtils.getPassword(context()));
        assertTrue(AppUtils.getUser(context()).attributes.urlImage.startsWith("uploads/"));
    }
}
