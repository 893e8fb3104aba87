/*
 * Shows the privacy policy text with the contact email address, taken from resources, made
 * tappable. Tapping it builds a send intent addressed to that email with a fixed subject and an
 * empty body, offers it through a chooser, then closes this screen. If no app can take the intent,
 * a snackbar says so and the screen stays open. The advertisement fragment listener is implemented
 * with an empty callback.
 */
package elrotra.com.pisipi.MainMenu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import elrotra.com.pisipi.Fragments.AdvertisementFragment;
import elrotra.com.pisipi.R;

public class PrivacyPolicyActivity extends AppCompatActivity implements AdvertisementFragment.OnFragmentInteractionListener {

    TextView textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textview = (TextView) findViewById(R.id.textview);

        // Final so the span can capture it; it also locates the span within the policy text.
        final String email = getString(R.string.email);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in
                // one.
                String[] recipient = {getString(R.string.email)};

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL  , recipient);
                intent.putExtra(Intent.EXTRA_SUBJECT, "SIVIOI - Privacy Policy");
                intent.putExtra(Intent.EXTRA_TEXT   , "");

                try {
                    // The chooser lets the user pick a mail app; finish runs only when
                    // startActivity returns without throwing.
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                    finish();
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(findViewById(R.id.main_layout_property_listing), "There is no email client installed", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };

        SpannableString spannableString = new SpannableString(getString(R.string.privacy_policy));
        // The span covers the first occurrence of the address; for a 16 character email found at
        // index 120, it runs from 120 to 136.
        int start = getString(R.string.privacy_policy).indexOf(email);
        int end = email.length() + start;
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textview.setText(spannableString);
        // Without this movement method the email span would not react to taps.
        textview.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onFragmentInteraction(String uri) {
        //you can leave it empty
    }
}
