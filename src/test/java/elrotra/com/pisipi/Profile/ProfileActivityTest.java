/*
 * Robolectric tests of the agent profile screen, run against the shared test service's accounts
 * table. Each test opens ProfileActivity for one agent passed in the "currentAgent" extra and
 * switches it to edit mode. The tests then either save a full set of changes or try invalid input.
 * A successful save finishes the screen with RESULT_OK and returns the updated agent and picture
 * bytes. It also writes the new mobile, district, agency, hashed password and picture link to the
 * account row.
 */
package elrotra.com.pisipi.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import elrotra.com.pisipi.Login_Signup.CreateAccountActivity;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ProfileActivityTest extends ServiceTestBase {

    /**
     * Builds the screen through create, start and resume, so views and the toolbar menu are ready
     * when this returns. The agent's id must match account row 1 of the service, which the tests
     * read back.
     */
    private static ProfileActivity profileOfMeiLing() {
        Agent agent = new Agent();
        agent.id = "REN 10002";
        agent.NRICName = "MEI LING TAN";
        agent.email = "meiling@example.com";
        agent.mobile = "0139876543";
        agent.district = "PETALING";
        agent.agency = "E1002";
        // What the login reads from the profile of an agent with no picture
        agent.imageURL = "null";
        return Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("currentAgent", agent)).setup().get();
    }

    @Test
    public void editedDetailsPictureAndPasswordAreSavedInOrder() {
        final ProfileActivity activity = profileOfMeiLing();
        assertEquals("MEI LING TAN", ((TextView) activity.findViewById(R.id.agent_name_text)).getText().toString());
        assertEquals("meiling@example.com", ((EditText) activity.findViewById(R.id.email_profile_text)).getText().toString());
        ImageView picture = activity.findViewById(R.id.imageView);
        // An imageURL of "null" leaves the placeholder drawable in place instead of loading a
        // picture.
        assertEquals(R.drawable.tap_to_upload_photo, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // The done button stays hidden until the edit button is pressed.
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.doneMenuButton).isVisible());

        activity.findViewById(R.id.edit_button).performClick();
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.doneMenuButton).isVisible());
        // The district list arrives from the service asynchronously. The picker is opened only
        // after all 6 districts are in.
        waitFor(() -> activity.districts.size() == 6);
        activity.findViewById(R.id.district_profile_text).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 4 of the picker is KLANG, which the positive button then writes into the district
        // field.
        listRow((RecyclerView) picker.findViewById(R.id.recyclerview_find_agentlocation), 4).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("KLANG", ((EditText) activity.findViewById(R.id.district_profile_text)).getText().toString());
        ((EditText) activity.findViewById(R.id.mobile_profile_text)).setText("013-1112222");
        ((EditText) activity.findViewById(R.id.agencyid_profile_text)).setText("E2000");
        ((EditText) activity.findViewById(R.id.password_profile_text)).setText("newpass123");
        ((EditText) activity.findViewById(R.id.confirm_password_profile_text)).setText("newpass123");
        // A camera result carries a thumbnail Bitmap in the "data" extra. The screen is handed it
        // directly with request code 0.
        Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        activity.onActivityResult(0, Activity.RESULT_OK, camera);

        // clickMenuItem returns true only if the done item is present and visible.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.doneMenuButton));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Agent saved = (Agent) shadowOf(activity).getResultIntent().getSerializableExtra("currentAgent");
        // The typed "013-1112222" is saved without its dash as "0131112222", both in the returned
        // agent and in the service.
        assertEquals("0131112222", saved.mobile);
        assertNotNull(shadowOf(activity).getResultIntent().getByteArrayExtra("profilePicture"));
        Map<String, String> account = service.table("accounts").get(1);
        assertEquals("0131112222", account.get("UserMobile"));
        assertEquals("KLANG", account.get("UserDistrictID"));
        assertEquals("E2000", account.get("AgencyID"));
        // The stored password is the hex text of CreateAccountActivity's hash of the new password,
        // not the password itself.
        assertEquals(CreateAccountActivity.bin2hex(CreateAccountActivity.getHash("newpass123")), account.get("password"));
        // The picture link is named after the agent id, with its space encoded: "REN 10002"
        // becomes "REN%2010002.jpg".
        assertTrue(account.get("picture").endsWith("/pictures/REN%2010002.jpg"));
    }

    @Test
    public void badPasswordsAreRefusedAndNothingIsSaved() {
        ProfileActivity activity = profileOfMeiLing();
        activity.findViewById(R.id.edit_button).performClick();
        EditText password = activity.findViewById(R.id.password_profile_text);
        // "short1" has 6 characters, below the 8 to 16 required, so the error is set on the
        // password field.
        password.setText("short1");
        shadowOf(activity).clickMenuItem(R.id.doneMenuButton);
        assertEquals("Password must be 8 to 16 character and alphanumeric!", password.getError().toString());
        // A valid password whose confirmation differs also puts its error on the password field,
        // not on the confirmation.
        password.setText("newpass123");
        ((EditText) activity.findViewById(R.id.confirm_password_profile_text)).setText("newpass124");
        shadowOf(activity).clickMenuItem(R.id.doneMenuButton);
        assertEquals("Please make sure your password is matched.", password.getError().toString());
        ((EditText) activity.findViewById(R.id.mobile_profile_text)).setText("");
        shadowOf(activity).clickMenuItem(R.id.doneMenuButton);
        assertEquals("Please fill in your Mobile Number", ((EditText) activity.findViewById(R.id.mobile_profile_text)).getError().toString());
        // Every refused save keeps the screen open and leaves account row 1 with its original
        // mobile.
        assertFalse(activity.isFinishing());
        assertEquals("0139876543", service.table("accounts").get(1).get("UserMobile"));
    }
}
