/*
 * Robolectric tests of My Listing, the screen that lists one agent's houses for sale with
 * checkboxes. The tests archive, delete, sort and open the edit screen for the selected rows. The
 * public helpers `myListings`, `rows` and `name` are shared with the add-listing tests, which open
 * My Listing the same way and read its rows. Archive and delete change the service's listings
 * table and then refresh the rows.
 */
package elrotra.com.pisipi.PropertyListing.MyListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.Models.Property;
import elrotra.com.pisipi.PropertyListing.AddListing.AddListingPage2Activity;
import elrotra.com.pisipi.PropertyListing.SearchProperty.SearchPropertyActivityTest;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MyListingActivityTest extends ServiceTestBase {

    /**
     * Opens My Listing with the intent that SearchPropertyActivityTest builds for agent REN
     * 10001's HOUSES for SALE.
     */
    public static MyListingActivity myListings() {
        return Robolectric.buildActivity(MyListingActivity.class, SearchPropertyActivityTest.myListingOfHouses("REN 10001")).setup().get();
    }

    /** The group rows as they are laid out on the screen. */
    public static List<View> rows(MyListingActivity activity) {
        // The list must be measured and laid out at a fixed 480 by 1600 size, or it would have no
        // child views to read. Only children holding a checkbox layout are counted as group rows.
        ExpandableListView list = activity.findViewById(R.id.mylisting_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.layout_checkbox) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    public static String name(View row) {
        return ((TextView) row.findViewById(R.id.textview_property_name)).getText().toString();
    }

    @Test
    public void selectArchiveAndDeleteWithTheirAlerts() {
        final MyListingActivity activity = myListings();
        List<View> rows = rows(activity);
        // The agent has three listings, with JINJANG first before any sort.
        assertEquals(3, rows.size());
        assertEquals("JINJANG", name(rows.get(0)));
        assertEquals("HOUSES for SALE", ((TextView) activity.findViewById(R.id.textview_header_property_type_status)).getText().toString());

        // With nothing ticked, archive, delete and edit each show an alert instead of acting.
        activity.onArchiveTapped(null);
        assertTrue(latestDialogText().contains("Please choose one or more properties to archive"));
        activity.onDeleteTapped(null);
        assertTrue(latestDialogText().contains("Please choose one or more properties to delete"));
        activity.onEditTapped(null);
        assertTrue(latestDialogText().contains("Please select one property to edit"));

        // Archive TAMAN CONNAUGHT
        rows.get(1).findViewById(R.id.layout_checkbox).performClick();
        activity.onArchiveTapped(null);
        assertTrue(latestDialogText().contains("archive this property?"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Archiving sets y to "1" on listings row 1. The adapter's group then reads as "Archived",
        // matching the status codes checked in ModelsTest.
        waitFor(() -> "1".equals(service.table("listings").get(1).get("y")));
        waitFor(() -> "Archived".equals(((Property) ((ExpandableListView) activity.findViewById(R.id.mylisting_listview))
                .getExpandableListAdapter().getGroup(1)).status));

        // Then delete it and BANGSAR
        rows = rows(activity);
        // Rows are read again after the refresh. Ticking BANGSAR keeps TAMAN CONNAUGHT ticked, so
        // two rows are selected.
        rows.get(2).findViewById(R.id.layout_checkbox).performClick();
        activity.onEditTapped(null);
        // Edit needs exactly one selected row, so two are also refused.
        assertTrue(latestDialogText().contains("Please select one property to edit"));
        activity.onDeleteTapped(null);
        assertTrue(latestDialogText().contains("delete these 2 properties?"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the delete only JINJANG remains on screen, and the service holds 8 listings.
        waitFor(() -> rows(activity).size() == 1);
        assertEquals("JINJANG", name(rows(activity).get(0)));
        assertEquals(8, service.table("listings").size());
    }

    @Test
    public void theHeadersSortAndEditOpensTheEditScreen() {
        MyListingActivity activity = myListings();
        // Each header tap sorts the rows by that column. BANGSAR leads by asking price and by psf
        // price, and TAMAN CONNAUGHT leads by land area.
        activity.findViewById(R.id.textview_header_askingprice).performClick();
        assertEquals("BANGSAR", name(rows(activity).get(0)));
        activity.findViewById(R.id.textview_header_landarea).performClick();
        assertEquals("TAMAN CONNAUGHT", name(rows(activity).get(0)));
        activity.findViewById(R.id.textview_header_psfprice).performClick();
        assertEquals("BANGSAR", name(rows(activity).get(0)));

        rows(activity).get(0).findViewById(R.id.layout_checkbox).performClick();
        activity.onEditTapped(null);
        // Edit starts AddListingPage2Activity with the selected property, the edit flag and the
        // current agent as extras.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddListingPage2Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals("P0001", ((Property) edit.getSerializableExtra("propertyToBeEdited")).reference);
        assertTrue(edit.getBooleanExtra("isEditProperty", false));
        assertEquals("REN 10001", ((Agent) edit.getSerializableExtra("currentAgent")).id);

        // Listings of one size keep their order, whichever way the size sorts
        ExpandableListView list = activity.findViewById(R.id.mylisting_listview);
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(name(row));
        }
        for (int i = 0; i < names.size(); i++) {
            ((Property) list.getExpandableListAdapter().getGroup(i)).landArea = 2000;
        }
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.textview_header_landarea).performClick();
            for (int i = 0; i < names.size(); i++) {
                assertEquals(names.get(i), name(rows(activity).get(i)));
            }
        }
    }
}
