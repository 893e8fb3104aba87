/*
 * Robolectric tests for the main listing screen's expandable list: how its headers sort it, how a
 * row expands, and how the photo and agent actions behave. mainScreenWith fills
 * GlobalDataSingleton.mProperties from the test service's search answer, plus any extra rows. It
 * saves the status and type in the "MyPrefs" preferences, then taps the search menu item and hands
 * RESULT_OK back for that search, so the activity takes up the rows. laidOut gives the list a
 * fixed size so that it creates child views. column draws one cell of a group row through the
 * adapter so the test can read its text.
 */
package elrotra.com.pisipi.PropertyListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import elrotra.com.pisipi.GlobalDataSingleton;
import elrotra.com.pisipi.Models.Property;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The list of properties on the main screen: sorts, details, photos and the agent's contact. */
public class PropertyListTest extends ServiceTestBase {

    /** The main screen showing the service's search results for status and type. */
    PropertyListingActivity mainScreenWith(String status, String type, JSONObject... moreRows) throws Exception {
        // The service receives these two criteria and answers with a JSON array holding one object
        // per listing; each object becomes a Property in the order the service gave.
        Map<String, String> criteria = new HashMap<>();
        criteria.put("propertyStatus", status);
        criteria.put("propertyType", type);
        JSONArray rows = new JSONArray(service.answer("MobileSearchPropertyListJSON", criteria));
        ArrayList<Property> properties = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            properties.add(new Property(rows.getJSONObject(i)));
        }
        // Extra rows go after the service's rows, so a test finds them at the end: with two extras
        // they sit at rows - 2 and rows - 1.
        for (JSONObject row : moreRows) {
            properties.add(new Property(row));
        }
        // Set before the search result is handed back below, so that the result finds these rows.
        GlobalDataSingleton.mProperties = properties;
        // commit() writes at once rather than in the background, so the status and type are in
        // place when the activity is created; headers such as "HOUSES to RENT" show them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("propertyStatus", status).putString("selectedPropertyType", type).commit();
        // Granted before the activity is built, so its startup runs with location access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PropertyListingActivity activity = Robolectric.buildActivity(PropertyListingActivity.class).setup().get();
        // The search tap starts the search screen, and receiveResult answers that very intent with
        // RESULT_OK and no data.
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Runs the UI work posted by the result, so the list is filled before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Passes no view to reuse, so the adapter inflates a fresh group view and the text read is
     * what it would draw now for that row, whatever is on screen.
     */
    private static String column(ExpandableListView list, int row, int column) {
        View view = list.getExpandableListAdapter().getGroupView(row, false, null, list);
        return ((TextView) view.findViewById(column)).getText().toString();
    }

    /**
     * Without a measure and layout the list has no child views, and getChildAt returns null; 480
     * by 1600 pixels is room enough for the rows the tests read.
     */
    private static ExpandableListView laidOut(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.expandable_property_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void theHeadersSortDescendingThenAscending() throws Exception {
        PropertyListingActivity activity = mainScreenWith("SALE", "HOUSES");
        ExpandableListView list = laidOut(activity);
        assertEquals("Land Area", ((TextView) activity.findViewById(R.id.textview_header_landarea)).getText().toString());
        // The first tap on a header sorts that column from high to low and the second from low to
        // high: the asking price goes from RM 3,200,000 at the top to TAMAN CONNAUGHT's price at
        // the top.
        activity.findViewById(R.id.textview_header_askingprice).performClick();
        assertEquals("DAMANSARA", column(list, 0, R.id.textview_property_name));
        assertEquals("RM 3,200,000", column(list, 0, R.id.textview_property_askingprice));
        activity.findViewById(R.id.textview_header_askingprice).performClick();
        assertEquals("TAMAN CONNAUGHT", column(list, 0, R.id.textview_property_name));
        activity.findViewById(R.id.textview_header_landarea).performClick();
        assertEquals("6,000", column(list, 0, R.id.textview_property_landarea));
        activity.findViewById(R.id.textview_header_landarea).performClick();
        assertEquals("1,540", column(list, 0, R.id.textview_property_landarea));
        activity.findViewById(R.id.textview_header_psfprice).performClick();
        assertEquals("RM 779", column(list, 0, R.id.textview_property_psf));
        activity.findViewById(R.id.textview_header_psfprice).performClick();
        assertEquals("RM 354", column(list, 0, R.id.textview_property_psf));

        // Listings of one size keep their order, whichever way the size sorts
        List<String> names = new ArrayList<>();
        // Records the current order of names and gives every listing a land area of 2000, so no
        // two rows differ on the sort key.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            names.add(column(list, i, R.id.textview_property_name));
            ((Property) list.getExpandableListAdapter().getGroup(i)).landArea = 2000;
        }
        // One tap sorts high to low and the next low to high; with every key equal, both must
        // leave the recorded order unchanged, as a stable sort does.
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.textview_header_landarea).performClick();
            for (int i = 0; i < names.size(); i++) {
                assertEquals(names.get(i), column(list, i, R.id.textview_property_name));
            }
        }
    }

    @Test
    public void apartmentsForSaleAndRentalsShowBuiltUp() throws Exception {
        // For apartments for sale and for rentals, the land area column holds the built-up size
        // and its header says Built Up; a rental's price per foot shows two decimals, as in RM
        // 1.00.
        PropertyListingActivity sale = mainScreenWith("SALE", "APARTMENTS");
        assertEquals("Built Up", ((TextView) sale.findViewById(R.id.textview_header_landarea)).getText().toString());
        ExpandableListView list = laidOut(sale);
        assertEquals("1,200", column(list, 0, R.id.textview_property_landarea));
        assertEquals("RM 500", column(list, 0, R.id.textview_property_psf));
        PropertyListingActivity rent = mainScreenWith("RENT", "HOUSES");
        assertEquals("HOUSES to RENT", ((TextView) rent.findViewById(R.id.textview_header_property_type_status)).getText().toString());
        assertEquals("Built Up", ((TextView) rent.findViewById(R.id.textview_header_landarea)).getText().toString());
        list = laidOut(rent);
        assertEquals("1,800", column(list, 0, R.id.textview_property_landarea));
        assertEquals("RM 1.00", column(list, 0, R.id.textview_property_psf));

        // A row without its built-up size, and one without its bathroom count, are drawn
        Map<String, String> criteria = new HashMap<>();
        criteria.put("propertyStatus", "SALE");
        criteria.put("propertyType", "APARTMENTS");
        JSONObject row = new JSONArray(service.answer("MobileSearchPropertyListJSON", criteria)).getJSONObject(0);
        // The copies are taken through toString, so removing a key leaves row intact for the rooms
        // check at the end.
        JSONObject noBuiltUp = new JSONObject(row.toString());
        noBuiltUp.remove("l");
        JSONObject noBathrooms = new JSONObject(row.toString());
        noBathrooms.remove("q");
        list = laidOut(mainScreenWith("SALE", "APARTMENTS", noBuiltUp, noBathrooms));
        int rows = list.getExpandableListAdapter().getGroupCount();
        // The row without key "l" is second to last among the appended rows, and its size column
        // shows 0.
        assertEquals("0", column(list, rows - 2, R.id.textview_property_landarea));
        View details = list.getExpandableListAdapter().getChildView(rows - 1, 0, true, null, list);
        // The last row lacks key "q", so its rooms text is just the "p" value followed by "R ".
        assertEquals(row.getString("p") + "R ", ((TextView) details.findViewById(R.id.textview_property_rooms)).getText().toString());
    }

    @Test
    public void aRowExpandsToItsDetailsPhotosAndAgent() throws Exception {
        // Uploading an image for reference P0001 before the screen opens gives that listing one
        // photo link.
        Map<String, String> upload = new HashMap<>();
        upload.put("aa", "P0001");
        upload.put("base64String", "/9j/4AAQ");
        service.answer("uploadImage", upload);
        PropertyListingActivity activity = mainScreenWith("SALE", "HOUSES");
        ExpandableListView list = laidOut(activity);
        // BANGSAR, the first row
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(list.isGroupExpanded(0));
        // Laid out again so that the expanded details become child 1, just below the group row.
        list = laidOut(activity);
        View details = list.getChildAt(1);
        assertEquals("TERRACE", ((TextView) details.findViewById(R.id.textview_property_subtype)).getText().toString());
        assertEquals("24-HOUR SECURITY; PLAYGROUND", ((TextView) details.findViewById(R.id.textview_property_facilities)).getText().toString());
        assertEquals("4R3B 2CP", ((TextView) details.findViewById(R.id.textview_property_rooms)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_dimension).getVisibility());
        assertEquals("P0001", ((TextView) details.findViewById(R.id.textview_property_reference)).getText().toString());

        details.findViewById(R.id.imagebutton_view_photos).performClick();
        // The photos screen is started after the click rather than during it, so the test polls
        // until an intent is waiting.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesViewingActivity.class.getName(), photos.getComponent().getClassName());
        // One upload gives one link, and it ends in .jpg.
        assertEquals(1, photos.getStringArrayListExtra("photoLinks").size());
        assertTrue(photos.getStringArrayListExtra("photoLinks").get(0).endsWith(".jpg"));

        // Tapping the agent opens a list dialog: item 0 dials the agent's number and item 1 adds
        // it as a contact.
        details.findViewById(R.id.layout_agent).performClick();
        AlertDialog contact = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = contact.getListView();
        assertEquals("Call AMIR", items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0121234567", dial.getDataString());
        // A second tap opens a new dialog, and its item 1 is chosen this time.
        details.findViewById(R.id.layout_agent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent contactCard = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contactCard.getAction());
        assertEquals("0121234567", contactCard.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
