package elrotra.com.pisipi.Login_Signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public class LoginActivityTest extends ServiceTestBase {

    private LoginActivity login(String id, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.textview_login_id)).setText(id);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }

    @Test
    public void emptyFieldsShowBothErrors() {
        LoginActivity activity = login("", "");
        activity.findViewById(R.id.button2).performClick();
        assertEquals("Please enter your ID", ((EditText) activity.findViewById(R.id.textview_login_id)).getError().toString());
        assertEquals("Please fill in your password", ((EditText) activity.findViewById(R.id.password)).getError().toString());
    }

    @Test
    public void loginFetchesProfileAndSubscriptionAndRemembersTheAgent() {
        final LoginActivity activity = login("REN 10001", "password1");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        activity.findViewById(R.id.button2).performClick();
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Agent agent = (Agent) shadow.getResultIntent().getSerializableExtra("currentAgent");
        assertEquals("AMIR HAKIM", agent.NRICName);
        assertEquals("amir@example.com", agent.email);
        assertEquals("E1001", agent.agency);
        assertTrue(agent.isSubscribed);
        assertEquals("REN 10001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("loginID", null));

        // The password is not kept
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("loginPassword"));

        final LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("REN 10001", ((EditText) next.findViewById(R.id.textview_login_id)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.checkBox)).isChecked());
        ((EditText) next.findViewById(R.id.password)).setText("password1");
        next.findViewById(R.id.button2).performClick();
        waitFor(next::isFinishing);
        assertEquals("REN 10001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("loginID", null));
    }

    @Test
    public void anInactiveAccountAndAWrongPasswordAreRefused() {
        login("REN 10003", "password3").findViewById(R.id.button2).performClick();
        waitFor(() -> latestDialogTextOrEmpty().contains("either not activated or not registered"));
        final LoginActivity activity = login("REN 10002", "password9");
        activity.findViewById(R.id.button2).performClick();
        waitFor(() -> latestDialogTextOrEmpty().contains("Invalid ID or password"));
        assertFalse(activity.isFinishing());
    }
}
