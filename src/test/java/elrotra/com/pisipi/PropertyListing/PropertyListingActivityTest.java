/*
 * Tests of the main listing activity: the quote it shows first, the location lookup that leads to
 * the locality's listings, the menu, and the login and search results it takes back. Location goes
 * through GeocodeAddressIntentService, whose geocoding the LocalityGeocoder shadow answers from
 * its static fields locality and fails. placeDeviceAt grants the location permission and sets a
 * last known GPS fix. The activity then starts the intent service, and runGeocoder runs the intent
 * it started on the test thread. The menu test holds one activity throughout, so the login's agent
 * and the saved search criteria carry over from one tap to the next.
 */
package elrotra.com.pisipi.PropertyListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.ExpandableListView;
import android.widget.TextView;

import elrotra.com.pisipi.GlobalDataSingleton;
import elrotra.com.pisipi.Login_Signup.LoginActivity;
import elrotra.com.pisipi.MainMenu.AboutSivioiActivity;
import elrotra.com.pisipi.MainMenu.ContactUsActivity;
import elrotra.com.pisipi.MainMenu.IAmAnAgentActivity;
import elrotra.com.pisipi.MainMenu.PrivacyPolicyActivity;
import elrotra.com.pisipi.MainMenu.TermsOfUseActivity;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.Models.Property;
import elrotra.com.pisipi.Profile.ProfileActivity;
import elrotra.com.pisipi.PropertyListing.SearchProperty.QuickSearchActivity;
import elrotra.com.pisipi.PropertyListing.SearchProperty.SearchPropertyActivity;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;
import elrotra.com.pisipi.SoapEncodingSingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Installs LocalityGeocoder as a shadow for every test in the class, so geocoding answers come
 * from its static fields.
 */
@Config(shadows = LocalityGeocoder.class)
public class PropertyListingActivityTest extends ServiceTestBase {

    /**
     * Static fields outlive a test, so they are cleared after each one; otherwise a failure set in
     * one test would carry into the next.
     */
    @After
    public void resetGeocoder() {
        LocalityGeocoder.locality = null;
        LocalityGeocoder.fails = false;
    }

    private static void placeDeviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled as well as given a last known fix, so both the provider check
        // and the location read find it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static void runGeocoder(Intent request) {
        // Calls onHandleIntent directly on the test thread, so the service has replied to the
        // receiver in the request before this returns.
        Robolectric.buildIntentService(GeocodeAddressIntentService.class, request).create().get().onHandleIntent(request);
    }

    @Test
    public void showsAQuoteThenTheLocalityListings() {
        placeDeviceAt(3.13, 101.68);
        final PropertyListingActivity activity = Robolectric.buildActivity(PropertyListingActivity.class).setup().get();
        // The quote view may not exist yet at first, so the check for it comes before its text is
        // read.
        waitFor(() -> activity.findViewById(R.id.wisdom_text) != null && ((TextView) activity.findViewById(R.id.wisdom_text)).getText().length() > 0);
        String quote = ((TextView) activity.findViewById(R.id.wisdom_text)).getText().toString();
        // The shown quote must be one of the rows of the service's quotes table; passing it as the
        // message prints it if none match.
        assertTrue(quote, service.table("quotes").stream().anyMatch(row -> row.get("quote").equals(quote)));

        // After startup the activity has started the geocoding service, and this is its request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeocodeAddressIntentService.class.getName(), request.getComponent().getClassName());
        LocalityGeocoder.locality = "Kuala Lumpur";
        runGeocoder(request);
        waitFor(() -> activity.findViewById(R.id.expandable_property_listview) != null
                && ((ExpandableListView) activity.findViewById(R.id.expandable_property_listview)).getCount() > 0);
        // Prints the screen text to the test output for reading; no assertion uses it.
        System.out.println(screenText(activity.findViewById(android.R.id.content)));
        ExpandableListView list = activity.findViewById(R.id.expandable_property_listview);
        // The Kuala Lumpur houses for sale, the default type and status
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("HOUSES for SALE", ((TextView) activity.findViewById(R.id.textview_header_property_type_status)).getText().toString());
    }

    @Test
    public void aQuoteThatFailsShowsTheDefaultOneOrNothingOnceTheScreenIsLeft() {
        // With a null entry for GetWisdomQuotes, the quote shown is the default_wisdom_qoute
        // string resource.
        answers.put("GetWisdomQuotes", null);
        placeDeviceAt(0, 0);
        final PropertyListingActivity activity = Robolectric.buildActivity(PropertyListingActivity.class).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.wisdom_text)).getText().length() > 0);
        assertEquals(activity.getString(R.string.default_wisdom_qoute), ((TextView) activity.findViewById(R.id.wisdom_text)).getText().toString());

        // The quote of a screen left before its request runs
        CountDownLatch hold = holdServiceCalls();
        Robolectric.buildActivity(PropertyListingActivity.class).setup().pause().stop().destroy();
        hold.countDown();
        final boolean[] answered = new boolean[1];
        // A later call that succeeds shows the service kept answering after the quote for the
        // destroyed screen came back.
        SoapEncodingSingleton.getSharedInstance(activity).getTenure(new SoapEncodingSingleton.SoapCallback() {
            @Override
            public void onSuccess(JSONObject jObj) {
                answered[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> answered[0]);
    }

    @Test
    public void aFailedGeocodingKeepsTheQuote() {
        placeDeviceAt(0, 0);
        PropertyListingActivity activity = Robolectric.buildActivity(PropertyListingActivity.class).setup().get();
        // Set after setup, so startup is as usual and only the geocoding run below fails.
        LocalityGeocoder.fails = true;
        runGeocoder(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The quote view stays and the list view never appears, so a failed lookup leaves the
        // screen as it was.
        assertNotNull(activity.findViewById(R.id.wisdom_text));
        assertEquals(null, activity.findViewById(R.id.expandable_property_listview));
    }

    @Test
    public void theGeocoderReportsTheLocalityOrItsFailure() {
        final int[] code = new int[1];
        final String[] text = new String[1];
        Intent request = new Intent();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        request.putExtra("location-data-extra", location);
        // A ResultReceiver with no Handler calls onReceiveResult on the sending thread, so code
        // and text are set as soon as runGeocoder returns.
        request.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                text[0] = resultData.getString("location-result-datakey");
            }
        });
        LocalityGeocoder.locality = "Petaling";
        runGeocoder(request);
        // A found locality gives result code 4 with the locality as text; no locality, or a
        // failing lookup, gives code 3 with a message.
        assertEquals(4, code[0]);
        assertEquals("Petaling", text[0]);
        LocalityGeocoder.locality = null;
        runGeocoder(request);
        assertEquals(3, code[0]);
        assertEquals("No address found", text[0]);
        LocalityGeocoder.fails = true;
        runGeocoder(request);
        assertEquals(3, code[0]);
        assertEquals("Location service not available", text[0]);
    }

    @Test
    public void eachMenuItemOpensItsScreenAndLoginAndSearchComeBack() {
        PropertyListingActivity activity = Robolectric.buildActivity(PropertyListingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // items and screens pair up by index: before login, my listing, profile and login all open
        // LoginActivity.
        int[] items = {R.id.menu_search, R.id.menu_quick_search, R.id.menu_my_listing, R.id.menu_profile, R.id.menu_login,
                R.id.menu_about, R.id.menu_contact_us, R.id.menu_i_am_an_agent, R.id.menu_privacy_policy, R.id.menu_terms_of_use};
        Class<?>[] screens = {SearchPropertyActivity.class, QuickSearchActivity.class, LoginActivity.class, LoginActivity.class,
                LoginActivity.class, AboutSivioiActivity.class, ContactUsActivity.class, IAmAnAgentActivity.class,
                PrivacyPolicyActivity.class, TermsOfUseActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadow.clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // A login comes back with the agent, whom the profile and my listing then get
        assertTrue(shadow.clickMenuItem(R.id.menu_login));
        Intent loginRequest = shadow.getNextStartedActivity();
        Agent agent = new Agent();
        agent.id = "REN 10001";
        // The login hands back the agent in the "currentAgent" extra, and the activity keeps it
        // for later taps.
        shadow.receiveResult(loginRequest, Activity.RESULT_OK, new Intent().putExtra("currentAgent", agent));
        assertTrue(shadow.clickMenuItem(R.id.menu_profile));
        Intent profile = shadow.getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets the agent as a serializable extra, so its id survives the trip.
        assertEquals("REN 10001", ((Agent) profile.getSerializableExtra("currentAgent")).id);
        assertTrue(shadow.clickMenuItem(R.id.menu_my_listing));
        Intent myListing = shadow.getNextStartedActivity();
        assertTrue(myListing.getBooleanExtra("isMyListing", false));
        assertTrue(shadow.clickMenuItem(R.id.menu_about));
        assertTrue(shadow.getNextStartedActivity().getBooleanExtra("isLoggedIn", false));

        // A search saves its criteria and hands back its results, which replace the list; the next
        // search starts from those criteria
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("propertyStatus", "RENT").putString("selectedPropertyType", "APARTMENTS")
                .putString("selectedStateName", "KUALA LUMPUR").commit();
        Property found = new Property();
        found.location = "KEPONG BARU";
        found.propertyType = "APARTMENTS";
        found.buildUp = "950";
        // The search result carries no data; the activity reads the one listing in this list.
        GlobalDataSingleton.mProperties = new ArrayList<>(Arrays.asList(found));
        assertTrue(shadow.clickMenuItem(R.id.menu_search));
        Intent search = shadow.getNextStartedActivity();
        assertEquals("RENT", search.getStringExtra("searchPropertyStatus"));
        assertEquals("KUALA LUMPUR", search.getStringExtra("searchSelectedStateName"));
        shadow.receiveResult(search, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("APARTMENTS to RENT", ((TextView) activity.findViewById(R.id.textview_header_property_type_status)).getText().toString());
        String screen = screenText(activity.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("KEPONG BARU"));

        // After logout the profile item leads to LoginActivity again.
        assertTrue(shadow.clickMenuItem(R.id.menu_logout));
        assertTrue(shadow.clickMenuItem(R.id.menu_profile));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
