/*
 * Tests of the quick search screen, which holds a FloatingSearchView and lists its results in an
 * ExpandableListView. The view's listeners are private fields, so listener reads them by
 * reflection and the tests call them as typing, a suggestion tap or a menu tap would. Searches are
 * answered by the test service, so the tests poll with waitFor until the list or the suggestions
 * change. column reads one text view from each group row, and the sort handlers are called
 * directly with a null view, as a header tap would call them.
 */
package elrotra.com.pisipi.PropertyListing.SearchProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import elrotra.com.pisipi.Models.Suggestion;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class QuickSearchActivityTest extends ServiceTestBase {

    /**
     * The field names are those of FloatingSearchView's listener fields; the cast to T is
     * unchecked, so a wrong type shows up only where the result is used.
     */
    private static <T> T listener(FloatingSearchView view, String field) {
        return ReflectionHelpers.getField(view, field);
    }

    private static List<String> column(QuickSearchActivity activity, int column) {
        ExpandableListView list = activity.findViewById(R.id.listview_quicksearch_result);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            values.add(((TextView) list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(column)).getText().toString());
        }
        return values;
    }

    @Test
    public void typingSuggestsPlacesAndASuggestionTapSearchesIt() {
        final QuickSearchActivity activity = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
        final FloatingSearchView searchView = activity.findViewById(R.id.floating_quicksearch_view);
        final List<Suggestion> suggested = new ArrayList<>();
        FloatingSearchView.OnQueryChangeListener typing = listener(searchView, "mQueryListener");
        FloatingSearchView.OnSearchListener search = listener(searchView, "mSearchListener");
        typing.onSearchTextChanged("", "timur");
        // Each poll copies the suggestions on show into suggested, which lets them be used after
        // the lambda; polling stops once at least one is shown.
        waitFor(() -> {
            SearchSuggestionsAdapter adapter = ReflectionHelpers.getField(searchView, "mSuggestionsAdapter");
            List<Suggestion> shown = (List<Suggestion>) adapter.getDataSet();
            suggested.clear();
            suggested.addAll(shown);
            return !shown.isEmpty();
        });
        List<String> bodies = new ArrayList<>();
        for (Suggestion suggestion : suggested) {
            bodies.add(suggestion.getBody());
        }
        assertEquals(2, bodies.size());
        assertTrue(bodies.contains("GEORGETOWN, TIMUR LAUT, PENANG"));

        // The suggestion is picked by its body text, and tapping it searches that place, which has
        // one apartment listed.
        search.onSuggestionClicked(suggested.get(bodies.indexOf("TANJUNG TOKONG, TIMUR LAUT, PENANG")));
        waitFor(() -> column(activity, R.id.textview_quicksearch_location).size() == 1);
        assertEquals("APARTMENTS", column(activity, R.id.textview_quicksearch_proptype).get(0));
        assertEquals("RM 750,000", column(activity, R.id.textview_quicksearch_price).get(0));
        ExpandableListView list = activity.findViewById(R.id.listview_quicksearch_result);
        // The agent's name is in the row's details, so it is read from the child view rather than
        // the group view.
        TextView agent = list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.textview_quicksearch_agent);
        assertEquals("AMIR HAKIM", agent.getText().toString());

        // The rent filter searches the same place again: nothing there is to rent
        FloatingSearchView.OnMenuItemClickListener menu = listener(searchView, "mActionMenuItemListener");
        // The rent item repeats the last search with status rent, and the list empties.
        menu.onActionMenuItemSelected(new RoboMenuItem(R.id.action_torent));
        waitFor(() -> column(activity, R.id.textview_quicksearch_location).isEmpty());
    }

    /** The quick search screen with query typed and the search item tapped. */
    private static QuickSearchActivity searchItemTappedFor(String query) {
        QuickSearchActivity activity = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
        FloatingSearchView searchView = activity.findViewById(R.id.floating_quicksearch_view);
        FloatingSearchView.OnQueryChangeListener typing = listener(searchView, "mQueryListener");
        // The old text is empty and the new one is the query, as if it had been typed into a blank
        // box.
        typing.onSearchTextChanged("", query);
        FloatingSearchView.OnMenuItemClickListener menu = listener(searchView, "mActionMenuItemListener");
        menu.onActionMenuItemSelected(new RoboMenuItem(R.id.action_search));
        return activity;
    }

    @Test
    public void theSearchItemListsMatchesThatTheThreeHeadersSort() {
        final QuickSearchActivity activity = searchItemTappedFor("kuala lumpur");
        waitFor(() -> column(activity, R.id.textview_quicksearch_location).size() == 3);
        // Each header toggles its column, starting high to low: price goes RM 1,200,000 then RM
        // 600,000, location TAMAN CONNAUGHT then BANGSAR, type HOUSES then APARTMENTS.
        activity.onSortPrice(null);
        assertEquals("RM 1,200,000", column(activity, R.id.textview_quicksearch_price).get(0));
        activity.onSortPrice(null);
        assertEquals("RM 600,000", column(activity, R.id.textview_quicksearch_price).get(0));
        activity.onSortByLocationTapped(null);
        assertTrue(column(activity, R.id.textview_quicksearch_location).get(0).startsWith("TAMAN CONNAUGHT"));
        activity.onSortByLocationTapped(null);
        assertTrue(column(activity, R.id.textview_quicksearch_location).get(0).startsWith("BANGSAR"));
        activity.onSortPropTypeTapped(null);
        assertEquals("HOUSES", column(activity, R.id.textview_quicksearch_proptype).get(0));
        activity.onSortPropTypeTapped(null);
        assertEquals("APARTMENTS", column(activity, R.id.textview_quicksearch_proptype).get(0));

        // Searching again empties the list at once, and the list knows it while the answer comes
        FloatingSearchView.OnMenuItemClickListener menu = listener(activity.findViewById(R.id.floating_quicksearch_view), "mActionMenuItemListener");
        menu.onActionMenuItemSelected(new RoboMenuItem(R.id.action_search));
        // Read right after the tap, before the service answers, so the count is 0 only if the list
        // was cleared when the search started.
        assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.listview_quicksearch_result)).getCount());
        waitFor(() -> column(activity, R.id.textview_quicksearch_location).size() == 3);
    }

    @Test
    public void aListingWithoutAPriceNumberOrAMobileIsListed() {
        // Overrides the service's QuickSearch answer with two rows: the second has a price that is
        // not a number and a null Mobile1.
        answers.put("QuickSearch", "[{\"d\":\"HOUSES\",\"e\":\"TERRACE\",\"ghi\":\"BANGSAR\",\"j\":\"RM 900,000\",\"NRICName\":\"AMIR\",\"Mobile1\":\"0121234567\"},"
                + "{\"d\":\"LAND\",\"e\":\"LOT\",\"ghi\":\"KLANG\",\"j\":\"Price on request\",\"NRICName\":\"SITI\",\"Mobile1\":null}]");
        final QuickSearchActivity activity = searchItemTappedFor("klang");
        waitFor(() -> column(activity, R.id.textview_quicksearch_price).size() == 2);
        activity.onSortPrice(null);
        // After the price sort, the row whose price is not a number comes second.
        assertEquals("Price on request", column(activity, R.id.textview_quicksearch_price).get(1));
        // The second row's details, drawn in the first row's view, show no mobile
        ExpandableListView list = activity.findViewById(R.id.listview_quicksearch_result);
        View details = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("0121234567", ((TextView) details.findViewById(R.id.textview_quicksearch_property_contact)).getText().toString());
        // Redraws the second row into the first row's details view, so the contact field must be
        // cleared to "" rather than keep 0121234567.
        list.getExpandableListAdapter().getChildView(1, 0, true, details, list);
        assertEquals("", ((TextView) details.findViewById(R.id.textview_quicksearch_property_contact)).getText().toString());
    }
}
