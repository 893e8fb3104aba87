/*
 * Robolectric tests of the edit mode of the second add-listing screen, opened from My Listing for
 * BANGSAR (reference P0001). The screen fills its fields from the listing and loads the listing's
 * photos, tenures and furnishings from the service. It shows photos in a grid whose cells open the
 * photo viewer or a camera/gallery chooser. Saving writes the edited fields to the service's
 * listings table and replaces the photos the user removed or added, then finishes with RESULT_OK
 * so My Listing reloads.
 */
package elrotra.com.pisipi.PropertyListing.AddListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import elrotra.com.pisipi.PropertyListing.ImagesViewingActivity;
import elrotra.com.pisipi.PropertyListing.MyListing.MyListingActivity;
import elrotra.com.pisipi.PropertyListing.MyListing.MyListingActivityTest;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

public class AddListingPage2ActivityTest extends ServiceTestBase {
    /**
     * The intent My Listing used to open the edit screen. It is kept so the same request can be
     * answered later, which makes My Listing reload.
     */
    private Intent editRequest;

    /**
     * Service parameters name a listing by its reference under the key "aa".
     */
    private Map<String, String> ofListing(String reference) {
        Map<String, String> p = new HashMap<>();
        p.put("aa", reference);
        return p;
    }

    /**
     * Asks the adapter for a fresh cell with no recycled view. Clicking it runs whatever handler
     * the adapter attaches to that cell.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The edit screen of BANGSAR (P0001), opened from my listing, which holds one photo. */
    private AddListingPage2Activity editScreen(MyListingActivity myListing) throws Exception {
        // Stores one photo for P0001 first, so the edit screen finds exactly one image.
        Map<String, String> upload = ofListing("P0001");
        upload.put("base64String", "/9j/4AAQ");
        service.answer("uploadImage", upload);
        // Row 2 of My Listing is BANGSAR. Ticking it and tapping edit makes My Listing start this
        // screen.
        MyListingActivityTest.rows(myListing).get(2).findViewById(R.id.layout_checkbox).performClick();
        myListing.onEditTapped(null);
        editRequest = shadowOf(myListing).getNextStartedActivity();
        final AddListingPage2Activity edit = Robolectric.buildActivity(AddListingPage2Activity.class, editRequest).setup().get();
        // Images, tenures and furnishings load asynchronously. Fields are checked only after all
        // three lists are in.
        waitFor(() -> edit.images.size() == 1 && edit.tenures.size() == 3 && edit.furnishings.size() == 3);
        return edit;
    }

    @Test
    public void anEditedListingIsSavedWithItsPhotosAndMyListingReloadsIt() throws Exception {
        MyListingActivity myListing = MyListingActivityTest.myListings();
        final AddListingPage2Activity edit = editScreen(myListing);
        assertEquals("HOUSES for SALE - TERRACE", ((TextView) edit.findViewById(R.id.textview_listing_type)).getText().toString());
        EditText price = edit.findViewById(R.id.edittext_price);
        assertEquals("1200000", price.getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox_gated)).isChecked());
        assertEquals("FREEHOLD", ((TextView) edit.findViewById(R.id.textview_tenure)).getText().toString());
        GridView grid = edit.findViewById(R.id.gridview_photos);
        // The one photo plus one more cell give a count of 2. After the photo is deleted, that
        // extra cell is left at position 0 and opens the chooser.
        assertEquals(2, grid.getAdapter().getCount());

        price.setText("1150000");
        ((CheckBox) edit.findViewById(R.id.checkbox_pool)).setChecked(true);
        edit.findViewById(R.id.textview_furnishing).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 of the furnishing picker is FULLY FURNISHED.
        listRow((RecyclerView) picker.findViewById(R.id.recyclerview_find_agentlocation), 2).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("FULLY FURNISHED", ((TextView) edit.findViewById(R.id.textview_furnishing)).getText().toString());

        // The service's photo is deleted from the photo screen
        String oldPhoto = new JSONArray(service.answer("getImageJSON", ofListing("P0001"))).getJSONObject(0).getString("ImageID");
        cell(grid, 0).performClick();
        Intent viewing = shadowOf(edit).getNextStartedActivity();
        // Tapping a service photo sends its ImageID to the viewer as the image to delete.
        assertEquals(oldPhoto, viewing.getStringExtra("imageIDToDelete"));
        final ImagesViewingActivity photo = Robolectric.buildActivity(ImagesViewingActivity.class, viewing).setup().get();
        shadowOf(photo).clickMenuItem(R.id.delete_menu);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(photo::isFinishing);
        // Robolectric does not route one activity's result to another, so the viewer's RESULT_OK
        // is handed to the edit screen by hand.
        shadowOf(edit).receiveResult(viewing, Activity.RESULT_OK, null);
        assertEquals(1, grid.getAdapter().getCount());

        // A new one comes from the gallery
        cell(grid, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI must have a registered stream, or the screen could not read the
        // photo's bytes.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(2, grid.getAdapter().getCount());

        assertTrue(shadowOf(edit).clickMenuItem(R.id.doneMenuButton));
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Row 0 of the listings table is P0001. Its price (j), pool flag (u) and furnishing (o)
        // now hold the edited values.
        Map<String, String> stored = service.table("listings").get(0);
        assertEquals("1150000", stored.get("j"));
        assertEquals("YES", stored.get("u"));
        assertEquals("FULLY FURNISHED", stored.get("o"));
        JSONArray photos = new JSONArray(service.answer("getImageJSON", ofListing("P0001")));
        assertEquals(1, photos.length());
        // One photo is left and it is not the deleted one, so the gallery photo was uploaded in
        // its place.
        assertFalse(photos.getJSONObject(0).getString("ImageID").equals(oldPhoto));

        // My listing reloads
        shadowOf(myListing).receiveResult(editRequest, Activity.RESULT_OK, null);
        waitFor(() -> ((TextView) MyListingActivityTest.rows(myListing).get(2).findViewById(R.id.textview_property_askingprice))
                .getText().toString().equals("RM 1,150,000"));
    }

    @Test
    public void anEmptyPriceIsRefused() throws Exception {
        AddListingPage2Activity edit = editScreen(MyListingActivityTest.myListings());
        EditText price = edit.findViewById(R.id.edittext_price);
        price.setText("");
        shadowOf(edit).clickMenuItem(R.id.doneMenuButton);
        assertEquals("Please enter the price", price.getError().toString());
        assertFalse(edit.isFinishing());
        // A refused save leaves the stored price at its original 1200000.
        assertEquals("1200000", service.table("listings").get(0).get("j"));
    }
}
