/*
 * Collects sign-up details, checks them locally in a fixed order, then asks the server in two
 * steps before moving to the confirmation screen. onCreate wires the fields, a mobile-number dash
 * formatter, the submit handler and a district picker, and starts the district download that fills
 * the districts list the picker reads later. Submit runs registeredCheck first and calls checkUser
 * only if no existing account is reported. Only a positive checkUser starts
 * CreatedAccountActivity, passing an Agent and a SHA-256 hex digest of the password.
 */
package elrotra.com.pisipi.Login_Signup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import elrotra.com.pisipi.Fragments.RecyclerViewSelectionFragment;
import elrotra.com.pisipi.MainMenu.ContactUsActivity;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.Models.District;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends AppCompatActivity {

    EditText nameText, idText, agencyIDText, emailText, mobileText, districtText, passwordText, reconfirmPasswordText;
    ImageView arrowDownImage;
    Button submitButton;
    /**
     * Holds the district name last tapped in the picker list; it is copied into the district field
     * only by the first button listener passed to showSelectDialog.
     */
    String preferredDistrict = "";
    /**
     * Replaced wholesale by getDistricts when the download succeeds; until then the picker shows
     * an empty list.
     */
    ArrayList<District> districts = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MyLibrary.hideKeyboardIfTapped(findViewById(R.id.activity_create_account), this);

        nameText = (EditText) findViewById(R.id.name_text);
        idText = (EditText) findViewById(R.id.id_text);
        agencyIDText = (EditText) findViewById(R.id.agency_id_text);
        emailText = (EditText) findViewById(R.id.email_text);
        mobileText = (EditText) findViewById(R.id.mobile_no_text);
        districtText = (EditText) findViewById(R.id.district_text);
        passwordText = (EditText) findViewById(R.id.password_text);
        reconfirmPasswordText = (EditText) findViewById(R.id.reconfirm_password_text);
        arrowDownImage = (ImageView) findViewById(R.id.imageview_arrow);
        submitButton = (Button) findViewById(R.id.button_submit);
        mobileText.addTextChangedListener(new TextWatcher() {
            // Length of the field just before each edit, used to tell typing from deletion.
            int len = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String str = mobileText.getText().toString();
                len = str.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String str = mobileText.getText().toString();
                // Appends a dash only when the text has just grown to exactly three characters,
                // e.g. typing the third digit of "012" gives "012-". Deleting the dash from "012-"
                // leaves three characters, but len was 4, so no dash is re-added. The nested
                // setText fires this watcher again, but the length is then 4 and nothing changes.
                if (str.length() ==3 && len < str.length()) { // len check for backspace
                    mobileText.setText(str + "-");
                    mobileText.setSelection(mobileText.getText().length());
                }

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean skip = false;
                if (skip) {
                    Intent intent = new Intent(CreateAccountActivity.this, CreatedAccountActivity.class);
                    startActivity(intent);
                    return;
                }
                // Reset errors.
                nameText.setError(null);
                // Errors from the previous attempt are cleared on every field first, so only this
                // attempt's error shows.
                idText.setError(null);
                agencyIDText.setError(null);
                emailText.setError(null);
                mobileText.setError(null);
                districtText.setError(null);
                passwordText.setError(null);
                reconfirmPasswordText.setError(null);

                // The name is upper-cased here and goes to checkUser and the Agent in that form.
                String name = nameText.getText().toString().toUpperCase();
                String id = idText.getText().toString();
                final String agencyID = agencyIDText.getText().toString();
                final String email = emailText.getText().toString();
                // Non-digits are removed, including the dash the watcher adds, e.g. "012-3456789"
                // becomes "0123456789"; a field holding only dashes therefore counts as empty
                // below.
                final String mobile = mobileText.getText().toString().replaceAll("[^0-9]", "");
                final String district = districtText.getText().toString();
                final String password = passwordText.getText().toString();
                String reconfirmPassword = reconfirmPasswordText.getText().toString();
                //CHECKING
               if (TextUtils.isEmpty(name)) {
                    // These checks run in order and stop at the first failure, which gets an
                    // inline error and focus. The agency ID gets no local check.
                    nameText.setError("Please enter your name");
                    nameText.requestFocus();
                }else if (TextUtils.isEmpty(id)) {
                    idText.setError("Please enter your ID");
                    idText.requestFocus();
                } else if (id.length() < 4) {
                    idText.setError("Please enter a valid ID");
                    idText.requestFocus();
                } else if (!ContactUsActivity.isValidEmail(email)) {
                    emailText.setError("Please enter a valid email");
                    emailText.requestFocus();
                } else if (TextUtils.isEmpty(mobile)) {
                    mobileText.setError("Please enter your Mobile Number");
                    mobileText.requestFocus();
                } else if (TextUtils.isEmpty(district)) {
                    districtText.setError("Please enter your preferred District");
                    districtText.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                   passwordText.setError("Please enter your password");
                   passwordText.requestFocus();
               } else if (!isValidPassword(password)) {
                   passwordText.setError("Password must be 8 to 16 characters and alphanumeric!");
                   passwordText.requestFocus();
               } else if (TextUtils.isEmpty(reconfirmPassword)) {
                   reconfirmPasswordText.setError("Please re-type your password");
                   reconfirmPasswordText.requestFocus();
               } else if (!password.equals(reconfirmPassword)) {
                   // A mismatch is reported on the first password field, not on the retype field.
                   passwordText.setError("Please make sure your password is matched.");
                   passwordText.requestFocus();
               } else {
                    // The dialog is modal and not cancelable, so the user cannot resubmit while
                    // registeredCheck is pending. Both of its callbacks dismiss the dialog before
                    // doing anything else.
                    final ProgressDialog loadingProgressDialog = ProgressDialog.show(CreateAccountActivity.this, "Processing", "Please wait...",
                            false, false);
                   SoapEncodingSingleton.getSharedInstance(CreateAccountActivity.this).registeredCheck(id, email, new SoapEncodingSingleton.SoapCallback() {
                       @Override
                       public void onSuccess(JSONObject resultObj) {
                            loadingProgressDialog.dismiss();
                           // A "true" key in the reply means the account is already registered, so
                           // the flow stops here; only the key's presence is checked, not its
                           // value.
                           if (resultObj.has("true")) {
                               MyLibrary.showSimpleAlert(CreateAccountActivity.this, "Opps...", "We have detected that your account has been registered with us. Please try a different account", null);
                           } else {

                                // This second request runs after the progress dialog is already
                                // dismissed, so nothing blocks the screen while it is pending.
                                SoapEncodingSingleton.getSharedInstance(CreateAccountActivity.this).checkUser(id, name, agencyID, new SoapEncodingSingleton.SoapCallback() {

                                    @Override
                                    public void onSuccess(JSONObject resultObj) {
                                        // ID found in our database
                                        if (resultObj.has("true")) {
                                            Agent newAgent = new Agent();
                                            newAgent.name = name;
                                            newAgent.id = id;
                                            newAgent.email = email;
                                            newAgent.mobile = mobile;
                                            newAgent.district = district;
                                            newAgent.agency = agencyID;
                                            Intent intent = new Intent(CreateAccountActivity.this, CreatedAccountActivity.class);
                                            intent.putExtra("newAgent", newAgent);
                                            // The password leaves this screen only as the
                                            // 64-character lowercase hex form of its SHA-256
                                            // digest.
                                            intent.putExtra("password", bin2hex(getHash(password)).toLowerCase());
                                            startActivity(intent);
                                        } else {

                                            MyLibrary.showSimpleAlert(CreateAccountActivity.this, "Opps...", "We are unable to register your account due to one of the following reason:" +
                                                    "\nYour ID (REN/REA/PEA) is not in our database.", null);
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        MyLibrary.showSimpleAlert(CreateAccountActivity.this, "Opps...", "Failed to create account, please try again.", null);
                                    }
                                });
                           }

                       }

                       @Override
                       public void onError() {
                           loadingProgressDialog.dismiss();
                           MyLibrary.showSimpleAlert(CreateAccountActivity.this, "Opps...", "Failed to create account, please try again.", null);
                       }
                   });
                }
            }
        });


        getDistricts();
        View.OnClickListener districtClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<String> districtList = new ArrayList<>();
                for (int i = 0; i < districts.size(); i++) {
                    districtList.add(districts.get(i).name);
                }
                // The name list is rebuilt from districts on every tap, so it reflects whatever
                // getDistricts has loaded by then. Tapping a row only records the name in
                // preferredDistrict; the field changes only when the first button listener runs.
                MyLibrary.showSelectDialog(CreateAccountActivity.this, "Select District", districtList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        districtText.setText(preferredDistrict);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }, new RecyclerViewSelectionFragment.OnListFragmentInteractionListener() {
                    @Override
                    public void onListFragmentInteraction(String districtName) {
                        preferredDistrict = districtName;
                    }
                });
            }
        };
        districtText.setOnClickListener(districtClickListener);
        // The field and the arrow icon open the same picker.
        arrowDownImage.setOnClickListener(districtClickListener);
    }

    public void getDistricts() {
        SoapEncodingSingleton.getSharedInstance(this).getAllDistricts(new SoapEncodingSingleton.SoapCallback() {

            @Override
            public void onSuccess(JSONObject resultObj) {

                // A fresh list is built instead of clearing the old one. If parsing stops on a
                // JSONException, districts parsed before it are kept and the rest are dropped.
                districts = new ArrayList<>();

                try {

                    JSONArray districtArray = resultObj.getJSONArray("result");


                    for (int i = 0; i < districtArray.length(); i++) {
                        District district = new District(districtArray.getJSONObject(i));


                        districts.add(district);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError() {
                MyLibrary.showSimpleAlert(CreateAccountActivity.this, "Opps...", "Failed to load the districts, please try again.", null);
            }
        });
    }

    public static boolean isValidPassword(String target) {
        // Requires at least one ASCII letter, at least one digit, and 8 to 16 characters of any
        // kind. For example, "abc12345" passes, "abcdefgh" fails for lack of a digit, and a
        // 17-character string fails on length.
        String passwordRegex = "^(?=.*[a-zA-Z])(?=.*\\d).{8,16}$";
        Pattern pattern = Pattern.compile(passwordRegex);
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    public static String md5Hash(final String password) {
        try {

            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(password.getBytes());
            byte[] digested = digest.digest();

            // Writes two hex digits per byte, high nibble first, so 16 MD5 bytes give 32
            // characters, e.g. byte 0x3a becomes "3a". The method returns null only if MD5 is
            // unavailable.
            StringBuilder md5 = new StringBuilder(digested.length << 1);
            for (int i = 0; i < digested.length; i++) {
                md5.append(Character.forDigit((digested[i] & 0xf0) >> 4, 16));
                md5.append(Character.forDigit(digested[i] & 0x0f, 16));
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getHash(String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        // Hashes the password's bytes in the platform default charset and returns the 32-byte
        // SHA-256 digest.
        byte[] input = digest.digest(password.getBytes());
        return input;
    }

    public static String bin2hex(byte[] data) {
        // BigInteger with signum 1 reads the bytes as a non-negative number, and a width of twice
        // the byte count restores leading zeros, e.g. bytes {0x00, 0x0f} format with %04X to
        // "000F", then become "000f".
        return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data)).toLowerCase();
    }
}
