/*
 * Tests of the property search screen and the picker it opens for each criterion. Choices load in
 * a chain: types and countries first, states once a type is chosen, then districts after a state
 * and locations after a district. pick plays the picker for one choice: it builds the picker from
 * the intent the search screen started, taps the named row, taps done, and hands the picker's
 * result back. The done item either finishes with results in GlobalDataSingleton.mProperties and
 * the criteria saved in "MyPrefs", or, in my listing mode, starts another screen. checkedRow
 * reports which picker row the picker shows as checked.
 */
package elrotra.com.pisipi.PropertyListing.SearchProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import elrotra.com.pisipi.GlobalDataSingleton;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchPropertyActivityTest extends ServiceTestBase {

    /** Opens the picker that the search screen started and picks name in it, as a person would. */
    static void pick(Activity screen, String name) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        SearchPropertiesListActivity picker = Robolectric.buildActivity(SearchPropertiesListActivity.class, request).setup().get();
        // The picker's rows are the view of its fragment tagged "propertyTypes".
        RecyclerView list = (RecyclerView) picker.getSupportFragmentManager().findFragmentByTag("propertyTypes").getView();
        // The row's index is the name's position in the "searchResultProperties" extra, since the
        // picker lists the names in that order.
        listRow(list, request.getStringArrayListExtra("searchResultProperties").indexOf(name)).performClick();
        assertTrue(shadowOf(picker).clickMenuItem(R.id.doneMenuButton));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** My listing searched for the agent's houses for sale, as the main screen opens it: the screen it starts. */
    public static Intent myListingOfHouses(String agentID) {
        Agent agent = new Agent();
        agent.id = agentID;
        final SearchPropertyActivity search = Robolectric.buildActivity(SearchPropertyActivity.class,
                new Intent().putExtra("isMyListing", true).putExtra("currentAgent", agent)).setup().get();
        // The min layout is hidden in my listing mode.
        assertEquals(View.GONE, search.findViewById(R.id.min_layout).getVisibility());
        waitFor(() -> search.countries.size() == 1);
        assertEquals("KUALA LUMPUR", ((TextView) search.findViewById(R.id.textview_search_state)).getText().toString());
        search.propertyTypeTapped(null);
        pick(search, "HOUSES");
        assertTrue(shadowOf(search).clickMenuItem(R.id.doneMenuButton));
        // The next screen is started after the search answers, so the test polls until an intent
        // is waiting.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void aSearchSavesItsCriteriaHandsBackItsResultsAndPrefillsTheNextOne() {
        final SearchPropertyActivity search = Robolectric.buildActivity(SearchPropertyActivity.class).setup().get();
        // The counts are those the test service answers: four types and one country, then three
        // states, three districts and two locations, each list loading only after the choice above
        // it.
        waitFor(() -> search.propertyTypes.size() == 4 && search.countries.size() == 1);
        search.propertyTypeTapped(null);
        pick(search, "HOUSES");
        waitFor(() -> search.states.size() == 3);
        search.stateTextTapped(null);
        pick(search, "KUALA LUMPUR");
        waitFor(() -> search.districts.size() == 3);
        search.districtTapped(null);
        pick(search, "LEMBAH PANTAI");
        waitFor(() -> search.locations.size() == 2);
        ((EditText) search.findViewById(R.id.edittext_search_minprice)).setText("1000000");
        assertTrue(shadowOf(search).clickMenuItem(R.id.doneMenuButton));
        // Done starts the search, and the screen finishes once it has answered, so the test polls
        // isFinishing.
        waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // With a minimum price of 1000000 only the BANGSAR listing is left.
        assertEquals(1, GlobalDataSingleton.mProperties.size());
        assertEquals("BANGSAR", GlobalDataSingleton.mProperties.get(0).location);

        // The launcher hands the saved criteria to the next search
        Intent next = new Intent();
        android.content.SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        for (String key : Arrays.asList("propertyStatus", "selectedPropertyType", "selectedCountryID", "selectedStateName",
                "selectedDistrictName", "selectedLocation", "minPrice", "maxPrice")) {
            // Maps each saved key to the extra the screen reads: "selectedStateName" becomes
            // "search" + "S" + "electedStateName" = "searchSelectedStateName", "propertyStatus"
            // becomes "searchPropertyStatus", "minPrice" "searchMinPrice", and any other key
            // "searchMaxPrice".
            String extra = "search" + (key.startsWith("selected") ? "S" + key.substring(1) : key.equals("propertyStatus") ? "PropertyStatus"
                    : key.equals("minPrice") ? "MinPrice" : "MaxPrice");
            next.putExtra(extra, pref.getString(key, ""));
        }
        final SearchPropertyActivity prefilled = Robolectric.buildActivity(SearchPropertyActivity.class, next).setup().get();
        // The district id is filled only once the prefilled chain has reached the district, so the
        // fields below are set by then.
        waitFor(() -> prefilled.selectedDistrictID != null);
        assertEquals("HOUSES", ((TextView) prefilled.findViewById(R.id.textview_search_propertytype)).getText().toString());
        assertEquals("KUALA LUMPUR", ((TextView) prefilled.findViewById(R.id.textview_search_state)).getText().toString());
        assertEquals("LEMBAH PANTAI", ((TextView) prefilled.findViewById(R.id.textview_search_district)).getText().toString());
        assertEquals("1000000", ((EditText) prefilled.findViewById(R.id.edittext_search_minprice)).getText().toString());

        // With no saved status nothing is prefilled, and the countries still load
        final SearchPropertyActivity unsaved = Robolectric.buildActivity(SearchPropertyActivity.class,
                new Intent().putExtra("searchPropertyStatus", "")).setup().get();
        waitFor(() -> unsaved.countries.size() == 1);
    }

    @Test
    public void myListingLoadsTheTypesWhenStatesOrDistrictsFailAndAFailedSearchEndsItsProgress() {
        Agent agent = new Agent();
        agent.id = "REN 10001";
        Intent intent = new Intent().putExtra("isMyListing", true).putExtra("currentAgent", agent);
        // With a null states answer the types still load, and the same holds below with a null
        // districts answer.
        answers.put("MobileGetStateJSON", null);
        final SearchPropertyActivity withoutStates = Robolectric.buildActivity(SearchPropertyActivity.class, intent).setup().get();
        waitFor(() -> withoutStates.propertyTypes.size() == 4);
        // Removing the entry puts the states answer back for the second screen.
        answers.remove("MobileGetStateJSON");
        answers.put("MobileGetDistrictJSON", null);
        final SearchPropertyActivity search = Robolectric.buildActivity(SearchPropertyActivity.class, intent).setup().get();
        waitFor(() -> search.propertyTypes.size() == 4);

        // The my listing search gets a null answer: its progress dialog must close, and no screen
        // is started.
        answers.put("MobileMyListingJSON", null);
        search.propertyTypeTapped(null);
        pick(search, "HOUSES");
        assertTrue(shadowOf(search).clickMenuItem(R.id.doneMenuButton));
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void saleAndRentTogglesAndTheMaxPriceBoundTheSearch() {
        final SearchPropertyActivity search = Robolectric.buildActivity(SearchPropertyActivity.class).setup().get();
        waitFor(() -> search.propertyTypes.size() == 4);
        // Rent is checked and sale unchecked, as the drawable resource ids of the two check images
        // show.
        search.toRentTapped(null);
        assertEquals(R.drawable.ic_checked, shadowOf(((ImageView) search.findViewById(R.id.imageview_search_torent)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_unchecked, shadowOf(((ImageView) search.findViewById(R.id.imageview_search_forsale)).getDrawable()).getCreatedFromResId());
        search.propertyTypeTapped(null);
        pick(search, "APARTMENTS");
        ((EditText) search.findViewById(R.id.edittext_search_maxprice)).setText("3000");
        shadowOf(search).clickMenuItem(R.id.doneMenuButton);
        waitFor(search::isFinishing);
        assertEquals(1, GlobalDataSingleton.mProperties.size());
        assertEquals("RENT", GlobalDataSingleton.mProperties.get(0).transactionType);
        assertEquals(2500, GlobalDataSingleton.mProperties.get(0).price);
    }

    @Test
    public void thePickerChecksTheGivenNameOrALoneChoice() {
        // The named row is checked ("C" is row 2), and a list of one is checked even with an empty
        // name. With no name, a list of "PLEASE SELECT" and one choice checks that choice, while
        // two or more choices, or an empty name in a list of two, leave none checked.
        assertEquals(2, checkedRow(new ArrayList<>(Arrays.asList("A", "B", "C")), "C"));
        assertEquals(0, checkedRow(new ArrayList<>(Arrays.asList("ONLY")), ""));
        assertEquals(1, checkedRow(new ArrayList<>(Arrays.asList("PLEASE SELECT", "ONE")), null));
        assertEquals(-1, checkedRow(new ArrayList<>(Arrays.asList("PLEASE SELECT", "ONE", "TWO")), null));
        assertEquals(-1, checkedRow(new ArrayList<>(Arrays.asList("A", "B")), ""));
    }

    private static int checkedRow(ArrayList<String> names, String selectedName) {
        Intent request = new Intent().putExtra("type", "Select").putExtra("searchResultProperties", names).putExtra("selectedName", selectedName);
        SearchPropertiesListActivity picker = Robolectric.buildActivity(SearchPropertiesListActivity.class, request).setup().get();
        // Idling the main looper runs the picker's pending UI work, so its rows are drawn before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) picker.getSupportFragmentManager().findFragmentByTag("propertyTypes").getView();
        // -1 means no row shows the checked image; if several did, the last one would be returned.
        int checked = -1;
        for (int i = 0; i < names.size(); i++) {
            ImageView check = listRow(list, i).findViewById(R.id.imageview_selection);
            if (shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_checked) {
                checked = i;
            }
        }
        return checked;
    }
}
