package elrotra.com.pisipi.Login_Signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import elrotra.com.pisipi.PropertyListing.PropertyListingActivity;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import soapservice.ServiceStandIn;

/** The one place where the billing stand-in answers paid: this test's own service. */
public class PaidSubscriptionTest extends ServiceTestBase {

    @Override
    protected ServiceStandIn newService() throws IOException {
        return new ServiceStandIn(0, new File("stubs/service/data"), new File("target/outbox")) {
            @Override
            protected String paymentAnswer(Map<String, String> payment) {
                return "true";
            }
        };
    }

    @Test
    public void aPaidSubscriptionRegistersTheAgentAsASubscriber() {
        CreatedAccountActivity plan = SignUpTest.planScreen("SUBSCRIPTION", "REN 20002", "david@example.com");
        final PaymentGatewayActivity activity = Robolectric.buildActivity(PaymentGatewayActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.referenceID != null);
        ((EditText) activity.findViewById(R.id.edittext_first_name)).setText("David");
        ((EditText) activity.findViewById(R.id.edittext_last_name)).setText("Lim");
        activity.findViewById(R.id.button_pay).performClick();
        waitFor(() -> latestDialogTextOrEmpty().startsWith("Registration Success"));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(PropertyListingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Map<String, String> account = service.table("accounts").get(3);
        assertEquals("REN 20002", account.get("UserID"));
        assertEquals("1", account.get("subscribed"));
        assertTrue(service.outbox().get(0).contains("/activate?token="));
    }
}
