/*
 * Logs an agent in against the server and hands the resulting agent back to the screen that
 * started this one. onCreate links the shared link word in two texts to the forgot-password and
 * sign-up screens, and fills in the ID when it was remembered. The login button then runs four
 * chained server calls, each started only from the previous one's success: the registration check,
 * the password check with an encoded password, the profile fetch and the subscription lookup. The
 * remember-me choice is written after the profile is parsed. The activity then finishes with
 * RESULT_OK and the Agent as an extra.
 */
package elrotra.com.pisipi.Login_Signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private TextView forgotPasswordText;
    private TextView signUpText;
    private EditText idText;
    private EditText passwordText;
    /**
     * Holds the remembered login under loginID. In this class loginPassword is only read or
     * removed, never written.
     */
    private SharedPreferences pref;
    /**
     * Name of the private preferences file that stores the remembered login.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    private CheckBox rememberMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MyLibrary.hideKeyboardIfTapped(findViewById(R.id.activity_login), this);

        forgotPasswordText = (TextView) findViewById(R.id.textview_forgot_password);
        signUpText = (TextView) findViewById(R.id.textview_sign_up);
        idText = (EditText) findViewById(R.id.textview_login_id);
        passwordText = (EditText) findViewById(R.id.password);
        rememberMe = (CheckBox) findViewById(R.id.checkBox);

        pref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // The same link word is searched for in both strings, and each span covers its first
        // occurrence there.
        final String hereLink = getString(R.string.here_link);
        SpannableString spannableStringForgotPass = new SpannableString(getString(R.string.login_forgotpassword));
        SpannableString spannableStringSignUp = new SpannableString(getString(R.string.login_signup));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Goto forgot password
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
                startActivity(intent);
            }
        };

        // For example, a link word of length 4 found at index 30 gives a span from 30 to 34.
        int forgotPassStart = getString(R.string.login_forgotpassword).indexOf(hereLink);
        int forgotPassEnd = forgotPassStart + hereLink.length();

        int signUpStart = getString(R.string.login_signup).indexOf(hereLink);
        int signUpEnd = signUpStart + hereLink.length();

        spannableStringForgotPass.setSpan(clickableSpan, forgotPassStart, forgotPassEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringSignUp.setSpan(clickableSpan1, signUpStart, signUpEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        forgotPasswordText.setText(spannableStringForgotPass);
        signUpText.setText(spannableStringSignUp);

        // Without LinkMovementMethod, taps on the spans would not reach their onClick handlers.
        forgotPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
        signUpText.setMovementMethod(LinkMovementMethod.getInstance());

        // A stored ID means remember-me was on at the last login. The password field gets
        // loginPassword, or "" when that key is absent, which is the case after any remembered
        // login because that path removes it.
        if (pref.contains("loginID")){
            idText.setText(pref.getString("loginID", ""));
            passwordText.setText(pref.getString("loginPassword", ""));
            rememberMe.setChecked(true);
        }

        Button loginBtn = (Button) findViewById(R.id.button2);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from the previous attempt are cleared so that only the current validation
                // shows.
                idText.setError(null);
                passwordText.setError(null);

                // Store values at the time of the login attempt.
                final String id = idText.getText().toString();
                final String password = passwordText.getText().toString();

                boolean cancel = false;
                View focusView = null;

                // Both fields are checked before returning, so both errors can show at once. Focus
                // goes to the last failing field, which is the password when both are empty.
                if (TextUtils.isEmpty(id)) {
                    idText.setError("Please enter your ID");
                    focusView = idText;
                    cancel = true;
                }
                if (TextUtils.isEmpty(password)){
                    passwordText.setError("Please fill in your password");
                    focusView = passwordText;
                    cancel = true;
                }

                if (cancel){
                    focusView.requestFocus();
                }else{
                    // The dialog cannot be cancelled, so the user waits for the whole chain; every
                    // branch that ends the chain dismisses it.
                    final ProgressDialog loadingProgressDialog = ProgressDialog.show(LoginActivity.this, "Logging in...", "Please wait...", false, false);

                    // Check if user is registered
                    SoapEncodingSingleton.getSharedInstance(LoginActivity.this).checkRegistered(id, new SoapEncodingSingleton.SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // Only the first key of the result is looked at. For example, {"true":
                            // ...} continues, while an empty object leaves index as "" and falls
                            // through to the not-registered alert.
                            Iterator<String> iter = result.keys();
                            String index = "";
                            if (iter.hasNext()) {
                                index = iter.next();
                            }
                            // A registered ID moves on to checkLogin, which receives the password
                            // through CreateAccountActivity.getHash and bin2hex rather than as
                            // typed.
                            if (index.equals("true")){
                                // Check if account is activated
                                // Check if password matches
                                SoapEncodingSingleton.getSharedInstance(LoginActivity.this).checkLogin(id, CreateAccountActivity.bin2hex(CreateAccountActivity.getHash(password)), new SoapEncodingSingleton.SoapCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        // As with the registration check, success means the result
                                        // has a "true" key.
                                        if (result.has("true")){
                                            // Login confirmed, fetch profile info
                                            SoapEncodingSingleton.getSharedInstance(LoginActivity.this).getUserProfileInfo(id, new SoapEncodingSingleton.SoapCallback() {
                                                @Override
                                                public void onSuccess(JSONObject result) {
                                                    // Dismissed before parsing, so the subscription
                                                    // lookup below runs with no progress dialog showing.
                                                    loadingProgressDialog.dismiss();
                                                    final Agent currentAgent = new Agent();
                                                    currentAgent.id = id;

                                                    try {
                                                        // Only the first element of "result" is read; a
                                                        // missing key, a missing field or an empty array
                                                        // throws JSONException.
                                                        JSONArray resultArray = result.getJSONArray("result");
                                                        JSONObject innerJsonObject = resultArray.getJSONObject(0);

                                                        currentAgent.NRICName = innerJsonObject.getString("NRICName");
                                                        currentAgent.email = innerJsonObject.getString("UserEmail");
                                                        currentAgent.mobile = innerJsonObject.getString("UserMobile");
                                                        currentAgent.district = innerJsonObject.getString("UserDistrictID");
                                                        currentAgent.imageURL = innerJsonObject.getString("UserPicture");
                                                        currentAgent.agency = innerJsonObject.getString("AgencyID");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        // A parse failure is routed to this callback's
                                                        // onError, which dismisses again and shows the
                                                        // invalid ID alert. The return stops the agent from
                                                        // being saved or returned.
                                                        onError();
                                                        return;
                                                    }

                                                    // Preferences are written only after the profile
                                                    // loads, so a failed login never changes the stored
                                                    // ID.
                                                    SharedPreferences.Editor editor = pref.edit();
                                                    boolean chkState = rememberMe.isChecked();
                                                    if (chkState){
                                                        editor.putString("loginID", id);
                                                        // Only the ID is remembered: a password is not kept in plain text
                                                        editor.remove("loginPassword");
                                                    }else{
                                                        // When unchecked, any remembered ID and password are
                                                        // dropped.
                                                        if (pref.contains("loginID")){
                                                            editor.remove("loginID");
                                                        }
                                                        if (pref.contains("loginPassword")){
                                                            editor.remove("loginPassword");
                                                        }
                                                    }
                                                    // apply writes in the background, so the finish
                                                    // below does not wait for the disk.
                                                    editor.apply();


                                                    // Check if they're subscribed
                                                    SoapEncodingSingleton.getSharedInstance(LoginActivity.this).getSubscribeID(id, new SoapEncodingSingleton.SoapCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject result) {
                                                            // The agent counts as subscribed only when the
                                                            // result has a "1" key.
                                                            currentAgent.isSubscribed = result.has("1");

                                                            // Start new intent
                                                            Intent intent = new Intent();
                                                            // The Agent goes back to the caller through
                                                            // setResult, and finish returns control to that
                                                            // caller.
                                                            intent.putExtra("currentAgent", currentAgent);
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        }

                                                        // A failed lookup still completes the login;
                                                        // isSubscribed is simply not set here.
                                                        @Override
                                                        public void onError() {
                                                            // Start new intent
                                                            Intent intent = new Intent();
                                                            intent.putExtra("currentAgent", currentAgent);
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    });


                                                }

                                                @Override
                                                public void onError() {
                                                    // A failed profile fetch, or a profile that cannot
                                                    // be parsed, shows the same message as a wrong
                                                    // password.
                                                    loadingProgressDialog.dismiss();
                                                    AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
                                                    dialog.setTitle("Opps...");
                                                    dialog.setMessage("Invalid ID or password, Please try Again.");
                                                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            });
                                                    dialog.show();
                                                }
                                            });

                                        } else {
                                            // A result without a "true" key is treated as a wrong
                                            // password.
                                            loadingProgressDialog.dismiss();
                                            // Wrong password
                                            AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
                                            dialog.setTitle("Opps...");
                                            dialog.setMessage("Invalid ID or password, Please try Again.");
                                            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });
                                            dialog.show();
                                        }

                                    }

                                    @Override
                                    public void onError() {
                                        // A failed checkLogin call, as opposed to a rejected
                                        // password, gets a generic retry-later message.
                                        loadingProgressDialog.dismiss();
                                        // Error
                                        AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
                                        dialog.setTitle("Error");
                                        dialog.setMessage("Failed to login, please try again later.");
                                        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                        dialog.show();
                                    }
                                });

                            } else {
                                // Any first key other than "true", including none at all, gives
                                // the not-activated or not-registered alert.
                                loadingProgressDialog.dismiss();
                                // Not activated or not registered
                                AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
                                dialog.setTitle("Opps...");
                                dialog.setMessage("Your account is either not activated or not registered.");
                                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                dialog.show();
                            }
                        }

                        @Override
                        public void onError() {
                            loadingProgressDialog.dismiss();
                            // A failed registration check uses the shared alert helper and passes
                            // no button handler.
                            MyLibrary.showSimpleAlert(LoginActivity.this, "Error", "Failed to login, please try again later.", null);
                        }
                    });

                }
            }
        });



    }
}
