package elrotra.com.pisipi.Login_Signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgotPasswordActivityTest extends ServiceTestBase {

    private ForgotPasswordActivity submit(ForgotPasswordActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.email_text)).setText(email);
        activity.findViewById(R.id.button_continue).performClick();
        return activity;
    }

    @Test
    public void aKnownEmailGetsTheResetMail() {
        final ForgotPasswordActivity activity = submit(Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get(), "meiling@example.com");
        waitFor(() -> activity.findViewById(R.id.button_continue).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.password_reset_successful), ((TextView) activity.findViewById(R.id.textview)).getText().toString());
        assertEquals(1, service.outbox().size());
        assertTrue(service.outbox().get(0), service.outbox().get(0).startsWith("To: meiling@example.com\nSubject: Your new password"));
    }

    @Test
    public void emptyInvalidAndUnknownEmailsAreRefused() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.email_text);
        submit(activity, "");
        assertEquals("Please enter your Email", email.getError().toString());
        submit(activity, "not-an-email");
        assertEquals("Please enter a valid email", email.getError().toString());
        submit(activity, "nobody@example.com");
        waitFor(() -> latestDialogTextOrEmpty().startsWith("Opps"));
        assertTrue(latestDialogText().contains("This email does not exist"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_continue).getVisibility());
        assertTrue(service.outbox().isEmpty());
    }
}
