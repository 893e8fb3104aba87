package elrotra.com.pisipi.Login_Signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.PropertyListing.PropertyListingActivity;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/** Create account, then the plan screen with the FREE plan. */
public class SignUpTest extends ServiceTestBase {

    private static final int[] FIELDS = {R.id.name_text, R.id.id_text, R.id.agency_id_text, R.id.email_text,
            R.id.mobile_no_text, R.id.district_text, R.id.password_text, R.id.reconfirm_password_text};

    private static CreateAccountActivity fill(CreateAccountActivity activity, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
        return activity;
    }

    private static String submitError(CreateAccountActivity activity, int field) {
        activity.findViewById(R.id.button_submit).performClick();
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void createAccountPicksADistrictAndGoesToThePlanScreen() {
        final CreateAccountActivity activity = fill(Robolectric.buildActivity(CreateAccountActivity.class).setup().get(),
                "Nurul Ain", "REN 20001", "E1003", "nurul@example.com", "0123456789");
        waitFor(() -> !activity.districts.isEmpty());
        activity.findViewById(R.id.district_text).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        listRow((RecyclerView) picker.findViewById(R.id.recyclerview_find_agentlocation), 3).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("PETALING", ((EditText) activity.findViewById(R.id.district_text)).getText().toString());

        fill(activity, "Nurul Ain", "REN 20001", "E1003", "nurul@example.com", "0123456789", "PETALING", "secret123", "secret123");
        activity.findViewById(R.id.button_submit).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatedAccountActivity.class.getName(), next.getComponent().getClassName());
        Agent agent = (Agent) next.getSerializableExtra("newAgent");
        assertEquals("NURUL AIN", agent.name);
        assertEquals("0123456789", agent.mobile);
        assertEquals(CreateAccountActivity.bin2hex(CreateAccountActivity.getHash("secret123")), next.getStringExtra("password"));
    }

    @Test
    public void createAccountRefusesBadFieldsRegisteredAndUnlicensedIDs() {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        assertEquals("Please enter your name", submitError(activity, R.id.name_text));
        fill(activity, "A", "REN");
        assertEquals("Please enter a valid ID", submitError(activity, R.id.id_text));
        fill(activity, "A", "REN 1", "E1", "a@b");
        assertEquals("Please enter a valid email", submitError(activity, R.id.email_text));
        fill(activity, "A", "REN 1", "E1", "a@example.com", "012", "KLANG", "onlyletters", "onlyletters");
        assertEquals("Password must be 8 to 16 characters and alphanumeric!", submitError(activity, R.id.password_text));
        fill(activity, "A", "REN 1", "E1", "a@example.com", "012", "KLANG", "secret123", "secret124");
        assertEquals("Please make sure your password is matched.", submitError(activity, R.id.password_text));

        fill(activity, "AMIR HAKIM", "REN 10001", "E1001", "new@example.com", "012", "KLANG", "secret123", "secret123");
        assertNull(submitError(activity, R.id.password_text));
        waitFor(() -> latestDialogTextOrEmpty().contains("has been registered"));
        fill(activity, "SOMEONE", "REN 99999", "E1001", "new@example.com", "012", "KLANG", "secret123", "secret123");
        assertNull(submitError(activity, R.id.password_text));
        waitFor(() -> latestDialogTextOrEmpty().contains("is not in our database"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A district list that fails to load is told
        answers.put("MobileGetAllDistrictJSON", null);
        Robolectric.buildActivity(CreateAccountActivity.class).setup();
        waitFor(() -> latestDialogTextOrEmpty().contains("Failed to load the districts"));
    }

    static CreatedAccountActivity planScreen(String plan, String id, String email) {
        Agent agent = new Agent();
        agent.name = "NURUL AIN";
        agent.id = id;
        agent.email = email;
        agent.mobile = "0123456789";
        agent.district = "PETALING";
        agent.agency = "E1003";
        Intent intent = new Intent().putExtra("newAgent", agent).putExtra("password", CreateAccountActivity.bin2hex(CreateAccountActivity.getHash("secret123")));
        CreatedAccountActivity activity = Robolectric.buildActivity(CreatedAccountActivity.class, intent).setup().get();
        activity.findViewById(R.id.textview_select_plan).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        listRow((RecyclerView) picker.findViewById(R.id.recyclerview_find_agentlocation), plan.equals("FREE") ? 0 : 1).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(plan, ((TextView) activity.findViewById(R.id.textview_select_plan)).getText().toString());
        activity.findViewById(R.id.button_submit).performClick();
        return activity;
    }

    @Test
    public void theFreePlanRegistersAndMailsTheActivationLink() throws Exception {
        final CreatedAccountActivity activity = planScreen("FREE", "REN 20001", "nurul@example.com");
        waitFor(() -> latestDialogTextOrEmpty().startsWith("Registration Success"));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(PropertyListingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Map<String, String> account = service.table("accounts").get(3);
        assertEquals("REN 20001", account.get("UserID"));
        assertEquals("0", account.get("subscribed"));
        assertEquals("0", account.get("activated"));
        String mail = service.outbox().get(0);
        assertTrue(mail, mail.startsWith("To: nurul@example.com"));
        String link = mail.substring(mail.indexOf("http://")).trim();
        try (InputStream in = new URL(link).openStream()) {
            assertEquals("Your account is activated.", new Scanner(in).nextLine());
        }
        assertEquals("1", account.get("activated"));
    }

    @Test
    public void subscriptionShowsTheFeeAndAnUnpaidPaymentRegistersNothing() {
        CreatedAccountActivity plan = planScreen("SUBSCRIPTION", "REN 20002", "david@example.com");
        Intent next = shadowOf(plan).getNextStartedActivity();
        assertEquals(PaymentGatewayActivity.class.getName(), next.getComponent().getClassName());
        final PaymentGatewayActivity activity = Robolectric.buildActivity(PaymentGatewayActivity.class, next).setup().get();
        final TextView reference = activity.findViewById(R.id.textview_payment_reference);
        final TextView info = activity.findViewById(R.id.textview_payment_info);
        waitFor(() -> reference.getText().length() > 0 && info.getText().length() > 0);
        assertEquals("Agent subscription, 12 months\nFee: RM 120.00", info.getText().toString());
        assertTrue(reference.getText().toString().startsWith("Reference: REF"));

        activity.findViewById(R.id.button_pay).performClick();
        assertEquals("Please enter your first name", ((EditText) activity.findViewById(R.id.edittext_first_name)).getError().toString());
        ((EditText) activity.findViewById(R.id.edittext_first_name)).setText("David");
        activity.findViewById(R.id.button_pay).performClick();
        assertEquals("Please enter your last name", ((EditText) activity.findViewById(R.id.edittext_last_name)).getError().toString());
        ((EditText) activity.findViewById(R.id.edittext_last_name)).setText("Lim");
        activity.findViewById(R.id.button_pay).performClick();
        waitFor(() -> latestDialogTextOrEmpty().startsWith("Payment not made"));
        assertEquals(3, service.table("accounts").size());
        assertTrue(service.outbox().isEmpty());
    }
}
