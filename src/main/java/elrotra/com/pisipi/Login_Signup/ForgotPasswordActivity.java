/*
 * Sends a password reset email to an address the user types in. The continue button checks the
 * address locally, then calls the server. On a positive answer it replaces the prompt with a
 * success message and hides the input, the button and the extra text, so no second request can be
 * sent from this screen. A negative answer or a failed call shows an alert and leaves the form
 * usable.
 */
package elrotra.com.pisipi.Login_Signup;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import elrotra.com.pisipi.MainMenu.ContactUsActivity;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    // Layout
    TextView textview, emailChangedText;
    TextInputLayout emailLayout;
    EditText emailText;
    Button continueBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MyLibrary.hideKeyboardIfTapped(findViewById(R.id.activity_forgot_password), this);

        // Initialize Layout
        textview = (TextView) findViewById(R.id.textview);
        emailChangedText = (TextView) findViewById(R.id.email_changed_text);
        emailLayout = (TextInputLayout) findViewById(R.id.layout_email_text);
        emailText = (EditText) findViewById(R.id.email_text);
        continueBtn = (Button) findViewById(R.id.button_continue);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error so that only the result of this attempt is shown.
                emailText.setError(null);
                final String email = emailText.getText().toString();
                // Empty input is caught before the format check, so the user gets the more
                // specific message.
                if (TextUtils.isEmpty(email)){
                    emailText.setError("Please enter your Email");
                    emailText.requestFocus();
                    return;
                }
                if (!ContactUsActivity.isValidEmail(email)) {
                    emailText.setError("Please enter a valid email");
                    emailText.requestFocus();
                    return;
                }

                // Attempt to reset password
                SoapEncodingSingleton.getSharedInstance(ForgotPasswordActivity.this).sendPasswordResetEmail(email, new SoapEncodingSingleton.SoapCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Success is signalled by the presence of a "true" key in the result, not
                        // by its value; any other shape is treated as an unknown address.
                        if (result.has("true")) {
                            // Email correct
                            textview.setText(getString(R.string.password_reset_successful));
                            // Hiding these views ends the flow here, leaving only the success text
                            // visible.
                            emailChangedText.setVisibility(View.GONE);
                            continueBtn.setVisibility(View.GONE);
                            emailLayout.setVisibility(View.GONE);
                        } else {
                            // Email does not exist
                            MyLibrary.showSimpleAlert(ForgotPasswordActivity.this, "Opps",
                                    "This email does not exist in our database, please re-enter a new email", null);
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed call keeps the form as it is, so the user can press continue
                        // again.
                        MyLibrary.showSimpleAlert(ForgotPasswordActivity.this, "Opps",
                                "An error occured, please try again", null);

                    }
                });
            }
        });
    }
}
