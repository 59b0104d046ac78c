/*
 * Handles account sign-up along two paths, email/password and Facebook, and both buttons require
 * the terms checkbox to be ticked. The email path shows a dialog whose values pass through
 * validateAndRegister, which reopens the dialog with one field error until every check passes. The
 * Facebook path runs the login callback registered in onCreate, fetches profile fields and then a
 * picture URL, and shows an editable confirmation dialog that may keep the loaded picture in
 * profileBitmap. Both paths end in registerUser, which posts the sign-up JSON. On success it saves
 * the user, may upload profileBitmap through uploadProfilePicture, and finishes at
 * showSuccessDialog; on failure it reopens the dialog of the path that started it.
 */
package com.zalrevel.app.views.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.p;
import c.g.a.b.d_2;
import c.g.a.b.j.b_2;

import com.facebook.e_2;
import com.facebook.h;
import com.facebook.j;
import com.facebook.l0.m;
import com.facebook.l0.o;
import com.facebook.q;
import com.facebook.t;
import com.facebook.u;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.R;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.models.User;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A register screen that offers registration via email/password or Facebook.
 */
public class RegisterActivity extends AppCompatActivity {

  /**
   * Reassigned on every showEmailDialog call, so the dialog listeners always read the fields of
   * the dialog currently on screen.
   */
  private EditText emailField;
  private EditText passwordField;
  private EditText confirmPasswordField;
  /**
   * Assigned near the end of onCreate; the button listeners read it only when clicked, after
   * onCreate has returned.
   */
  private AppCompatCheckBox termsCheckBox;

  /**
   * Fetched once at construction; showFacebookDialog fetches it again if it has become null.
   */
  private d_2 imageLoader = d_2.b();
  /**
   * Created in onCreate before the login callback is registered on it; onActivityResult passes
   * every result into it, so it must exist before any result arrives.
   */
  private e_2 callbackManager;

  /**
   * Picture loaded for the Facebook dialog and read later by registerUser's success branch to
   * decide on an upload; reset to null whenever that dialog opens, is cancelled or is closed with
   * its negative button.
   */
  private Bitmap profileBitmap;

  /**
   * The email dialog currently shown, kept so the keyboard action handler can dismiss it.
   */
  private AlertDialog dialog;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Hands every activity result to callbackManager, which is how the result of the Facebook
    // login started below reaches the callback registered in onCreate.
    callbackManager.a(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");

    // Lifts all StrictMode thread checks for the calling thread, so disk or network work done on
    // the main thread is not reported.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    Button registerByEmailButton = (Button) findViewById(R.id.email_register_button);
    registerByEmailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty string means no value and no error to showEmailDialog, so this opens a blank
        // dialog.
        if (termsCheckBox.isChecked()) {
          showEmailDialog("", "", "", "", "", "");
        } else {
          showTermsError();
        }
      }
    });

    Button registerByFacebookButton = (Button) findViewById(R.id.facebook_register_button);
    registerByFacebookButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (termsCheckBox.isChecked()) {
          // Without a network connection the click ends here, with no progress indicator and no
          // message.
          if (AppUtils.isNetworkAvailable(RegisterActivity.this)) {
            showProgress(true);
            //Facebook
            m.b().a();
            m.b().a(RegisterActivity.this,
                Arrays.asList("email", "public_profile"));
          }
        } else {
          showTermsError();
        }
      }
    });

    Button haveAccountButton = (Button) findViewById(R.id.have_account_button);
    haveAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Returns the launching intent with login_with_account set to true and RESULT_OK, so the
        // caller can tell this exit apart from a finished registration, which returns the intent
        // without setting this extra.
        Intent intent = getIntent();
        intent.putExtra("login_with_account", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });

    //Facebook
    callbackManager = e_2.a_2.a();
    // The callback has three entry points: a(o) on success, onCancel, and a(j) on error; the last
    // two only show a toast and hide progress.
    m.b().a(callbackManager, new h<o>() {
      @Override
      public void a(o loginResult) {
        // The first request fetches the profile fields listed in fieldParameters; its callback
        // then starts the picture request, so the two run one after the other.
        q request = q.a(
            loginResult.a(),
            new q.g() {

              public void a(
                  JSONObject object,
                  t response) {
                // A null object ends the flow with the general register error.
                if (object != null) {
                  try {
                    // Each builder stays empty when the response lacks its key, so missing values
                    // reach showFacebookDialog as empty strings rather than null.
                    final StringBuilder nameBuilder = new StringBuilder();
                    final StringBuilder lastNameBuilder = new StringBuilder();
                    StringBuilder emailBuilder = new StringBuilder();
                    StringBuilder facebookIdBuilder = new StringBuilder();
                    StringBuilder birthdayBuilder = new StringBuilder();

                    if (object.has("first_name")) {
                      nameBuilder.append(object.getString("first_name"));
                    }

                    if (object.has("last_name")) {
                      lastNameBuilder.append(object.getString("last_name"));
                    }

                    if (object.has("email")) {
                      emailBuilder.append(object.getString("email"));
                    }

                    if (object.has("third_party_id")) {
                      facebookIdBuilder.append(object.getString("third_party_id"));
                    }
                    if (object.has("birthday")) {
                      birthdayBuilder.append(object.getString("birthday"));
                    }

                    //Get facebook image url without redirect
                    Bundle parameters = new Bundle();
                    // With redirect false, the picture endpoint is asked for JSON instead of a
                    // redirect, and the code below reads the URL from data.url; width and height
                    // request an 800 by 800 image.
                    parameters.putBoolean("redirect", false);
                    parameters.putString("width", "800");
                    parameters.putString("height", "800");
                    // The path is built from loginResult.a().h() and the picture endpoint name;
                    // b() on the request, as with the field request, sends it.
                    new q(loginResult.a(),
                        "/" + loginResult.a().h() + "/picture", parameters,
                        u.GET,
                        new q.f() {
                          public void a(t response) {
                            try {
                              // A null body or a missing data or url key throws here and lands in
                              // the catch below, which stops the flow without showing the dialog.
                              String profilePictureUrl = response.b().getJSONObject("data").getString("url");

                              if (ZalrevelApplication.debug) {
                                Log.d("Register_facebook", "name: " + nameBuilder.toString());
                                Log.d("Register_facebook", "lastname: " + lastNameBuilder.toString());
                                Log.d("Register_facebook", "email: " + emailBuilder.toString());
                                Log.d("Register_facebook", "third_party_id: " + facebookIdBuilder.toString());
                                Log.d("Register_facebook", "birthday: " + birthdayBuilder.toString());
                                Log.d("Register_facebook", "image: " + profilePictureUrl);
                              }

                              //Registrar
                              showFacebookDialog(emailBuilder.toString(), facebookIdBuilder.toString(),
                                  nameBuilder.toString(), lastNameBuilder.toString(), profilePictureUrl);
                            } catch (Exception e) {
                              // Any failure in the picture step resets through m.b().a() and hides
                              // progress, but shows no message.
                              m.b().a();
                              showProgress(false);
                            }
                          }
                        }).b();
                  } catch (JSONException e) {
                    m.b().a();
                    showProgress(false);
                  }
                } else {
                  m.b().a();
                  Toast.makeText(RegisterActivity.this,
                      R.string.general_error_register, Toast.LENGTH_SHORT).show();
                  showProgress(false);
                }
              }
            });
        // These are the fields whose keys the response handler above checks with has().
        Bundle fieldParameters = new Bundle();
        fieldParameters.putString("fields", "email, id,first_name, last_name, third_party_id, birthday");
        request.a(fieldParameters);
        request.b();
      }

      @Override
      public void onCancel() {
        Toast.makeText(RegisterActivity.this,
            R.string.facebook_register_canceled, Toast.LENGTH_SHORT).show();
        showProgress(false);
      }

      @Override
      public void a(j exception) {
        Toast.makeText(RegisterActivity.this,
            R.string.general_error_register, Toast.LENGTH_SHORT).show();
        showProgress(false);
      }
    });

    // termsLink must occur inside the formatted text: indexOf returns -1 otherwise, and setSpan
    // rejects a negative start. For example, with text "Accept the terms?" and link "terms", start
    // is 11 and end is 16.
    termsCheckBox = (AppCompatCheckBox) findViewById(R.id.terms_and_conditions_checked);
    String termsLink = getString(R.string.link_terms);
    String actualText = getString(R.string.terms_and_conditions_question,
        termsLink);

    int startIndexOfLink = actualText.indexOf(termsLink);
    final int endIndexOfLink = startIndexOfLink + termsLink.length();

    Spannable spanString = Spannable.Factory.getInstance().newSpannable(actualText);
    spanString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        // Opens the terms screen and flips the checkbox state, so the box ends up in the opposite
        // state from before the tap.
        startActivity(new Intent(RegisterActivity.this, TermsAndConditionsActivity.class));
        termsCheckBox.setChecked(!termsCheckBox.isChecked());
      }
    }, startIndexOfLink, endIndexOfLink,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    termsCheckBox.setText(spanString);
    // Without LinkMovementMethod the ClickableSpan would not receive taps on the checkbox text.
    termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow finishes without calling setResult, so the caller receives the default
    // RESULT_CANCELED.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  private void showTermsError() {
    new AlertDialog.Builder(RegisterActivity.this,
        R.style.AlertDialogTheme_HomeDialogs)
        .setTitle(R.string.error_tag)
        .setMessage(R.string.accept_terms_and_conditions)
        .setPositiveButton(android.R.string.ok, null)
        .create().show();
  }

  /**
   * Builds a fresh dialog each time, so re-showing after a validation failure means passing the
   * previous values back in; an empty string for a value leaves the field blank, and an empty
   * string for an error shows no error.
   */
  private void showEmailDialog(
      String startEmail, String emailError,
      String startPassword, String passwordError,
      String startConfirmPassword, String confirmPasswordError) {

    @SuppressLint("InflateParams")
    View layout = getLayoutInflater().inflate(R.layout.popup_register_email, null);

    //Set email
    emailField = (EditText) layout.findViewById(R.id.email);
    if (!startEmail.isEmpty()) {
      emailField.setText(startEmail);
    }
    if (!emailError.isEmpty()) {
      // Focus moves to each field that has an error, so if several errors were passed the last one
      // would hold focus; validateAndRegister passes at most one.
      emailField.requestFocus();
      emailField.setError(emailError);
    }

    //set password
    passwordField = (EditText) layout.findViewById(R.id.password);
    if (!startPassword.isEmpty()) {
      passwordField.setText(startPassword);
    }
    if (!passwordError.isEmpty()) {
      passwordField.requestFocus();
      passwordField.setError(passwordError);
    }

    //Confirm pass
    confirmPasswordField =
        (EditText) layout.findViewById(R.id.confirm_password);
    if(!startConfirmPassword.isEmpty()) {
      confirmPasswordField.setText(startConfirmPassword);
    }
    if(!confirmPasswordError.isEmpty()) {
      confirmPasswordField.requestFocus();
      confirmPasswordField.setError(confirmPasswordError);
    }
    confirmPasswordField
        .setOnEditorActionListener(new EditText.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            // Treats either the custom R.id.register action or the standard Done action as
            // submitting the form; any other action returns false so default handling continues.
            if (id == R.id.register || id == EditorInfo.IME_ACTION_DONE) {
              final int delayMillis = 10;
              // The posted runnable runs after the dismiss below, because it is queued on the main
              // thread with a 10 ms delay. It reads the field values only at that time, and they
              // are still readable after dismissal.
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  validateAndRegister(
                      emailField.getText().toString(),
                      passwordField.getText().toString(),
                      confirmPasswordField.getText().toString());
                }
              }, delayMillis);
              dialog.dismiss();
              return true;
            }
            return false;
          }
        });

    // The positive button closes the dialog on click, so validateAndRegister shows a new dialog on
    // failure instead of reusing this one.
    dialog = new AlertDialog.Builder(RegisterActivity.this,
        R.style.AlertDialogTheme_HomeDialogs)
        .setView(layout)
        .setPositiveButton(R.string.register_tag, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            validateAndRegister(
                emailField.getText().toString(),
                passwordField.getText().toString(),
                confirmPasswordField.getText().toString());
          }
        })
        .create();
    dialog.show();
  }

  /**
   * Name and last name are always editable; image may be empty, in which case the dialog shows
   * immediately and profileBitmap stays null.
   */
  private void showFacebookDialog(String email, final String facebookId,
      String name, String lastName, final String image) {
    @SuppressLint("InflateParams")
    final View layout = getLayoutInflater().inflate(R.layout.popup_register_facebook, null);
    ((EditText) layout.findViewById(R.id.name)).setText(name);
    ((EditText) layout.findViewById(R.id.lastname)).setText(lastName);
    // A provided email is filled in and locked; an empty one leaves the field open for the user to
    // type.
    if (!TextUtils.isEmpty(email)) {
      ((EditText) layout.findViewById(R.id.email)).setText(email);
      layout.findViewById(R.id.email).setEnabled(false);
    }

    profileBitmap = null;
    final AlertDialog facebookDialog = new AlertDialog.Builder(RegisterActivity.this,
        R.style.AlertDialogTheme_HomeDialogs)
        .setView(layout)
        .setPositiveButton(R.string.continue_tag, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The password sent to the backend is derived from the facebook id
            String finalPass = AppUtils.passwordFromFacebookId(facebookId);
            // Passes isRegular false, so a failure in registerUser reopens this Facebook dialog
            // and a success may upload profileBitmap.
            registerUser(((EditText) layout.findViewById(R.id.email)).getText().toString(),
                finalPass,
                ((EditText) layout.findViewById(R.id.name)).getText().toString(),
                ((EditText) layout.findViewById(R.id.lastname)).getText().toString(),
                image, facebookId, false);
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Closing the dialog abandons the Facebook path: progress hides and the picture is
            // dropped.
            showProgress(false);
            profileBitmap = null;
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Back press or an outside touch takes the same abandon path as the negative button.
            showProgress(false);
            dialog.dismiss();
            profileBitmap = null;
          }
        })
        .create();

    if (!TextUtils.isEmpty(image)) {
      if (imageLoader == null) {
        imageLoader = d_2.b();
      }
      // The dialog is shown from the loader callbacks rather than right away, so it appears only
      // when loading ends. The two-argument a does nothing; b, the failure a and the Bitmap a each
      // show the dialog.
      imageLoader.a(image,
          ((CircularImageView) layout.findViewById(R.id.user_photo)),
          new c.g.a.b.o.a_2() {
            @Override
            public void a(String imageUri, View view) {
            }

            @Override
            public void b(String imageUri, View view) {
              facebookDialog.show();
            }

            @Override
            public void a(String imageUri, View view, b_2 failReason) {
              facebookDialog.show();
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
              // Only a non-null loaded image is kept, so a failed load leaves profileBitmap null
              // and no upload follows registration.
              if (loadedImage != null) {
                profileBitmap = loadedImage;
              }
              facebookDialog.show();
            }
          });
    } else {
      facebookDialog.show();
    }
  }

  private void validateAndRegister(String email, String pass, String confirmPass) {

    if (TextUtils.isEmpty(email)) {
      // Each message formats the string resource with the uppercased prompt label of the field
      // concerned.
      showEmailDialog(
          email,
          String.format(getString(R.string.error_field_required),
              getString(R.string.prompt_email).toUpperCase()),
          pass, "", confirmPass, "");
    } else if (!AppUtils.isValidEmail(email)) {
      showEmailDialog(
          email,
          String.format(getString(R.string.error_field_invalid),
              getString(R.string.prompt_email).toUpperCase()),
          pass, "", confirmPass, "");
    } else if (TextUtils.isEmpty(pass)) {
      showEmailDialog(email, "",
          pass,
          String.format(getString(R.string.error_field_required),
              getString(R.string.prompt_password).toUpperCase()),
          confirmPass, "");
    } else if (!AppUtils.isValidPassword(pass)){
      showEmailDialog(email, "",
          pass,
          String.format(getString(R.string.error_field_invalid),
              getString(R.string.prompt_password).toUpperCase()),
          confirmPass, "");
    } else if (TextUtils.isEmpty(confirmPass)) {
      showEmailDialog(email, "", pass, "",
          confirmPass,
          String.format(getString(R.string.error_field_required),
              getString(R.string.prompt_confirm_password).toUpperCase()));
    } else if (!TextUtils.equals(pass, confirmPass)) {
      // Passes the uppercased confirm-password label as both format arguments of the mismatch
      // message.
      showEmailDialog(email, "", pass, "",
          confirmPass,
          getString(R.string.error_password_mismatch,
              getString(R.string.prompt_confirm_password).toUpperCase(),
              getString(R.string.prompt_confirm_password).toUpperCase()));
    } else {
      // With no network the form is neither resent nor reopened.
      if (AppUtils.isNetworkAvailable(RegisterActivity.this)) {
        // The email doubles as the name, last name and image are empty, and facebookId is empty
        // because isRegular is true.
        registerUser(email, pass,email, "", "", "", true);
      }
    }
  }

  /**
   * isRegular picks which dialog reopens on failure and whether an upload can follow success.
   * name, lastName, image and facebookId are only read again when the dialog is reopened.
   */
  public void registerUser(String email, String pass, String name, String lastName,
      String image, final String facebookId, final boolean isRegular) {
    showProgress(true);
    //Json main object
    final JsonObject jsonBody = new JsonObject();

    //user object
    JsonObject userObject = new JsonObject();
    userObject.addProperty("email", email);
    userObject.addProperty("password", pass);
    // The password is stored locally before the request is sent, so it is saved even if
    // registration then fails.
    AppUtils.savePassword(this, pass);
    // Sends only the language code of the default locale, such as "en", without the country.
    userObject.addProperty("locale", Locale.getDefault().getLanguage());
    userObject.addProperty("name", name);
    userObject.addProperty("lastname", lastName);
    // Birthday is always sent empty; the birthday read from Facebook is only logged.
    userObject.addProperty("birthday", "");

    //Device object
    JsonObject deviceObject = new JsonObject();
    deviceObject.addProperty("os", "android");
    deviceObject.addProperty("token", AppUtils.getPushToken(this));
    deviceObject.addProperty("unique-identifier", AppUtils.getDeviceId(this));

    userObject.add("device", deviceObject);
    // The final body nests user data under "app-user", with the device object inside it.
    jsonBody.add("app-user", userObject);

    if (ZalrevelApplication.debug) {
      Log.d("Register_Mail", "url: https://api.example/api/v1/app-users");
    }

    // The callback receives an exception and a result; every path through it either returns early
    // after success or reaches the shared failure handling at its end.
    c.e.b.h.c(this)
        .a("https://api.example/api/v1/app-users")
        .a(jsonBody)
        .a().a()
        .b(new f<p<JsonObject>>() {
          @Override
          public void a(Exception e,
              p<JsonObject> result) {
            // Starts as the general error and is replaced only by a detail message from a 422
            // response.
            String errorMessage = getString(R.string.general_error_register);
            if (result == null) {
              if (e != null && ZalrevelApplication.debug) {
                e.printStackTrace();
              }
            } else {
              try {
                if (ZalrevelApplication.debug) {
                  Log.i("Register_Mail", "Code: " + result.b().a()
                      + " message: " + result.b().c());
                  if (result.d() != null) {
                    Log.i("Register_Mail", "Result: " + result.d().toString());
                  } else {
                    Log.w("Register_Mail", "Exception: " + result.a().getMessage());
                  }
                }

                // On 201 the body's data object becomes the saved User and the logged-in flag is
                // set before any upload, so a later upload failure does not undo the registration.
                if (result.b().a() == 201) {
                  User user = new Gson().fromJson(result.d().getAsJsonObject("data"), User.class);
                  if (ZalrevelApplication.debug) {
                    Log.d("Register_Mail", "onCompleted: User ID: " + user.id);
                    Log.d("Register_Mail", "onCompleted: User Name: : " + user.attributes.name);
                  }

                  AppUtils.saveUser(RegisterActivity.this, user);
                  AppUtils.setLoggedIn(RegisterActivity.this, true);

                  // An upload is tried only on the Facebook path, with a loaded picture, and when
                  // both external storage permissions are already granted; none are requested
                  // here.
                  if (!isRegular && profileBitmap != null &&
                      ContextCompat.checkSelfPermission(RegisterActivity.this,
                          android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                          == PackageManager.PERMISSION_GRANTED &&
                      ContextCompat.checkSelfPermission(RegisterActivity.this,
                          android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager
                          .PERMISSION_GRANTED) {
                    //Write the profile bitmap to a file
                    File imageTemp = AppUtils.saveImageToFile(RegisterActivity.this, profileBitmap, true);
                    if (imageTemp != null && imageTemp.exists()) {
                      uploadProfilePicture(imageTemp);
                      // Returning leaves progress visible; the upload callback ends the flow with
                      // the success dialog.
                      return;
                    }
                  }

                  showSuccessDialog();
                  return;
                } else if (result.b().a() == 422) {
                  // Only the detail of the first entry in the errors array is shown; an empty
                  // array or a missing key throws and keeps the general message.
                  JsonObject errorsObject = result.d().getAsJsonArray("errors")
                      .get(0).getAsJsonObject();
                  errorMessage = errorsObject.get("detail").getAsString();
                }
              } catch (Exception ex) {
                if (ZalrevelApplication.debug) {
                  ex.printStackTrace();
                }
              }
            }

            // Reached for a null result, codes other than 201, exceptions and 422. The form is
            // shown again, the starting dialog reopens with its inputs, and a toast explains why.
            showProgress(false);
            if (isRegular) {
              // Passes pass for the confirmation as well, since validation had already required
              // the two to match.
              showEmailDialog(email, "", pass, "", pass, "");
            } else {
              showFacebookDialog(email, facebookId, name, lastName, image);
            }
            // A 422 detail that is an empty string shows no toast.
            if (!errorMessage.isEmpty()) {
              Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
          }
        });
  }

  /**
   * Needs the user saved by registerUser, because the URL and the Authorization header both come
   * from that stored user.
   */
  public void uploadProfilePicture(final File imageTemp) {
    // %1$s takes the stored user's id, so the picture is attached to the account just created.
    String requestUrl = String.format("https://api.example/api/v1/app-users/%1$s/profile-picture",
        AppUtils.getUser(this).id);
    // The token is read before the request so the callback can put it on the user parsed from the
    // response, whatever that response holds.
    final String token = AppUtils.getUser(this).attributes.token;
    if (ZalrevelApplication.debug) {
      Log.d("update_photo", "url: " + requestUrl);
    }

    c.e.b.h.c(this)
        .a(requestUrl)
        .b("Authorization", token)
        .a("file", "image/jpeg", imageTemp)
        .a().a()
        .b(new f<p<JsonObject>>() {
          @Override
          public void a(Exception e,
              p<JsonObject> result) {
            if (result == null) {
              if (e != null && ZalrevelApplication.debug) {
                e.printStackTrace();
              }
            } else {
              try {
                if (ZalrevelApplication.debug) {
                  Log.i("update_photo", "Code: " + result.b().a()
                      + " message: " + result.b().c());
                  if (result.d() != null) {
                    Log.i("update_photo", "Result: " + result.d().toString());
                  } else {
                    Log.w("update_photo", "Exception: " + result.a().getMessage());
                  }
                }

                // On 200 the user from the response replaces the stored one, carrying the token
                // used for this request.
                if (result.b().a() == 200) {
                  User user = new Gson().fromJson(result.d().getAsJsonObject("data"), User.class);
                  user.attributes.token = token;
                  if (ZalrevelApplication.debug) {
                    Log.d("update_photo", "onCompleted: User ID: " + user.id);
                    Log.d("update_photo", "onCompleted: User Name: : " + user.attributes.name);
                  }

                  AppUtils.saveUser(RegisterActivity.this, user);

                } else if (result.b().a() == 401) {
                  // On 401 the flow stops in handleUnauthorized and the success dialog is not
                  // shown.
                  AppUtils.handleUnauthorized(RegisterActivity.this);
                  return;
                }
              } catch (Exception ex) {
                if (ZalrevelApplication.debug) {
                  ex.printStackTrace();
                }
              }
            }

            // Any other outcome, including a null result or a parse failure, still ends in the
            // success dialog, because the account already exists.
            showSuccessDialog();
          }
        });
  }

  private void showSuccessDialog() {
    // Sets the logged-in flag again, so the flag is set even on paths that reach here without it.
    AppUtils.setLoggedIn(RegisterActivity.this, true);
    // The dialog cannot be cancelled, so OK is the only way out and it always returns RESULT_OK
    // with the launching intent.
    new AlertDialog.Builder(RegisterActivity.this,
        R.style.AlertDialogTheme_HomeDialogs)
        .setTitle(R.string.register_success)
        .setMessage(R.string.register_success_text)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
          }
        })
        .setCancelable(false)
        .create()
        .show();
  }

  /**
   * Shows the progress UI and hides the register form, or the other way round.
   */
  private void showProgress(final boolean show) {
    // The two views always end up in opposite states, so the spinner and the form are never
    // visible together.
    findViewById(R.id.register_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    findViewById(R.id.register_view).setVisibility(show ? View.GONE : View.VISIBLE);
  }
}
