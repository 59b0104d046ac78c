/*
 * Lets the signed-in user edit the stored profile: name, last name, email, a birthday picked in a
 * date dialog and shown as an age, an optional password change, and a new photo. onCreate fills
 * the form from AppUtils.getUser and wires the listeners. A photo comes from the camera or the
 * gallery, after runtime permission checks, and onActivityResult saves it to a file and hands it
 * to an editor activity before showing the edited image. attemptUpdate checks the fields in a
 * fixed order and builds an "app-user" JSON body, then runs updatePhoto followed by updateProfile
 * when a photo was chosen, or updateProfile alone. The photoFile, imagePath and calendar fields
 * carry state between these steps, and profileUpdated decides whether onBackPressed returns
 * RESULT_OK.
 */
package com.zalrevel.app.views.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.h;
import c.e.b.p;
import c.g.a.b.c_2;
import c.g.a.b.d_2;
import c.g.a.b.j.b_2;
import c.g.a.b.o.a_2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.R;
import com.zalrevel.app.models.User;
import com.zalrevel.app.models.UserAttribs;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes the stored user only through AppUtils; the user field is a working copy that
 * the form edits and the request body is built from.
 */
public class ProfileActivity extends AppCompatActivity {


    /**
     * One format serves both ways: onCreate parses the stored birthday with it, and attemptUpdate
     * formats calendar into the body's "birthday" value, so both use the same yyyy-MM-dd text.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private ImageView backgroundImage;
    private CircularImageView userPhoto;
    private FloatingActionButton newPhotoButton;

    private EditText nameField, lastNameField, emailField, ageField, passwordField, newPasswordField, confirmPasswordField;
    private Button updateButton;


    /**
     * Set once when the activity is built; both image loads call d_2.b() again if this field is
     * ever null.
     */
    private d_2 imageLoader = d_2.b();
    /**
     * Built in onCreate with the default profile picture in all three drawable slots of the
     * builder and both boolean flags off; both image loads pass it.
     */
    private c_2 displayOptions;

    /**
     * Loaded in onCreate; when nothing is stored it becomes an empty User with empty UserAttribs,
     * so attemptUpdate can write into user.attributes without a null check.
     */
    private User user;
    /**
     * Set to true only inside a 200 reply in updatePhoto or updateProfile; onBackPressed reads it.
     */
    private boolean profileUpdated;

    /**
     * Null until a photo is taken or picked. dispatchTakePicture sets it to the camera target
     * before the camera starts, onActivityResult replaces it with the saved copy, and
     * attemptUpdate takes the updatePhoto path whenever it is non-null.
     */
    private File photoFile = null;
    /**
     * Written by createImageFile; for request 668 onActivityResult reads the captured image from
     * this path, because the camera writes to the EXTRA_OUTPUT file instead of returning data.
     */
    private String imagePath;

    /**
     * Holds the birthday. It starts at the current time, takes the stored birthday if that parses,
     * and takes each date chosen in the picker; getAge and the request body both read it.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Requests 667 (gallery) and 668 (camera) feed the editor with request 669, and 669 displays
     * the edited file. A result other than RESULT_OK in any of them leaves photoFile and the views
     * as they were.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 668: camera capture, 667: gallery pick, 669: photo editor
        if (requestCode == 668 || requestCode == 667) {
            if (resultCode == RESULT_OK) {
                // Gallery: the returned content Uri is turned into a file path through AppUtils,
                // decoded, and saved as a new file; data is read only on this path.
                if (requestCode == 667) {
                    photoFile = AppUtils.saveImageToFile(this,
                            AppUtils.decodeImage(AppUtils.getPathFromUri(data.getData(), this)), true);
                } else if (requestCode == 668) {

                    // Camera: the image is read back from imagePath, the file whose content Uri
                    // was passed as EXTRA_OUTPUT.
                    photoFile = AppUtils.saveImageToFile(this, AppUtils.decodeImage(imagePath), true);
                }

                if (ZalrevelApplication.debug) Log.d("onActivityResult", "onActivityResult: Selected image is: " + photoFile);

                // The editor gets the saved file's absolute path under "selectedImagePath", and
                // its result comes back here as request 669.
                final Intent intent = new Intent(this, com.ahmedadeltito.photoeditorsdk.Utils.PhotoEditorActivity.class);
                intent.putExtra("selectedImagePath", photoFile.getAbsolutePath());
                startActivityForResult(intent, 669);
            }
        }


        // A separate if rather than an else-if; the request codes differ, so at most one of the
        // two blocks runs per call.
        if(requestCode ==  669){
            if (resultCode == RESULT_OK) {
                if (imageLoader == null) imageLoader = d_2.b();

                // Builds a URI string for photoFile, the file sent to the editor, and targets
                // userPhoto with the same display options as the remote load.
                imageLoader.a("file:///" + Uri.parse(photoFile.toString()).toString(), userPhoto, displayOptions, new a_2() {
                    @Override
                    public void b(final String imageUri, final View view) {

                    }

                    @Override
                    public void a(final String imageUri, final View view) {
                    }

                    @Override
                    public void a(final String imageUri, final View view, final b_2 failReason) {
                    }

                    // Only the completion callback does work: it sets the background from
                    // c.a.a.a_2.a applied to the loaded bitmap with 10. The other three callbacks
                    // are empty.
                    @Override
                    public void a(final String imageUri, final View view, final Bitmap bitmap) {
                        backgroundImage.setImageBitmap(c.a.a.a_2.a(bitmap, 10));
                    }
                });

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent goes back with RESULT_OK only after a successful save; otherwise
        // the activity finishes with the default result.
        if (profileUpdated) {
            setResult(Activity.RESULT_OK, this.getIntent());
        }

        super.onBackPressed();
    }

    /**
     * Binds the views, sets up the display options, fills the form from the stored user, and
     * installs the age, photo, editor-action and update listeners. The photo and update listeners
     * are installed even when no user is stored.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because the toolbar was set as the action bar just
        // above; the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        backgroundImage = (ImageView) findViewById(R.id.user_photo_background);
        userPhoto = (CircularImageView) findViewById(R.id.user_photo);
        newPhotoButton = (FloatingActionButton) findViewById(R.id.new_photo_button);

        nameField = (EditText) findViewById(R.id.name);
        lastNameField = (EditText) findViewById(R.id.lastname);
        emailField = (EditText) findViewById(R.id.email);
        ageField = (EditText) findViewById(R.id.age);
        passwordField = (EditText) findViewById(R.id.password);
        newPasswordField = (EditText) findViewById(R.id.new_password);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
        updateButton = (Button) findViewById(R.id.update_button);


        profileUpdated = false;

        c_2.b_2 optionsBuilder = new c_2.b_2();
        optionsBuilder.a(R.drawable.default_profile_picture);
        optionsBuilder.b(R.drawable.default_profile_picture);
        optionsBuilder.c(R.drawable.default_profile_picture);
        optionsBuilder.a(false);
        optionsBuilder.b(false);

        displayOptions = optionsBuilder.a();


        // The form is filled from this stored copy; updatePhoto and updateProfile read the id and
        // token through AppUtils.getUser again, not from this field.
        user = AppUtils.getUser(this);

        // Shows the default picture in both views first, so they have an image while the remote
        // one loads, or for good when the user has no image path.
        userPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_picture));
        backgroundImage.setImageBitmap(c.a.a.a_2.a(BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_picture), 10));

        if (user != null) {

            // urlImage is a relative path that is appended to the server base; the load only
            // starts when it is non-empty.
            if (!TextUtils.isEmpty(user.attributes.urlImage)) {
                if (imageLoader == null) imageLoader = d_2.b();

                imageLoader.a("http://backoffice.example/" + user.attributes.urlImage, userPhoto, displayOptions, new a_2() {
                    @Override
                    public void b(final String imageUri, final View view) {

                    }

                    @Override
                    public void a(final String imageUri, final View view) {
                    }

                    @Override
                    public void a(final String imageUri, final View view, final b_2 failReason) {
                    }

                    @Override
                    public void a(final String imageUri, final View view, final Bitmap bitmap) {
                        backgroundImage.setImageBitmap(c.a.a.a_2.a(bitmap, 10));
                    }
                });
            }
            // Tapping the age field opens a picker seeded from calendar. The chosen day is written
            // back into calendar and the field shows whole years from getAge; a birthday one day
            // short of 24 years ago shows 23.
            ageField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new DatePickerDialog(ProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                                              final int dayOfMonth) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            ageField.setText("" + getAge(calendar.getTime()));
                        }
                    }, calendar
                            .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            nameField.setText(user.attributes.name);
            lastNameField.setText(user.attributes.lastName);
            emailField.setText(user.attributes.email);

            // Not focusable, so no keyboard opens and the text can only come from the picker or
            // the stored birthday, always as an age computed from calendar.
            ageField.setFocusable(false);
            ageField.setClickable(true);

            // If parsing throws, calendar keeps the current time and the age field stays empty, so
            // attemptUpdate treats the birthday as unset.
            if (!TextUtils.isEmpty(user.attributes.birthday)) {
                try {
                    calendar.setTime(dateFormat.parse(user.attributes.birthday));
                    ageField.setText("" + getAge(calendar.getTime()));
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
            }


            // The password fields start empty, so an update that leaves them alone skips the whole
            // password branch in attemptUpdate.
            passwordField.setText("");
            newPasswordField.setText("");
            confirmPasswordField.setText("");

        } else {
            // The empty attributes let attemptUpdate assign name, last name and email without null
            // checks.
            user = new User();
            user.attributes = new UserAttribs();
        }


        // A dialog offers camera (positive button) or gallery (neutral button); both choices check
        // permissions before anything is opened.
        newPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                new AlertDialog.Builder(ProfileActivity.this, R.style.AlertDialogTheme)

                        .setPositiveButton(R.string.camera_tag, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                requestCameraPermissions();
                            }
                        })
                        .setNeutralButton(R.string.galery_tag, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                requestGalleryPermissions();
                            }
                        })
                        .create().show();
            }
        });

        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {
                // Either the custom R.id.update action id or the standard Done action starts an
                // update; returning true consumes the event and false lets other actions through.
                if (id == R.id.update || id == EditorInfo.IME_ACTION_DONE) {
                    // Posts attemptUpdate 10 ms later instead of calling it from inside the editor
                    // action callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            attemptUpdate();
                        }

                    }, 10);
                    return true;
                }
                return false;
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                attemptUpdate();
            }
        });
    }

    /**
     * Undoes the registration made in onResume before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        ZalrevelApplication.activeActivities.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow goes through onBackPressed, so the result is set exactly as for the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * All grants are AND-ed together, so one denial shows the toast and opens nothing. An empty
     * grantResults array leaves result true. Code 255 opens the gallery and 222 starts the camera.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        boolean result = true;

        for (int i = 0; i < grantResults.length; i++) {
            // permissions and grantResults are indexed together, one entry per requested
            // permission.
            if (ZalrevelApplication.debug) Log.d("onRequestPermissions", "Permission -> " + permissions[i] + " result: " + grantResults[i]);
            result = (result && grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }

        if (result) {
            // Permission is granted

            if (ZalrevelApplication.debug) Log.d("onRequestPermissions", "Permission already granted");
            // 255: gallery permissions, 222: camera permissions
            if (requestCode == 255) {
                openGallery();
            } else if (requestCode == 222) {
                dispatchTakePicture();
            }

        } else {

            // Permission is revoked
            if (ZalrevelApplication.debug) Log.d("onRequestPermissions", "One o more are not granted");
            Toast.makeText(this, R.string.all_permission_are_requireds, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registers this activity in activeActivities on each resume; onDestroy removes it.
     */
    @Override
    public void onResume() {
        ZalrevelApplication.activeActivities.add(this);
        super.onResume();
    }

    /**
     * Starts the camera at once only if camera, write-storage and read-storage are all granted.
     * Otherwise it asks for all three under code 222, and onRequestPermissionsResult continues the
     * flow.
     */
    private void requestCameraPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&

                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&

                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

            dispatchTakePicture();

        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    222);

        }
    }

    /**
     * The gallery needs only the two storage permissions; a missing one means both are asked for
     * under code 255.
     */
    private void requestGalleryPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&

                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

            openGallery();

        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    255);

        }
    }

    /**
     * Creates an empty file in the public Pictures directory. Its name is "JPEG_", a
     * yyyyMMddHHmmss stamp and "_", followed by digits added by createTempFile and ".jpg". It also
     * records imagePath for onActivityResult, and throws IOException if the file can't be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        final String   timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        final String   imageFileName = "JPEG_" + timeStamp + "_";
        final File     storageDir         = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File     image              = File.createTempFile(imageFileName,  /* prefix */".jpg",         /* suffix */storageDir      /* directory */);

        imagePath = image.getAbsolutePath();
        if (ZalrevelApplication.debug) Log.i("createImage", "createImageFile: " + imagePath);
        return image;
    }

    /**
     * If createImageFile throws, the assignment is skipped and photoFile keeps its earlier value,
     * null on a first attempt. The camera starts only when photoFile is non-null.
     */
    private void dispatchTakePicture() {

        try {
            photoFile = createImageFile();
        } catch (final IOException e) {
            if (ZalrevelApplication.debug) e.printStackTrace();
        }

        if (photoFile != null) {
            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Wraps the file in a content Uri under the given authority, which has to match a
            // provider declared with that authority for the camera app to write the file.
            final Uri    photoURI           = FileProvider.getUriForFile(this, "com.zalrevel.app.fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, 668);
        }
    }

    /**
     * Hides the keyboard, clears old errors, and checks in order: name, last name, email present,
     * email valid, age, then the password fields if any has text. The first failure sets an error
     * on that field, focuses it and stops. Only a full pass shows progress and sends the body.
     */
    private void attemptUpdate() {
        final InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of any field in the form is enough to hide the keyboard; the confirm
        // field is the one whose editor action can trigger this.
        im.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0);

        // Reset errors.
        nameField.setError(null);
        lastNameField.setError(null);
        emailField.setError(null);
        ageField.setError(null);
        passwordField.setError(null);
        newPasswordField.setError(null);
        confirmPasswordField.setError(null);

        // Copied into the working user before validation, so these in-memory values change even
        // when validation fails.
        user.attributes.name = nameField.getText().toString();
        user.attributes.lastName = lastNameField.getText().toString();
        user.attributes.email = emailField.getText().toString();

        final String password = passwordField.getText().toString();
        final String newPassword = newPasswordField.getText().toString();
        final String confirmPassword = confirmPasswordField.getText().toString();

        if (TextUtils.isEmpty(user.attributes.name)) {
            nameField.setError(getString(R.string.error_field_required, getString(R.string.prompt_name).toUpperCase()));
            nameField.requestFocus();
        } else if (TextUtils.isEmpty(user.attributes.lastName)) {
            lastNameField.setError(getString(R.string.error_field_required, getString(R.string.prompt_lastname).toUpperCase()));
            lastNameField.requestFocus();
        } else if (TextUtils.isEmpty(user.attributes.email)) {
            emailField.setError(getString(R.string.error_field_required, getString(R.string.prompt_email).toUpperCase()));
            emailField.requestFocus();
        } else if (!AppUtils.isValidEmail(user.attributes.email)) {
            emailField.setError(getString(R.string.error_field_invalid, getString(R.string.prompt_email).toUpperCase()));
            emailField.requestFocus();
        } else {
            // -1 marks an unset birthday (empty age field). Otherwise the age is recomputed from
            // calendar, not parsed from the field text.
            final int age = TextUtils.isEmpty(ageField.getText()) ? -1 : getAge(calendar.getTime());

            // Only a set birthday is range-checked: 17 and 151 fail, while 18 and 150 pass.
            if (age != -1 && (age < 18 || age > 150)) {
                ageField.setError(getString(R.string.error_field_invalid, getString(R.string.prompt_age).toUpperCase()));
                ageField.requestFocus();
            } else if (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(newPassword) || !TextUtils.isEmpty(confirmPassword)) {
                // Once any password field has text, the current password is required before the
                // new one is checked.
                if (TextUtils.isEmpty(password)) {
                    passwordField.setError(getString(R.string.error_field_required, getString(R.string.prompt_password).toUpperCase()));
                    passwordField.requestFocus();
                } else {
                    if (ZalrevelApplication.debug) Log.d("edit_profile", "pwd: comparing with stored password");

                    // Compared with the password kept by AppUtils.getPassword; updateProfile
                    // stores the new one through savePassword after a 200 reply.
                    if (!TextUtils.equals(password, AppUtils.getPassword(this))) {
                        passwordField.setError(getString(R.string.password_is_incorrect));
                        passwordField.requestFocus();
                    } else {

                        // Then the new password has to be present and pass
                        // AppUtils.isValidPassword, and the confirmation has to match it exactly.
                        if (TextUtils.isEmpty(newPassword)) {
                            newPasswordField.setError(getString(R.string.error_field_required, getString(R.string.prompt_new_password).toUpperCase()));
                            newPasswordField.requestFocus();
                        } else if (!AppUtils.isValidPassword(newPassword)) {
                            newPasswordField.setError(getString(R.string.error_field_invalid, getString(R.string.prompt_new_password).toUpperCase()));
                            newPasswordField.requestFocus();
                        } else {
                            if (TextUtils.isEmpty(confirmPassword)) {
                                confirmPasswordField.setError(getString(R.string.error_field_required, getString(R.string.prompt_confirm_password).toUpperCase()));
                                confirmPasswordField.requestFocus();
                            } else if (!TextUtils.equals(newPassword, confirmPassword)) {
                                confirmPasswordField.setError(getString(R.string.error_password_mismatch, getString(R.string.prompt_new_password).toUpperCase(), getString(R.string.prompt_confirm_password).toUpperCase()));
                                confirmPasswordField.requestFocus();
                            } else {
                                // Progress is shown before the request, and each path that follows
                                // must hide it again: the offline branch here, or the request
                                // callbacks.
                                showProgress(true);

                                // Body shape: an "app-user" object with email, password when
                                // newPassword is non-empty, locale as the default language code,
                                // name, lastname, and birthday as yyyy-MM-dd or "" when unset.
                                final JsonObject jsonUser = new JsonObject();
                                final JsonObject attrs    = new JsonObject();

                                attrs.addProperty("email", user.attributes.email);
                                if (!TextUtils.isEmpty(newPassword)) {
                                    attrs.addProperty("password", newPassword);
                                }
                                attrs.addProperty("locale", Locale.getDefault().getLanguage());
                                attrs.addProperty("name", user.attributes.name);
                                attrs.addProperty("lastname", user.attributes.lastName);
                                attrs.addProperty("birthday", age == -1 ? "" : dateFormat.format(calendar.getTime()));
                                jsonUser.add("app-user", attrs);

                                // Offline: progress is hidden and nothing is sent, with no
                                // message. With a pending photo the photo request runs first and
                                // then chains into the profile request.
                                if (AppUtils.isNetworkAvailable(this))
                                    if (photoFile != null) {
                                        updatePhoto(jsonUser, newPassword);
                                    } else {
                                        updateProfile(jsonUser, newPassword);
                                    }
                                else showProgress(false);
                            }
                        }
                    }
                }
            } else {
                // No password field has text, so this body is the same as the one above minus
                // "password", since newPassword is empty.
                showProgress(true);

                final JsonObject jsonUser = new JsonObject();
                final JsonObject attrs    = new JsonObject();

                attrs.addProperty("email", user.attributes.email);
                if (!TextUtils.isEmpty(newPassword)) {
                    attrs.addProperty("password", newPassword);
                }
                attrs.addProperty("locale", Locale.getDefault().getLanguage());
                attrs.addProperty("name", user.attributes.name);
                attrs.addProperty("lastname", user.attributes.lastName);
                attrs.addProperty("birthday", age == -1 ? "" : dateFormat.format(calendar.getTime()));
                jsonUser.add("app-user", attrs);

                if (AppUtils.isNetworkAvailable(this))
                    if (photoFile != null) {
                        updatePhoto(jsonUser, newPassword);
                    } else {
                        updateProfile(jsonUser, newPassword);
                    }
                else showProgress(false);
            }
        }
    }

    /**
     * Uses Joda LocalDate on both ends, so the time of day is ignored and only whole years count:
     * a birthday later this year is not counted yet. A future date gives zero or a negative
     * number.
     */
    public int getAge(final Date dateOfBirth) {
        final LocalDate birthday = new LocalDate(dateOfBirth);
        final LocalDate today = new LocalDate();
        return Years.yearsBetween(birthday, today).getYears();
    }

    /**
     * Any image type may be picked; the result comes back to onActivityResult as request 667.
     */
    public void openGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 667);
    }

    /**
     * true hides the update button and the form and shows the progress view; false does the
     * reverse.
     */
    private void showProgress(final boolean show) {

        updateButton.setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_view).setVisibility(show ? View.GONE : View.VISIBLE);

        findViewById(R.id.profile_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a chain from h.c(this) with the profile-picture URL for the stored user id, the
     * stored token under "Authorization", and photoFile as "file" with type "image/jpeg". The
     * callback starts from the error message and replaces it only on a 200 reply. Except on 401,
     * it always ends by calling updateProfile with the same body and password.
     */
    public void updatePhoto(final JsonObject dataUser, final String password) {
        // %1$s is replaced by the id of the user read back from AppUtils, not by the user field.
        final String url    = String.format("https://backoffice.example/api/v1/app-users/%1$s/profile-picture", AppUtils.getUser(this).id);
        final String token  = AppUtils.getUser(this).attributes.token;

        if (ZalrevelApplication.debug) {
            Log.d("update_photo", "url: " + url);
            Log.d("update_photo", "token set: " + !TextUtils.isEmpty(token));
        }

        h.c(this)
                .a(url)
                .b("Authorization", token)
                .a("file", "image/jpeg", photoFile)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(final Exception e, final p<JsonObject> result) {
                        String message = getString(R.string.error_update_user_profile);

                        // With no result only the exception is logged, and in debug only; the
                        // message stays the error text.
                        if (result == null) {
                            if (e != null) if (ZalrevelApplication.debug) e.printStackTrace();
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("update_photo", "Code: " + result.b().a() + " message: " + result.b().c());

                                    if (result.d() != null) {
                                        Log.i("update_photo", "Result: " + result.d().toString());
                                    } else {
                                        Log.w("update_photo", "Exception: " + result.a().getMessage());
                                    }
                                }

                                if (result.b().a() == 200) {

                                    // The "data" object of the reply is parsed into a new User
                                    // that is saved in place of the stored one.
                                    final User user = new Gson().fromJson(result.d().getAsJsonObject("data"), User.class);

                                    // The token sent with the request is copied onto the parsed
                                    // user before saving, so the saved user keeps the same token.
                                    user.attributes.token = token;
                                    if (ZalrevelApplication.debug) {
                                        Log.d("update_photo", "onCompleted: token set: " + !TextUtils.isEmpty(user.attributes.token));
                                        Log.d("update_photo", "onCompleted: User ID: " + user.id);
                                        Log.d("update_photo", "onCompleted: User Name: : " + user.attributes.name);
                                    }

                                    AppUtils.saveUser(ProfileActivity.this, user);

                                    message = getString(R.string.success_update_user_profile);
                                    profileUpdated = true;

                                } else if (result.b().a() == 401) {
                                    // On 401 the callback returns before hiding progress, showing
                                    // a message or calling updateProfile;
                                    // AppUtils.handleUnauthorized decides what happens next.
                                    AppUtils.handleUnauthorized(ProfileActivity.this);
                                    return;
                                }

                            } catch (final Exception ex) {
                                // Any exception while reading the reply, such as a missing "data"
                                // object, keeps the error message.
                                if (ZalrevelApplication.debug) ex.printStackTrace();
                            }
                        }

                        showProgress(false);

                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_LONG).show();
                        }

                        // Runs after success, failure and any other status code, so the profile
                        // request follows the photo request either way, each showing its own
                        // toast.
                        updateProfile(dataUser, password);
                    }
                });
    }

    /**
     * Builds a PATCH chain with the user URL, the stored token under "Authorization" and dataUser
     * as the body. The callback handles null results, 200 and 401 like updatePhoto's, but on 200
     * it also saves the password argument, and it calls nothing afterwards.
     */
    public void updateProfile(final JsonObject dataUser, final String password) {
        final String url    = String.format("https://backoffice.example/api/v1/app-users/%1$s", AppUtils.getUser(this).id);
        final String token  = AppUtils.getUser(this).attributes.token;

        if (ZalrevelApplication.debug) {
            Log.d("update_profile", "url: " + url);
            Log.d("update_profile", "token set: " + !TextUtils.isEmpty(token));
        }

        h.c(this)
                .c("PATCH", url)
                .b("Authorization", token)
                .a(dataUser)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(final Exception e, final p<JsonObject> result) {
                        // Shown unless a 200 reply is fully handled; any other code, a null result
                        // or an exception leaves this error text.
                        String message = getString(R.string.error_update_user_profile);

                        if (result == null) {
                            if (e != null) if (ZalrevelApplication.debug) e.printStackTrace();
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("update_profile", "Code: " + result.b().a() + " message: " + result.b().c());

                                    if (result.d() != null) {
                                        Log.i("update_profile", "Result: " + result.d().toString());
                                    } else {
                                        Log.w("update_profile", "Exception: " + result.a().getMessage());
                                    }
                                }

                                if (result.b().a() == 200) {

                                    final User user = new Gson().fromJson(result.d().getAsJsonObject("data"), User.class);

                                    user.attributes.token = token;
                                    if (ZalrevelApplication.debug) {
                                        Log.d("update_profile", "onCompleted: token set: " + !TextUtils.isEmpty(user.attributes.token));
                                        Log.d("update_profile", "onCompleted: User ID: " + user.id);
                                        Log.d("update_profile", "onCompleted: User Name: : " + user.attributes.name);
                                    }

                                    // The password argument is saved before the parsed user; on
                                    // the path without a password change it is the empty
                                    // newPassword.
                                    AppUtils.savePassword(ProfileActivity.this, password);
                                    AppUtils.saveUser(ProfileActivity.this, user);

                                    profileUpdated = true;
                                    message = getString(R.string.success_update_user_profile);
                                } else if (result.b().a() == 401) {
                                    AppUtils.handleUnauthorized(ProfileActivity.this);
                                    // Returns before showProgress(false), so the progress view
                                    // stays up while AppUtils.handleUnauthorized takes over.
                                    return;
                                }

                            } catch (final Exception ex) {
                                if (ZalrevelApplication.debug) ex.printStackTrace();
                            }
                        }

                        // Runs for every outcome except 401, restoring the form and the update
                        // button.
                        showProgress(false);

                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
