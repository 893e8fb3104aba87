/*
 * Shows the signed-in agent's profile from an Agent passed in the launching intent and keeps the
 * fields read-only until Edit is tapped. onCreate parks each field's KeyListener in its view tag.
 * disableEditText and enableEditText then remove and restore those listeners and flip isEditable,
 * which also gates the district and photo pickers. Tapping Edit also fetches the district list
 * that the district dialog reads. On Done, the profile update runs first; its success callback
 * chains a picture upload when pictureDidChange, then a password change when one was typed, and
 * only the last successful step returns the updated Agent with RESULT_OK.
 */
package elrotra.com.pisipi.Profile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import elrotra.com.pisipi.Fragments.RecyclerViewSelectionFragment;
import elrotra.com.pisipi.Login_Signup.CreateAccountActivity;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.Models.District;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /* Camera Related Variables */
    private static final int TAKE_PHOTO_REQ = 0;
    private static final int GALLERY_REQ = 1;

    EditText emailText;
    EditText mobileText;
    EditText districtText;
    EditText agencyIDText;
    EditText passwordText;
    EditText confirmPasswordText;
    ImageView arrowDownImage;
    ImageView profilePictureImage;
    TextView nameTextView;
    TextView idTextView;
    Button editBtn;
    /**
     * Last district committed through the selection dialog; districtText is reset to it when the
     * dialog is cancelled or dismissed.
     */
    String preferredDistrict = "";
    /**
     * True only between enableEditText and disableEditText; the district and picture click
     * listeners return early while it is false.
     */
    Boolean isEditable = false;
    /**
     * Assigned in onCreateOptionsMenu; the Edit click handler calls setVisible on it, so it relies
     * on the menu having been created first.
     */
    MenuItem doneMenuButton;
    Agent currentAgent;
    /**
     * Filled by getDistricts; it starts empty, so the district dialog lists nothing until that
     * fetch has succeeded.
     */
    ArrayList<District> districts = new ArrayList<District>();
    /**
     * Set in onActivityResult once a new bitmap is shown; it decides whether Done uploads the
     * picture.
     */
    Boolean pictureDidChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View rootView = findViewById(R.id.activity_profile);
        MyLibrary.hideKeyboardIfTapped(rootView, ProfileActivity.this);

        emailText = (EditText) findViewById(R.id.email_profile_text);
        mobileText = (EditText) findViewById(R.id.mobile_profile_text);
        districtText = (EditText) findViewById(R.id.district_profile_text);
        agencyIDText = (EditText) findViewById(R.id.agencyid_profile_text);
        passwordText = (EditText) findViewById(R.id.password_profile_text);
        confirmPasswordText = (EditText) findViewById(R.id.confirm_password_profile_text);
        arrowDownImage = (ImageView) findViewById(R.id.imageview_arrow);
        profilePictureImage = (ImageView) findViewById(R.id.imageView);
        profilePictureImage.setImageResource(R.drawable.tap_to_upload_photo);

        nameTextView = (TextView) findViewById(R.id.agent_name_text);
        idTextView = (TextView) findViewById(R.id.agent_id_text);

        // Each field's original KeyListener is kept in its tag before disableEditText nulls it, so
        // enableEditText can put it back; this has to run before the first disableEditText call
        // below.
        emailText.setTag(emailText.getKeyListener());
        mobileText.setTag(mobileText.getKeyListener());
        agencyIDText.setTag(agencyIDText.getKeyListener());
        passwordText.setTag(passwordText.getKeyListener());
        confirmPasswordText.setTag(confirmPasswordText.getKeyListener());

        Intent intent = getIntent();
        // The launching intent must carry a serializable Agent under "currentAgent"; every field
        // set below reads from it.
        currentAgent = (Agent) intent.getSerializableExtra("currentAgent");

        nameTextView.setText(currentAgent.NRICName);
        idTextView.setText(currentAgent.id);
        // The literal string "null" is treated like a missing value, so such fields stay empty
        // instead of showing that word.
        if (currentAgent.agency != null && !currentAgent.agency.equals("null")) {
            agencyIDText.setText(currentAgent.agency);
        }
        if (currentAgent.email != null && !currentAgent.email.equals("null")) {
            emailText.setText(currentAgent.email);
        }
        if (currentAgent.mobile != null && !currentAgent.mobile.equals("null")) {
            mobileText.setText(currentAgent.mobile);
        }
        if (currentAgent.agency != null && !currentAgent.agency.equals("null")) {
            agencyIDText.setText(currentAgent.agency);
        }
        preferredDistrict = currentAgent.district;
        districtText.setText(preferredDistrict);
        if (currentAgent.imageURL != null && !currentAgent.imageURL.equals("null")) {
            // Invalidating the cached entry and skipping both memory and network caches forces a
            // fresh download, so a picture replaced on the server is not shown from a stale copy.
            Picasso.with(ProfileActivity.this).invalidate(currentAgent.imageURL);
            Picasso.with(ProfileActivity.this).
                    load(currentAgent.imageURL).
                    memoryPolicy(MemoryPolicy.NO_CACHE).
                    networkPolicy(NetworkPolicy.NO_CACHE).
                    into(profilePictureImage);
        }
        disableEditText();

        mobileText.addTextChangedListener(new TextWatcher() {
            // Holds the text length from just before each edit, so afterTextChanged can tell
            // typing from deleting.
            int len = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String val = mobileText.getText().toString();
                len = val.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = mobileText.getText().toString();
                // Adds a dash only when the text has just grown to three characters; typing 9, 1,
                // 2 gives "912-", while backspacing from "912-" to "912" shrinks the length and
                // adds nothing. The setText call re-enters this watcher with len 3 and length 4,
                // so it does not loop.
                if (val.length() == 3 && len < val.length())
                {
                    mobileText.setText(val + "-");
                    // Moves the cursor to the end after setText, so further digits are typed after
                    // the dash.
                    mobileText.setSelection(mobileText.getText().length());
                }
            }
        });

        editBtn = (Button) findViewById(R.id.edit_button);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The fetch is asynchronous, so the districts list is filled later and can still
                // be empty if the picker is opened right away.
                getDistricts();

                enableEditText();
                mobileText.requestFocus();
                // With Edit hidden and Done shown, edit mode is left only through Done, which
                // finishes on success, or by navigating away.
                v.setVisibility(View.INVISIBLE);
                doneMenuButton.setVisible(true);
            }
        });


        // Shared by the district field and its arrow, so tapping either opens the same dialog.
        View.OnClickListener districtListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditable) {
                    return;
                }
                // Names are listed in the same order as districts.
                ArrayList<String> districtArray = new ArrayList<String>();

                for (int i = 0; i < districts.size(); i++) {
                    districtArray.add(districts.get(i).name);
                }

                MyLibrary.showSelectDialog(ProfileActivity.this, "Select District", districtArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button commits whatever a list tap has already written into
                        // districtText.
                        preferredDistrict = districtText.getText().toString();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The other button and any dismissal put back the last committed district,
                        // undoing a previewed choice.
                        districtText.setText(preferredDistrict);
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        districtText.setText(preferredDistrict);
                    }
                }, new RecyclerViewSelectionFragment.OnListFragmentInteractionListener() {
                    @Override
                    public void onListFragmentInteraction(String item) {
                        // A list tap only previews the choice in districtText until the confirm
                        // button commits it.
                        districtText.setText(item);
                    }
                });
            }
        };

        districtText.setOnClickListener(districtListener);
        arrowDownImage.setOnClickListener(districtListener);

        profilePictureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditable) {
                    return;
                }
                // The chosen option is identified by its label, so these strings must stay
                // identical to the ones compared below.
                final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };

                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Add Photo!");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {

                            // When camera permission is missing, only the permission request is
                            // made and no capture starts; the user has to pick Take Photo again
                            // after granting it.
                            if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA}, GALLERY_REQ);
                            } else {
                                // Without EXTRA_OUTPUT the camera app returns only a small
                                // thumbnail in the "data" extra, which onActivityResult reads.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, TAKE_PHOTO_REQ);
                            }

                        }
                        else if (options[item].equals("Choose from Gallery"))
                        {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, GALLERY_REQ);

                        }
                        else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done_bar_button, menu);
        // The Done button is taken to be the first item of done_bar_button and stays hidden until
        // Edit is tapped.
        doneMenuButton = menu.getItem(0);
        doneMenuButton.setVisible(false);
        // Repeating this is harmless, because the tags already hold the original listeners and it
        // only nulls them and clears isEditable.
        disableEditText();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {


        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.doneMenuButton)  {
            mobileText.setError(null);
            districtText.setError(null);
            passwordText.setError(null);
            confirmPasswordText.setError(null);

            // Strips everything but digits, so "912-3456" is sent as "9123456" and the inserted
            // dash never reaches the server.
            final String mobile = mobileText.getText().toString().replaceAll("[^0-9]", "");
            final String district = districtText.getText().toString();
            final String agencyId = agencyIDText.getText().toString();
            final String password = passwordText.getText().toString();
            String confirmPassword = confirmPasswordText.getText().toString();

            // Checks run in order; the first failure marks its field, focuses it and returns true,
            // so the activity stays open for correction.
            if (TextUtils.isEmpty(mobile)) {
                mobileText.setError("Please fill in your Mobile Number");
                mobileText.requestFocus();
                return true;
            }
            if (TextUtils.isEmpty(district)) {
                districtText.setError("Please enter your preferred District");
                districtText.requestFocus();
                return true;
            }
            if (TextUtils.isEmpty(agencyId)) {
                agencyIDText.setError("Please enter your Agency ID");
                agencyIDText.requestFocus();
                return true;
            } else {
                // The agency is written into currentAgent before any request is sent, so the local
                // copy changes even if the update later fails.
                currentAgent.agency = agencyId;
            }

            // The password is optional: left blank, it keeps the current one; only a typed
            // password is checked for format and against the confirmation.
            if (!TextUtils.isEmpty(password)) {
                if (!CreateAccountActivity.isValidPassword(password)){
                    passwordText.setError("Password must be 8 to 16 character and alphanumeric!");
                    passwordText.requestFocus();
                    return true;
                }else if(!password.equals(confirmPassword) ){
                    passwordText.setError("Please make sure your password is matched.");
                    passwordText.requestFocus();
                    return true;
                }
            }

            // The dialog is not cancelable, so every success and error path below dismisses it.
            final ProgressDialog loadingProgressDialog = ProgressDialog.show(this, "Retrieving Data...",
                    "Please wait...",false,false);

            // This first call sends mobile, district and agency only; the picture and the password
            // follow as separate calls, each made only after the previous one succeeds.
            SoapEncodingSingleton.getSharedInstance(ProfileActivity.this).updateProfile(mobile,district,agencyId, currentAgent.id, new SoapEncodingSingleton.SoapCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    // The mobile number is stored digits-only, matching what was sent.
                    currentAgent.mobile = mobile;
                    currentAgent.district = district;
                    if (pictureDidChange) { // We have to make an additional call to update the profile picture
                        // The drawable must be a BitmapDrawable because drawableToByteArray casts
                        // it; images set with setImageBitmap in onActivityResult are.
                        Drawable profileDrawable = profilePictureImage.getDrawable();
                        // The JPEG bytes are Base64 text, and Base64.DEFAULT wraps the output into
                        // lines.
                        String byteString = Base64.encodeToString(ProfileActivity.drawableToByteArray(profileDrawable),Base64.DEFAULT);

                        // The upload names the file after the agent id, so an id of A123 gives
                        // "A123.jpg".
                        SoapEncodingSingleton.getSharedInstance(ProfileActivity.this).updateProfilePicture(
                                byteString,
                                currentAgent.id + ".jpg",
                                currentAgent.id, new SoapEncodingSingleton.SoapCallback() {
                            @Override
                            public void onSuccess(JSONObject object) {

                                // Dropping Picasso's cached entry for imageURL makes the next load
                                // fetch the newly uploaded picture.
                                Picasso.with(ProfileActivity.this).invalidate(currentAgent.imageURL);

                                if (!TextUtils.isEmpty(password)) { // Now a further call to update the password
                                    // The password is sent as the lowercase hex form of
                                    // CreateAccountActivity.getHash, never as typed.
                                    SoapEncodingSingleton.getSharedInstance(ProfileActivity.this).updatePasswordOnProfile(
                                            (CreateAccountActivity.bin2hex(CreateAccountActivity.getHash(password))).toLowerCase()
                                            ,currentAgent.id, new SoapEncodingSingleton.SoapCallback() {
                                        @Override
                                        public void onSuccess(JSONObject object) {
                                            loadingProgressDialog.dismiss();
                                            Snackbar.make(findViewById(R.id.doneMenuButton), "Profile updated.", Snackbar.LENGTH_SHORT)
                                                    .show();

                                            Intent intent = new Intent();
                                            intent.putExtra("currentAgent", currentAgent);
                                            // The picture is returned as JPEG bytes so the caller
                                            // can show it without downloading it again.
                                            intent.putExtra("profilePicture", ProfileActivity.drawableToByteArray(profilePictureImage.getDrawable()));
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }

                                        @Override
                                        public void onError() {
                                            // An error only closes the progress dialog; the
                                            // activity stays in edit mode with its entries, and
                                            // the earlier successful updates remain in effect.
                                            loadingProgressDialog.dismiss();
                                        }
                                    });
                                } else {
                                    loadingProgressDialog.dismiss();
                                    Snackbar.make(findViewById(R.id.doneMenuButton), "Profile updated.", Snackbar.LENGTH_SHORT)
                                            .show();

                                    Intent intent = new Intent();
                                    intent.putExtra("currentAgent", currentAgent);
                                    intent.putExtra("profilePicture", ProfileActivity.drawableToByteArray(profilePictureImage.getDrawable()));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                // In the no-password branch this runs after finish(); in the other
                                // branch it runs as soon as the password request has been sent.
                                Picasso.with(ProfileActivity.this).invalidate(currentAgent.imageURL);
                            }

                            @Override
                            public void onError() {
                                // Picture upload failed: the profile fields are already saved, the
                                // password step is skipped, and Done can be pressed again.
                                loadingProgressDialog.dismiss();
                            }
                        });

                    } else if (!TextUtils.isEmpty(password)) { // We have to make an additional call to update the password
                        SoapEncodingSingleton.getSharedInstance(ProfileActivity.this).updatePasswordOnProfile(
                                (CreateAccountActivity.bin2hex(CreateAccountActivity.getHash(password))).toLowerCase()
                                ,currentAgent.id, new SoapEncodingSingleton.SoapCallback() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                loadingProgressDialog.dismiss();
                                Snackbar.make(findViewById(R.id.doneMenuButton), "Profile updated.", Snackbar.LENGTH_SHORT)
                                        .show();

                                // No "profilePicture" extra is added on this path, so the caller
                                // has to cope with its absence.
                                Intent intent = new Intent();
                                intent.putExtra("currentAgent", currentAgent);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onError() {
                                loadingProgressDialog.dismiss();
                            }
                        });
                    } else {
                        // Nothing else needs sending, so the result is returned straight after the
                        // profile update.
                        loadingProgressDialog.dismiss();
                        Snackbar.make(findViewById(R.id.doneMenuButton), "Profile updated.", Snackbar.LENGTH_SHORT)
                                .show();

                        Intent intent = new Intent();
                        intent.putExtra("currentAgent", currentAgent);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onError() {
                    // The first request failed, so no later step runs; only the local agency value
                    // was changed.
                    loadingProgressDialog.dismiss();
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Locks the fields by removing focus-on-touch and key input. Email is locked here but
     * enableEditText never unlocks it, so it stays read-only throughout.
     */
    private void disableEditText(){
        emailText.setFocusableInTouchMode(false);
        mobileText.setFocusableInTouchMode(false);
        agencyIDText.setFocusableInTouchMode(false);
        passwordText.setFocusableInTouchMode(false);
        confirmPasswordText.setFocusableInTouchMode(false);

        isEditable = false;

        emailText.setKeyListener(null);
        mobileText.setKeyListener(null);
        agencyIDText.setKeyListener(null);
        passwordText.setKeyListener(null);
        confirmPasswordText.setKeyListener(null);

    }

    /**
     * Unlocks the editable fields by restoring the KeyListeners stored in their tags in onCreate.
     */
    private void enableEditText() {
        mobileText.setFocusableInTouchMode(true);
        agencyIDText.setFocusableInTouchMode(true);
        passwordText.setFocusableInTouchMode(true);
        confirmPasswordText.setFocusableInTouchMode(true);

        mobileText.setKeyListener((KeyListener)mobileText.getTag());
        agencyIDText.setKeyListener((KeyListener)agencyIDText.getTag());
        passwordText.setKeyListener((KeyListener)passwordText.getTag());
        confirmPasswordText.setKeyListener((KeyListener)confirmPasswordText.getTag());

        isEditable = true;
    }


    /**
     * Loads every district asynchronously. Success replaces the list with a new one before
     * parsing, so a JSONException leaves only the entries parsed so far. An error leaves the
     * previous list untouched.
     */
    public void getDistricts() {


        SoapEncodingSingleton.getSharedInstance(this).getAllDistricts(new SoapEncodingSingleton.SoapCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                districts = new ArrayList<District>();
                try {
                    // Expects a "result" array whose elements are each parsed by the District
                    // constructor.
                    JSONArray result = object.getJSONArray("result");
                    for (int i = 0; i < result.length() ; i++) {

                        District currentDistrict = new District(result.getJSONObject(i));
                        districts.add(currentDistrict);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO_REQ:
                if (resultCode == RESULT_OK) {
                    // The camera thumbnail is scaled to 150 by 150 without filtering and without
                    // keeping its aspect ratio, so a 160 by 120 thumbnail is stretched into a
                    // square.
                    Bundle bundle = data.getExtras();
                    Bitmap bmp = (Bitmap) bundle.get("data");
                    profilePictureImage.setImageBitmap(Bitmap.createScaledBitmap(bmp, 150, 150, false));
                    pictureDidChange = true;
                }
                break;
            case GALLERY_REQ:
                if (resultCode == RESULT_OK) {
                    // The full-size image is loaded from the content resolver before being scaled
                    // down to 150 by 150.
                    Uri selectedImage = data.getData();
                    Bitmap bm = null;
                    try {
                        bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        profilePictureImage.setImageBitmap(Bitmap.createScaledBitmap(bm, 150, 150, false));
                        pictureDidChange = true;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Opps...");
                        alertDialog.setMessage("We failed to load your picture, please try again.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Encodes the drawable's bitmap as JPEG at quality 100, which drops any transparency; other
     * drawable types fail the cast with ClassCastException.
     */
    public static byte[] drawableToByteArray(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bitmapData = stream.toByteArray();
        return bitmapData;
    }
}
