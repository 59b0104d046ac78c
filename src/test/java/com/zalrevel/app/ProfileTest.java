/*
 * Exercises ProfileActivity for the logged-in demo user: loading its fields, picking and editing a
 * new photo, saving, and the checks on age and password. update() fills the three password fields
 * and presses save. An empty triple means a profile-only save, while a filled one also asks for a
 * password change. Results are read back from AppUtils, the toasts and the errors set on the
 * fields.
 */
package com.zalrevel.app;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ahmedadeltito.photoeditorsdk.Utils.PhotoEditorActivity;
import com.zalrevel.app.models.User;
import com.zalrevel.app.views.activities.ProfileActivity;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    private ProfileActivity open() {
        loginDemo();
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void update(ProfileActivity activity, String password, String newPassword, String confirm) {
        field(activity, R.id.password).setText(password);
        field(activity, R.id.new_password).setText(newPassword);
        field(activity, R.id.confirm_password).setText(confirm);
        activity.findViewById(R.id.update_button).performClick();
    }

    @Test
    public void editsTheProfileWithANewPhotoFromTheGallery() throws Exception {
        // Storage read and write are granted before the activity is built, ahead of the photo
        // steps below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity activity = open();
        assertEquals("Demo", field(activity, R.id.name).getText().toString());
        // The expected age is counted in whole years from the seeded birthday to today, so it
        // stays right as time passes.
        int age = Years.yearsBetween(new LocalDate(1990, 5, 17), new LocalDate()).getYears();
        assertEquals(String.valueOf(age), field(activity, R.id.age).getText().toString());

        activity.findViewById(R.id.new_photo_button).performClick();
        // The photo dialog's neutral button chooses the gallery, which starts an ACTION_PICK
        // intent.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), "picked.png");
        // A bundled test image is copied into the cache directory and handed back as the picked
        // file's URI.
        try (InputStream in = getClass().getResourceAsStream("/backend/images/post-2.png")) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent edit = nextStarted(activity);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().get();
        ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);

        field(activity, R.id.name).setText("Diana");
        // Empty password fields save the profile only: the new name is stored, the saved token
        // survives and the image path gets the profile upload prefix.
        update(activity, "", "", "");
        assertEquals(context().getString(R.string.success_update_user_profile), ShadowToast.getTextOfLatestToast());
        assertEquals("Diana", AppUtils.getUser(context()).attributes.name);
        assertEquals("demo-token", AppUtils.getUser(context()).attributes.token);
        assertTrue(AppUtils.getUser(context()).attributes.urlImage.startsWith("uploads/profile-1-"));
        update(activity, "demo1234", "newsecret", "newsecret");
        assertNull(field(activity, R.id.password).getError());
        assertEquals("newsecret", AppUtils.getPassword(context()));
    }

    @Test
    public void aProfileWithoutBirthdaySavesAndAnOfflineSaveGivesTheFormBack() {
        User user = loginDemo();
        // A user saved without a birthday still saves with no age error, and the stored birthday
        // comes back as an empty string.
        user.attributes.birthday = null;
        AppUtils.saveUser(context(), user);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        update(activity, "", "", "");
        assertNull(field(activity, R.id.age).getError());
        assertEquals(context().getString(R.string.success_update_user_profile), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getUser(context()).attributes.birthday);

        // With no network the save ends with profile_view visible again.
        goOffline();
        update(activity, "", "", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_view).getVisibility());
    }

    @Test
    public void ageMustBeBetween18And150AndAPasswordChangeNeedsTheCurrentOne() {
        ProfileActivity activity = open();
        field(activity, R.id.age).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in DatePickerDialog, so January 1 ten years back gives an age of
        // nine or ten, which save rejects; 1990, 4, 17 later puts back the seeded birthday.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        update(activity, "", "", "");
        assertNotNull(field(activity, R.id.age).getError());

        field(activity, R.id.age).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        update(activity, "wrong-one", "newsecret", "newsecret");
        // A wrong current password, abc as the new one and a differing confirmation are each
        // refused, and the saved password stays demo1234 through all three.
        assertEquals(context().getString(R.string.password_is_incorrect), field(activity, R.id.password).getError().toString());
        update(activity, "demo1234", "abc", "abc");
        assertNotNull(field(activity, R.id.new_password).getError());
        update(activity, "demo1234", "newsecret", "other");
        assertNotNull(field(activity, R.id.confirm_password).getError());
        assertEquals("demo1234", AppUtils.getPassword(context()));

        // Only a correct current password with a matching new pair changes the saved password.
        update(activity, "demo1234", "newsecret", "newsecret");
        assertNull(field(activity, R.id.confirm_password).getError());
        assertEquals("newsecret", AppUtils.getPassword(context()));
    }
}
