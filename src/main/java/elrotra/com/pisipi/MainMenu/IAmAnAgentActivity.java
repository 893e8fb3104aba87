/*
 * Displays an informational text in which two link phrases taken from resources become tappable
 * spans. The first span parses its own text as a URI and opens it with whichever app handles
 * ACTION_VIEW; the second is placed the same way. The activity implements the advertisement
 * fragment's interaction listener with an empty callback.
 */
package elrotra.com.pisipi.MainMenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class IAmAnAgentActivity extends AppCompatActivity implements AdvertisementFragment.OnFragmentInteractionListener {

    TextView agentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iam_an_agent);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        agentText = (TextView) this.findViewById(R.id.textView);

        // Declared final so the anonymous span can read it; each string is both the visible link
        // text and what the spans search for, and the first is also the address it opens.
        final String [] links = {getString(R.string.link_facebook_i_am_agent), getString(R.string.link_iamagent_click_here)};

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The visible link text itself is parsed, so that resource must hold a complete
                // address.
                Uri site = Uri.parse(links[0]);
                Intent intent = new Intent(Intent.ACTION_VIEW, site);
                startActivity(intent);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
            }
        };

        SpannableString spannableString = new SpannableString(getString(R.string.i_am_an_agent));
        String fulltext = getString(R.string.i_am_an_agent);
        // Each span covers the first occurrence of its link text, with the end at start plus
        // length; for example, a link "x.com" in "Visit x.com now" gives 6 to 11. The resource
        // text must contain both link strings for these ranges to be valid.
        int fb_start = fulltext.indexOf(links[0]);
        int fb_end = fb_start + links[0].length();
        int exc_start = fulltext.indexOf(links[1]);
        int exc_end = exc_start + links[1].length();
        spannableString.setSpan(clickableSpan1, fb_start, fb_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, exc_start, exc_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agentText.setText(spannableString);
        // Needed for the clickable spans to receive taps.
        agentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onFragmentInteraction(String uri) {
        //you can leave it empty
    }
}
