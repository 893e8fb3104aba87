package elrotra.com.pisipi.MainMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import elrotra.com.pisipi.Login_Signup.CreateAccountActivity;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** About, Contact us, I am an agent, Privacy policy and Terms of use, with the ad banner. */
public class MainMenuScreensTest extends ServiceTestBase {

    private static ClickableSpan span(TextView text, String part) {
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(part);
        ClickableSpan[] spans = spanned.getSpans(start, start + part.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        return spans[0];
    }

    @Test
    public void aboutShowsBulletsAndRegistersOnlyWhenLoggedOut() {
        AboutSivioiActivity loggedOut = Robolectric.buildActivity(AboutSivioiActivity.class).setup().get();
        Spanned about = (Spanned) ((TextView) loggedOut.findViewById(R.id.textview_about_sivioi)).getText();
        assertEquals(15, about.getSpans(0, about.length(), BulletSpan.class).length);
        assertTrue(about.toString().startsWith(loggedOut.getString(R.string.about_pisipi_beginning)));
        loggedOut.findViewById(R.id.button_register).performClick();
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        AboutSivioiActivity loggedIn = Robolectric.buildActivity(AboutSivioiActivity.class,
                new Intent().putExtra("isLoggedIn", true)).setup().get();
        assertEquals(View.INVISIBLE, loggedIn.findViewById(R.id.button_register).getVisibility());
    }

    @Test
    public void contactUsSendsTheMessageAsTheLoggedInAgent() {
        Agent agent = new Agent();
        agent.NRICName = "AMIR HAKIM";
        agent.email = "amir@example.com";
        final ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class,
                new Intent().putExtra("currentAgent", agent)).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("Please add my new listing photos.");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.doneMenuButton));
        waitFor(() -> latestDialogTextOrEmpty().startsWith("Message Successfully Sent"));
        String mail = service.outbox().get(0);
        assertTrue(mail, mail.startsWith("To: support@example.com\nSubject: PISIPI Android Support\n\nFrom: AMIR HAKIM <amir@example.com>"));
        assertTrue(mail.contains("Please add my new listing photos."));
    }

    @Test
    public void contactUsRefusesAnEmptyMessageAndALoggedOutSender() {
        ContactUsActivity withAgent = Robolectric.buildActivity(ContactUsActivity.class,
                new Intent().putExtra("currentAgent", new Agent())).setup().get();
        shadowOf(withAgent).clickMenuItem(R.id.doneMenuButton);
        assertEquals("Please fill in all details.", ShadowToast.getTextOfLatestToast());

        ContactUsActivity loggedOut = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ((EditText) loggedOut.findViewById(R.id.editText)).setText("Hello");
        loggedOut.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.doneMenuButton));
        assertTrue(latestDialogText().contains("Please login to use this feature"));
        clickDialogButton(android.content.DialogInterface.BUTTON_NEUTRAL);
        assertTrue(loggedOut.isFinishing());
        assertTrue(service.outbox().isEmpty());
    }

    /** The agent screen, telling which link its banner handed it. */
    public static class RecordingAgentScreen extends IAmAnAgentActivity {
        String bannerLink;

        @Override
        public void onFragmentInteraction(String uri) {
            bannerLink = uri;
        }
    }

    @Test
    public void iAmAnAgentLinksItsTextAndItsBannerHandsItsLinkOn() {
        final RecordingAgentScreen activity = Robolectric.buildActivity(RecordingAgentScreen.class).setup().get();
        TextView text = activity.findViewById(R.id.textView);
        span(text, activity.getString(R.string.link_iamagent_click_here));
        span(text, activity.getString(R.string.link_facebook_i_am_agent)).onClick(text);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.link_facebook_i_am_agent), opened.getDataString());
        final ImageView banner = activity.findViewById(R.id.fragment_advertisement);
        waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        assertEquals("https://ads.example.com/new-homes", activity.bannerLink);
    }

    @Test
    public void privacyPolicyMailsFromItsAddressAndShowsTheBanner() {
        final PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.textview);
        span(text, activity.getString(R.string.email)).onClick(text);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(activity.isFinishing());
        final ImageView banner = activity.findViewById(R.id.fragment_advertisement);
        waitFor(() -> banner.getDrawable() != null);
    }

    @Test
    public void termsOfUseOpensThePdfViewOnItsAsset() throws Exception {
        TermsOfUseActivity activity = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.findViewById(R.id.pdfview_terms) instanceof PDFView);
        assertFalse(activity.isFinishing());
        byte[] pdf = new byte[5];
        activity.getAssets().open("TermOfUse.pdf").read(pdf);
        assertEquals("%PDF-", new String(pdf, "US-ASCII"));
    }
}
