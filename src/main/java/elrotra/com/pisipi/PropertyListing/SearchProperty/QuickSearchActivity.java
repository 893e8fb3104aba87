/*
 * Runs a quick property search screen. Typing fetches autocomplete suggestions through
 * SoapEncodingSingleton. The search menu item, a sale or rent filter change, or a tapped
 * suggestion runs a quick search with the last query. Each successful response refills
 * searchResultProperties, the same list object the expandable adapter displays, and then notifies
 * the adapter. The sort handlers reorder that shared list in place. mLastQuery ties the text
 * listener, the menu actions and focus clearing together, and clearing focus writes it back into
 * the bar.
 */
package elrotra.com.pisipi.PropertyListing.SearchProperty;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import elrotra.com.pisipi.AnimatedExpandableListView;
import elrotra.com.pisipi.Models.Property;
import elrotra.com.pisipi.Models.Suggestion;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSearchActivity extends AppCompatActivity {

    private FloatingSearchView mSearchView;
    private LinearLayout resultListLayout;
    /**
     * Holds the last typed text or chosen suggestion. Menu actions skip the request while it is
     * empty, and it is written back into the bar when focus clears.
     */
    private String mLastQuery = "";
    /**
     * Decides whether requests send "SALE" or "RENT". Only the two filter menu items change it.
     */
    private Boolean isForSale = true;
    private AnimatedExpandableListView expandableListView;
    private AnimatedPropertyExpandableAdapter listAdapter;

    /**
     * One list object shared with the adapter. It is cleared and refilled rather than replaced, so
     * the adapter and the sort handlers always work on the same reference.
     */
    ArrayList<Property> searchResultProperties = new ArrayList<>();
    /**
     * Each sort flag is flipped before its sort, and all three start true, so the first tap sorts
     * descending. For example, true becomes false, which gives descending order, and a second tap
     * gives ascending.
     */
    private Boolean isPriceAscending = true;
    private Boolean isLocationAscending = true;
    private Boolean isPropTypeAscending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_search);

        mSearchView = (FloatingSearchView) findViewById(R.id.floating_quicksearch_view);
        expandableListView = (AnimatedExpandableListView) findViewById(R.id.listview_quicksearch_result);
        resultListLayout = (LinearLayout) findViewById(R.id.layout_quicksearch_result);
        listAdapter = new AnimatedPropertyExpandableAdapter(QuickSearchActivity.this);
        // No notify is needed here because nothing has been drawn yet.
        listAdapter.setData(searchResultProperties);
        expandableListView.setAdapter(listAdapter);

        // Returning true suppresses the default expand and collapse, so only the animated versions
        // run.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, final int groupPosition, final long id) {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }

        });

        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                mLastQuery = newQuery;
                // Only a change from non-empty to empty text clears the suggestions without a
                // request. Every other change, including empty to empty, shows progress and asks
                // the server.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    mSearchView.clearSuggestions();
                } else {
                    //this shows the top left circular progress
                    mSearchView.showProgress();

                    //fetches suggestions for the new query
                    final List<SearchSuggestion> suggestions = new ArrayList<>();
                    // A fresh suggestion list is built for each change and filled only inside this
                    // request's success callback.
                    SoapEncodingSingleton.getSharedInstance(QuickSearchActivity.this).getQuickSearchAutoComplete(newQuery, new SoapEncodingSingleton.SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            JSONArray resultArray = null;
                            try {
                                resultArray = result.getJSONArray("result");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    // Each entry's "ghi" value becomes a suggestion body, which a
                                    // tap on the suggestion later sends as the search query.
                                    suggestions.add(new Suggestion(resultArray.getJSONObject(i).getString("ghi")));
                                }
                                // hideProgress is called after a fully parsed response or an
                                // error, not on a JSON failure.
                                mSearchView.swapSuggestions(suggestions);
                                mSearchView.hideProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError() {
                            mSearchView.hideProgress();
                        }
                    });

                }
            }
        });
        mSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                onBackPressed();
            }
        });
        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {

            @Override
            public void onActionMenuItemSelected(MenuItem item) {

                int itemId = item.getItemId();

                // Suggestions and old results are cleared and the list redrawn before any request.
                // Stale rows therefore disappear even when the query is empty or the request
                // fails.
                if (itemId == R.id.action_search) {
                    mSearchView.clearSuggestions();
                    searchResultProperties.clear();
                    listAdapter.updateData(searchResultProperties);
                    if (mLastQuery.isEmpty()) {
                        listAdapter.updateData(searchResultProperties);
                        return;
                    }

                    // The current isForSale flag is read when the request is made, so a filter
                    // change takes effect on the next search.
                    SoapEncodingSingleton.getSharedInstance(QuickSearchActivity.this).getQuickSearch(isForSale? "SALE" : "RENT", mLastQuery, new SoapEncodingSingleton.SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // The list is cleared again on arrival, so it holds only this
                            // response's rows even if another search filled it in the meantime.
                            searchResultProperties.clear();
                            JSONArray resultArray = null;
                            try {
                                resultArray = result.getJSONArray("result");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    Property property = new Property();
                                    // Each field is read by key, and a missing key throws
                                    // JSONException. In that case the rows added so far stay in
                                    // the shared list, but the adapter is not notified, progress
                                    // stays visible and focus is kept.
                                    property.propertyType = resultArray.getJSONObject(i).getString("d");
                                    property.subType = resultArray.getJSONObject(i).getString("e");
                                    property.location = resultArray.getJSONObject(i).getString("ghi");
                                    property.priceString = resultArray.getJSONObject(i).getString("j");
                                    // Every character except digits and dots is dropped before
                                    // parsing, so "$1,250,000.50" becomes "1250000.50" and then
                                    // 1250000.5. A price with no digits, or with two dots, sorts
                                    // as 0.
                                    try {
                                        property.priceDouble = Double.parseDouble(property.priceString.replaceAll("[^\\d.]", ""));
                                    } catch (NumberFormatException e) {
                                        property.priceDouble = 0.0;
                                    }

                                    // These two values feed the agent and contact text of the
                                    // child row, which shows the literal string "null" as blank.
                                    property.calledName = resultArray.getJSONObject(i).getString("NRICName");
                                    property.mobile = resultArray.getJSONObject(i).getString("Mobile1");
                                    searchResultProperties.add(property);
                                }
                                listAdapter.updateData(searchResultProperties);
                                mSearchView.hideProgress();
                                mSearchView.setSearchFocused(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // On failure the list stays empty, because it was cleared before the
                        // request.
                        @Override
                        public void onError() {

                        }
                    });
                    // Returns so the search item does not fall through to the filter checks and
                    // send a second request.
                    return;
                }


                // Each filter item sets the flag and shows a toast, then reruns the search with
                // the last query if there is one. The shown results therefore switch between sale
                // and rent right away.
                if (itemId == R.id.action_forsale) {
                    isForSale = true;
                    Toast.makeText(QuickSearchActivity.this,"Search Filter set to 'For Sale'", Toast.LENGTH_SHORT).show();
                }

                if (itemId == R.id.action_torent) {
                    isForSale = false;
                    Toast.makeText(QuickSearchActivity.this,"Search Filter set to 'To Rent'", Toast.LENGTH_SHORT).show();
                }

                // With no query, only the filter changes. Any other menu item id also ends here
                // when the query is empty, or otherwise repeats the search below.
                if (mLastQuery.isEmpty()) {
                    return;
                }

                // Parsing here matches the search item's callback. Unlike that path, nothing is
                // cleared before the request, so on error the previous results remain.
                SoapEncodingSingleton.getSharedInstance(QuickSearchActivity.this).getQuickSearch(isForSale? "SALE" : "RENT", mLastQuery, new SoapEncodingSingleton.SoapCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        searchResultProperties.clear();
                        JSONArray resultArray = null;
                        try {
                            resultArray = result.getJSONArray("result");
                            for (int i = 0; i < resultArray.length(); i++) {
                                Property property = new Property();
                                property.propertyType = resultArray.getJSONObject(i).getString("d");
                                property.subType = resultArray.getJSONObject(i).getString("e");
                                property.location = resultArray.getJSONObject(i).getString("ghi");
                                property.priceString = resultArray.getJSONObject(i).getString("j");
                                try {
                                    property.priceDouble = Double.parseDouble(property.priceString.replaceAll("[^\\d.]", ""));
                                } catch (NumberFormatException e) {
                                    property.priceDouble = 0.0;
                                }

                                property.calledName = resultArray.getJSONObject(i).getString("NRICName");
                                property.mobile = resultArray.getJSONObject(i).getString("Mobile1");
                                searchResultProperties.add(property);
                            }
                            listAdapter.updateData(searchResultProperties);
                            mSearchView.hideProgress();
                            mSearchView.setSearchFocused(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });

        // Moves the result list down by the current height of the suggestion list, so open
        // suggestions do not cover the results.
        mSearchView.setOnSuggestionsListHeightChanged(new FloatingSearchView.OnSuggestionsListHeightChanged() {
            @Override
            public void onSuggestionsListHeightChanged(float newHeight) {

                resultListLayout.setTranslationY(newHeight);
            }
        });
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                mSearchView.clearSuggestions();
                // The cast holds as long as every suggestion is swapped in as a Suggestion, which
                // is what the autocomplete callback builds.
                Suggestion suggestion = (Suggestion) searchSuggestion;
                // Searches with the tapped suggestion's text under the current sale or rent
                // filter.
                SoapEncodingSingleton.getSharedInstance(QuickSearchActivity.this).getQuickSearch(isForSale? "SALE" : "RENT", suggestion.getBody(), new SoapEncodingSingleton.SoapCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        searchResultProperties.clear();
                        JSONArray resultArray = null;
                        try {
                            resultArray = result.getJSONArray("result");
                            for (int i = 0; i < resultArray.length(); i++) {
                                Property property = new Property();
                                property.propertyType = resultArray.getJSONObject(i).getString("d");
                                property.subType = resultArray.getJSONObject(i).getString("e");
                                property.location = resultArray.getJSONObject(i).getString("ghi");
                                property.priceString = resultArray.getJSONObject(i).getString("j");
                                try {
                                    property.priceDouble = Double.parseDouble(property.priceString.replaceAll("[^\\d.]", ""));
                                } catch (NumberFormatException e) {
                                    property.priceDouble = 0.0;
                                }

                                property.calledName = resultArray.getJSONObject(i).getString("NRICName");
                                property.mobile = resultArray.getJSONObject(i).getString("Mobile1");
                                searchResultProperties.add(property);
                            }
                            listAdapter.updateData(searchResultProperties);
                            mSearchView.hideProgress();
                            mSearchView.setSearchFocused(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError() {

                    }
                });

                // Stored so that a later filter change or search item reuses the chosen
                // suggestion, and so that focus clearing shows it in the bar.
                mLastQuery = searchSuggestion.getBody();

            }

            // The keyboard search action does nothing; searching happens only through the menu
            // item or a suggestion tap.
            @Override
            public void onSearchAction(String currentQuery) {

            }
        });

        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {

            @Override
            public void onFocus() {

            }

            // After a search clears focus, the bar shows mLastQuery both as title and as text, so
            // the query stays visible.
            @Override
            public void onFocusCleared() {
                mSearchView.setSearchBarTitle(mLastQuery);
                mSearchView.setSearchText(mLastQuery);
            }
        });

        // Opens with the bar focused, so the user can type at once.
        mSearchView.setSearchFocused(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /* When Back button Tapped */

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Finishes on the home button but still passes the item to the superclass.
                QuickSearchActivity.this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The comparator reads the flag after it has been flipped, so the whole sort uses the new
     * direction. The catch covers the IllegalArgumentException that Collections.sort can raise for
     * an inconsistent comparator.
     */
    public void onSortPropTypeTapped(View view)
    {
        try
        {
            isPropTypeAscending = !isPropTypeAscending;

            Collections.sort(searchResultProperties, new Comparator<Property>() {
                @Override

                public int compare(Property o1, Property o2) {
                    return isPropTypeAscending ? o1.propertyType.compareTo(o2.propertyType) : o2.propertyType.compareTo(o1.propertyType);
                }
            });
            listAdapter.updateData(searchResultProperties);

        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    public void onSortByLocationTapped(View view)
    {
        try
        {
            // Location order is plain String.compareTo, which is case-sensitive, so "Zeta" sorts
            // before "alpha" when ascending.
            isLocationAscending= !isLocationAscending;

            Collections.sort(searchResultProperties, new Comparator<Property>() {
                @Override

                public int compare(Property o1, Property o2) {
                    return isLocationAscending ? o1.location.compareTo(o2.location) : o2.location.compareTo(o1.location);
                }
            });
            listAdapter.updateData(searchResultProperties);

        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    public void onSortPrice(View view) {
        try
        {
            isPriceAscending = !isPriceAscending;

            Collections.sort(searchResultProperties, new Comparator<Property>() {
                @Override
                public int compare(Property o1, Property o2) {
                    // Compares the parsed priceDouble, not the displayed priceString. Prices whose
                    // parsing failed hold 0.0 and come first in ascending order.
                    return isPriceAscending ? o1.priceDouble.compareTo(o2.priceDouble) : o2.priceDouble.compareTo(o1.priceDouble);
                }
            });
            listAdapter.updateData(searchResultProperties);

        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Shows each property as one group row with type, price and location. Under it sits a single
     * child row with subtype, agent and contact.
     */
    private class AnimatedPropertyExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        /**
         * In practice this is the activity's searchResultProperties itself, so the sorts and
         * searches that change it are what this adapter draws.
         */
        private List<Property> properties;
        private LayoutInflater inflater;

        public AnimatedPropertyExpandableAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<Property> properties) {
            this.properties = properties;
        }


        /**
         * Swaps the reference and redraws. Callers pass the same shared list, so the redraw is the
         * effective part.
         */
        public void updateData(ArrayList<Property> expandableListDetail) {
            this.properties = expandableListDetail;
            notifyDataSetChanged();
        }

        @Override
        public Property getChild(int groupPosition, int childPosition) {
            // Ignores childPosition because each group has exactly one child, the group's own
            // property.
            return properties.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            final Property property = getChild(groupPosition, childPosition);
            PropertyChildHolder holder;
            // A new view gets its holder stored in its tag, and a recycled view reuses that
            // holder, which avoids repeated findViewById lookups.
            if (view == null){
                holder = new PropertyChildHolder();
                view = inflater.inflate(R.layout.row_child_property_quicksearch, viewGroup, false);
                holder.propertySubTypeTextView = (TextView) view.findViewById(R.id.textview_quicksearch_property_subtype);
                holder.propertyAgentTextView = (TextView) view.findViewById(R.id.textview_quicksearch_agent);
                holder.propertyContactTextView = (TextView) view.findViewById(R.id.textview_quicksearch_property_contact);
                view.setTag(holder);
            }else {
                holder = (PropertyChildHolder) view.getTag();
            }
            holder.propertySubTypeTextView.setText(property.subType);
            holder.propertyAgentTextView.setText(property.calledName);
            // The server's literal "null" text is shown as an empty contact.
            holder.propertyContactTextView.setText(property.mobile.equals("null") ? "" : property.mobile);

            return view;
        }

        @Override
        public int getRealChildrenCount(int i) {
            // Always one child, matching getChild, which ignores the child index.
            return 1;
        }

        @Override
        public Property getGroup(int groupPosition) {
            return properties.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return properties.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The property's own id, so an expanded row stays with its property through a sort
            return properties.get(groupPosition).hashCode();
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            Property property = getGroup(groupPosition);
            PropertyGroupHolder holder;
            if (view == null){
                holder = new PropertyGroupHolder();
                view = inflater.inflate(R.layout.row_main_property_quicksearch, viewGroup, false);
                holder.propertyTypeTextView = (TextView) view.findViewById(R.id.textview_quicksearch_proptype);
                holder.propertyLocationTextView = (TextView) view.findViewById(R.id.textview_quicksearch_location);
                holder.propertyPriceTextView = (TextView) view.findViewById(R.id.textview_quicksearch_price);
                view.setTag(holder);
            }else {
                holder = (PropertyGroupHolder) view.getTag();
            }
            holder.propertyTypeTextView.setText(property.propertyType);
            holder.propertyPriceTextView.setText(property.priceString);
            holder.propertyLocationTextView.setText(property.location);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Tells the list view to keep expansion state by the ids from getGroupId rather than
            // by position.
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Children report themselves selectable, though no child click listener is set.
            return true;
        }
    }

    /**
     * Group row views cached in a row's tag by getGroupView.
     */
    public static class PropertyGroupHolder {

        TextView propertyTypeTextView;
        TextView propertyLocationTextView;
        TextView propertyPriceTextView;

    }

    /**
     * Child row views cached in a row's tag by getRealChildView.
     */
    public static class PropertyChildHolder {
        TextView propertySubTypeTextView;
        TextView propertyAgentTextView;
        TextView propertyContactTextView;
    }
}
