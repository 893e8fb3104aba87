/*
 * Lets a logged-in agent send a free-text message to support. The agent comes from the launching
 * intent's "currentAgent" extra, read in onCreate. The action-bar item inflated in
 * onCreateOptionsMenu is relabelled "Send" and enabled only when that agent exists. Tapping it
 * checks the message, shows a blocking progress dialog, and hands the agent's name, email, a fixed
 * subject and the text to SoapEncodingSingleton.contactUsPisipi, whose callback dismisses the
 * dialog and then either confirms and closes the screen or shows an error alert.
 */
package elrotra.com.pisipi.MainMenu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity {

    /**
     * Null when the caller passes no agent, which disables sending.
     */
    Agent currentAgent;
    EditText messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // hide keyboard if Activity is tapped
        MyLibrary.hideKeyboardIfTapped(findViewById(R.id.activity_contact_us), this);

        // A missing extra leaves this null rather than failing.
        currentAgent = (Agent) getIntent().getSerializableExtra("currentAgent");
        messageText = (EditText) findViewById(R.id.editText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done_bar_button, menu);
        // The menu resource is shared, so its first item is renamed for this screen.
        menu.getItem(0).setTitle("Send");
        // Disabled without an agent, so the null check in onOptionsItemSelected is a second guard
        // rather than the usual path.
        menu.getItem(0).setEnabled(currentAgent != null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.doneMenuButton) {

            // Any non-empty text passes, including whitespace only; an empty message shows a toast
            // and sends nothing.
            if (messageText.length() < 1) {
                Toast.makeText(getApplicationContext(), "Please fill in all details.", Toast.LENGTH_LONG).show();
                return false;
            }

            // With no agent there is no name or email to send, so the user is told to log in and
            // OK closes the screen.
            if (currentAgent == null) {
                AlertDialog alertDialog = new AlertDialog.Builder(ContactUsActivity.this).create();
                alertDialog.setTitle("Hey there");
                alertDialog.setMessage("Please login to use this feature, we are sorry for the inconvenience caused.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                return;
                            }
                        });
                alertDialog.show();
                return false;
            }

            // The last two arguments make it indeterminate and non-cancelable, so each callback
            // must dismiss it or it blocks the screen.
            final ProgressDialog loadingProgressDialog = ProgressDialog.show(ContactUsActivity.this, "Sending...", "Please wait...", false, false);
            // The result comes back through the SoapCallback, and both of its branches dismiss the
            // progress dialog before showing anything else.
            SoapEncodingSingleton.getSharedInstance(this).contactUsPisipi(currentAgent.NRICName,
                    currentAgent.email,
                    "PISIPI Android Support",
                    messageText.getText().toString(),
                    new SoapEncodingSingleton.SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            loadingProgressDialog.dismiss();

                            AlertDialog alertDialog = new AlertDialog.Builder(ContactUsActivity.this).create();
                            alertDialog.setTitle("Message Successfully Sent");
                            // The activity finishes only when OK is pressed, so the confirmation
                            // stays until the user dismisses it.
                            alertDialog.setMessage("Thank you for writing to us. \n\nYour message has been sent successfully.\n\nWe will do our best to get you a reply within the next 48 hours.\n\nYours sincerely.\n\nJordan Smith");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            return;
                                        }
                                    });
                            alertDialog.show();
                        }

                        @Override
                        public void onError() {
                            loadingProgressDialog.dismiss();
                            // On error the activity stays open with the typed message intact, so
                            // the user can tap Send again.
                            MyLibrary.showSimpleAlert(ContactUsActivity.this, "Error", "Failed To send Message", null);
                        }
                    });
            // Returning true marks the item as handled here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param email
     * @return boolean true for valid false for invalid
     */
    public static final boolean isValidEmail(CharSequence email) {
        if (email == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }
}
