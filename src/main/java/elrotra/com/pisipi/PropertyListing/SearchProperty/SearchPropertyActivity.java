/*
 * Collects property search criteria (sale or rent, property type, country, state, district,
 * location and a price range) and runs either a public property search or a search of one agent's
 * own listings. Option lists come from SoapEncodingSingleton in chained asynchronous callbacks:
 * property types load first, then either the prefill chain (country, state, district, locations)
 * or the country list alone. Each choice is made in SearchPropertiesListActivity, and
 * onActivityResult maps the returned name back to an ID, then reloads the next level. The fields
 * are shared between these callbacks, so each fetch relies on the ID of the level above already
 * being set. On Done, a public search stores price-sorted results in GlobalDataSingleton and
 * finishes with RESULT_OK, while a my-listing search opens MyListingActivity with the results.
 */
package elrotra.com.pisipi.PropertyListing.SearchProperty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import elrotra.com.pisipi.GlobalDataSingleton;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.Models.Country;
import elrotra.com.pisipi.Models.District;
import elrotra.com.pisipi.Models.Location;
import elrotra.com.pisipi.Models.Property;
import elrotra.com.pisipi.Models.State;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.PropertyListing.MyListing.MyListingActivity;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;
import elrotra.com.pisipi.SoapEncodingSingleton.SoapCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPropertyActivity extends AppCompatActivity {

    /**
     * Request codes for the picker screen. onActivityResult branches on them to decide which level
     * (type, country, state, district, location) the returned name belongs to.
     */
    private static final int PROPERTY_TYPE_REQ = 1;
    private static final int COUNTRY_REQ = 2;
    private static final int STATE_REQ = 3;
    private static final int DISTRICT_REQ = 4;
    private static final int LOCATION_REQ = 5;

    ImageView forSaleImageView;
    ImageView toRentImageView;
    /**
     * True means "SALE" and false means "RENT" when the search is sent. Only the two tap handlers
     * and preFillSearch change it.
     */
    Boolean isForSaleChecked = true;
    TextView propertyText;
    TextView countryText;
    TextView stateText;
    TextView districtText;
    TextView locationText;
    EditText minPriceEditText;
    EditText maxPriceEditText;
    MenuItem doneMenuButton;
    /**
     * Read from the launching intent. It switches the screen between the public search and the
     * agent's own listing search, which hides the price fields, presets the type, country and
     * state, and sends currentAgent.id instead of prices.
     */
    Boolean isMyListing = false;
    /**
     * Only read together with isMyListing. When both are true, the criteria are not written to
     * shared preferences on Done.
     */
    Boolean isAddListing = false;
    private Agent currentAgent;
    /**
     * Option lists for the pickers, filled by the fetch methods below. The pickers show only the
     * names, and onActivityResult finds the matching object again by name to get its ID.
     */
    ArrayList<String> propertyTypes = new ArrayList<>();
    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<State> states = new ArrayList<>();
    ArrayList<District> districts = new ArrayList<>();
    ArrayList<Location> locations = new ArrayList<>();
    /**
     * In the public path, results are appended to this list on each search. In the my-listing path
     * it is replaced by a new list before parsing.
     */
    ArrayList<Property> searchResultProperties = new ArrayList<>();
    String selectedPropertyType;
    /**
     * IDs drive the next level's fetch, for example selectedStateID for getDistricts. Names are
     * what the search calls receive for state and district. Changing a higher level sets the lower
     * IDs and names to null.
     */
    String selectedCountryID = "";
    String selectedCountryName;
    String selectedStateID;
    String selectedStateName = "";
    String selectedDistrictID;
    String selectedDistrictName = "";
    String selectedLocation = "";

    /**
     * Name of the private preferences file where the last public search criteria are kept under
     * fixed keys.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_property);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Taps on the root layout hide the soft keyboard that the price fields open.
        MyLibrary.hideKeyboardIfTapped(findViewById(R.id.activity_search_property), SearchPropertyActivity.this);

        // currentAgent must be present in my-listing mode, because the Done handler reads
        // currentAgent.id there.
        isMyListing = getIntent().getBooleanExtra("isMyListing", false);
        isAddListing = getIntent().getBooleanExtra("isAddListing", false);
        currentAgent = (Agent) getIntent().getSerializableExtra("currentAgent");
        forSaleImageView = (ImageView) findViewById(R.id.imageview_search_forsale);
        toRentImageView = (ImageView) findViewById(R.id.imageview_search_torent);
        propertyText = (TextView) findViewById(R.id.textview_search_propertytype);
        TextView textL1 = (TextView) findViewById(R.id.textview_propertytype_left);
        // Each required label gets a red asterisk in front through HTML markup. In my-listing mode
        // the district label is set back to plain text below.
        textL1.setText(Html.fromHtml("<font color='red'>*</font>"+ "Property Type"));
        countryText = (TextView) findViewById(R.id.textview_search_country);
        TextView textL2 = (TextView) findViewById(R.id.textview_country_left);
        textL2.setText(Html.fromHtml("<font color='red'>*</font>"+ "Country"));
        stateText = (TextView) findViewById(R.id.textview_search_state);
        TextView textL3 = (TextView) findViewById(R.id.textview_state_left);
        textL3.setText(Html.fromHtml("<font color='red'>*</font>"+ "State"));
        districtText = (TextView) findViewById(R.id.textview_search_district);
        TextView textL4 = (TextView) findViewById(R.id.textview_district_left);
        textL4.setText(Html.fromHtml("<font color='red'>*</font>"+ "District"));
        locationText = (TextView) findViewById(R.id.textview_search_location);
        minPriceEditText = (EditText) findViewById(R.id.edittext_search_minprice);
        maxPriceEditText = (EditText) findViewById(R.id.edittext_search_maxprice);

        RelativeLayout minLayout = (RelativeLayout) findViewById(R.id.min_layout);
        RelativeLayout maxLayout = (RelativeLayout) findViewById(R.id.max_layout);
        // The price range is only used by the public search, so both price rows are hidden in
        // my-listing mode.
        minLayout.setVisibility(isMyListing?View.GONE:View.VISIBLE);
        maxLayout.setVisibility(isMyListing?View.GONE:View.VISIBLE);
        // The country is preset in both modes. The ID carries trailing spaces; preFillSearch
        // compares IDs with spaces removed, so this padding does not stop a match there.
        selectedCountryID = "MY      ";
        selectedCountryName = "MALAYSIA";
        countryText.setText(selectedCountryName);
        propertyText.setText("Select Property Type");
        propertyText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));

        // My-listing mode presets the type, country and state, then chains getStates, getDistricts
        // and getPropertyType. The state and district lists for the preset state are therefore
        // ready before the types load. Either fetch failing still goes on to getPropertyType, but
        // a JSON error inside getStates or getDistricts calls neither callback method, so the
        // chain stops there.
        if(isMyListing){
            setTitle("MY LISTING PROPERTIES");
            textL4.setText("District");
            selectedCountryID = "MY      ";//MALAYSIA
            selectedCountryName = "MALAYSIA";
            countryText.setText(selectedCountryName);
            selectedPropertyType = "APARTMENTS";
            propertyText.setText(selectedPropertyType);
            propertyText.getResources().getColor(R.color.blue_600);
            propertyText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
            selectedStateID = "MY-01";//KUALA LUMPUR
            selectedStateName = "KUALA LUMPUR";
            stateText.setText(selectedStateName);
            stateText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
            districtText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
            getStates(new SoapCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    getDistricts(new SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            getPropertyType();
                        }

                        @Override
                        public void onError() {
                            getPropertyType();
                        }
                    });
                }

                @Override
                public void onError() {
                    getPropertyType();
                }
            });
        }else{
            // Public mode loads the property types first. getPropertyType then calls
            // preFillSearch, which restores any earlier criteria passed in the intent.
            getPropertyType();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_bar_button, menu);
        // The menu holds a single item. It is kept in a field because the picker results and the
        // prefill chain enable and disable it later.
        doneMenuButton = menu.getItem(0);
        doneMenuButton.setEnabled(false);
        doneMenuButton.setTitle(isMyListing?"Search":"DONE");

        // Because selectedStateName starts as "" and selectedCountryID is preset, this mostly
        // tests the property type. In public mode it is null at start, so Done stays disabled; in
        // my-listing mode it is preset to "APARTMENTS", so Done is enabled at once.
        if (selectedCountryID != null && selectedPropertyType != null && selectedStateName != null) {
            doneMenuButton.setEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.doneMenuButton:
                // Maps the radio state to the status string the service receives.
                String selectedStatus = (isForSaleChecked)?"SALE":"RENT";
                String minPrice = minPriceEditText.getText().toString();
                String maxPrice = maxPriceEditText.getText().toString();

                // Saving is skipped only when the screen was opened both as my-listing and as
                // add-listing. Every other search overwrites the stored criteria, including the
                // raw price text, and apply() writes them asynchronously.
                if(isMyListing && isAddListing){

                }else{
                    SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("propertyStatus", selectedStatus);
                    editor.putString("selectedPropertyType", selectedPropertyType);
                    editor.putString("selectedCountryID", selectedCountryID);
                    editor.putString("selectedStateName", selectedStateName);
                    editor.putString("selectedDistrictName", selectedDistrictName);
                    editor.putString("selectedLocation", selectedLocation);
                    editor.putString("minPrice", minPrice);
                    editor.putString("maxPrice", maxPrice);
                    editor.apply();
                }

                // The dialog is not cancelable, so every success and error callback below
                // dismisses it to unblock the screen.
                final ProgressDialog loadingProgressDialog = ProgressDialog.show(SearchPropertyActivity.this, "Searching...", "Please wait...", false, false);
                // The public search sends the min and max price exactly as typed, including empty
                // strings.
                if(!isMyListing){
                    SoapEncodingSingleton.getSharedInstance(this).getSearchPropertyResult(selectedStatus, selectedPropertyType, selectedCountryID, selectedStateName, selectedDistrictName, selectedLocation, minPrice, maxPrice, new SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            loadingProgressDialog.dismiss();
                            try {
                                // Each result object becomes one Property. A JSONException ends
                                // the loop, keeping the properties parsed before it, and the sort
                                // and finish still run.
                                JSONArray result = response.getJSONArray("result");
                                for (int i=0; i<result.length(); i++) {
                                    Property property = new Property(result.getJSONObject(i));
                                    searchResultProperties.add(property);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // sort property array by price
                            Collections.sort(searchResultProperties, new Comparator<Property>() {
                                public int compare(Property o1, Property o2) {
                                    return Integer.valueOf(o1.price).compareTo(Integer.valueOf(o2.price));
                                }
                            });

                            // Results go back to the caller through the static
                            // GlobalDataSingleton.mProperties field, not through the result
                            // intent, which is null.
                            GlobalDataSingleton.mProperties = searchResultProperties;
                            setResult(RESULT_OK, null);
                            finish();
                        }

                        @Override
                        public void onError() {
                            loadingProgressDialog.dismiss();
                        }
                    });
                }else{
                    // The my-listing search sends the agent's ID instead of a price range. Unlike
                    // the public path, this activity stays open after the results screen starts.
                    SoapEncodingSingleton.getSharedInstance(this).getMyListing(selectedStatus, selectedPropertyType, selectedCountryID, selectedStateName, selectedDistrictName, selectedLocation, currentAgent.id, new SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            loadingProgressDialog.dismiss();
                            // A fresh list per response, so repeated my-listing searches from this
                            // screen do not pile up results.
                            searchResultProperties = new ArrayList<>();
                            try {
                                JSONArray result = response.getJSONArray("result");
                                for (int i=0; i<result.length(); i++) {
                                    Property property = new Property(result.getJSONObject(i));
                                    searchResultProperties.add(property);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // sort property array by price
                            Collections.sort(searchResultProperties, new Comparator<Property>() {
                                public int compare(Property o1, Property o2) {
                                    return Integer.valueOf(o1.price).compareTo(Integer.valueOf(o2.price));
                                }
                            });
                            // The result list and agent travel inside a Bundle under "BUNDLE", and
                            // the criteria travel as separate extras so MyListingActivity knows
                            // what produced the list.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("searchResultProperties", searchResultProperties);
                            bundle.putSerializable("currentAgent", currentAgent);
                            Intent intent = new Intent(SearchPropertyActivity.this, MyListingActivity.class);
                            intent.putExtra("propertyType", selectedPropertyType);
                            intent.putExtra("propertyStatus", selectedStatus);
                            intent.putExtra("countryID", selectedCountryID);
                            intent.putExtra("stateName", selectedStateName);
                            intent.putExtra("districtName", selectedDistrictName);
                            intent.putExtra("location", selectedLocation);
                            intent.putExtra("BUNDLE", bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void onError() {
                            loadingProgressDialog.dismiss();
                        }
                    });
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * TAPPED FOR SALE
     */
    public void forSaleTapped(View view) {
        // Tapping the option that is already selected does nothing. Otherwise the two images are
        // swapped so exactly one shows as checked.
        if (isForSaleChecked) {
            return;
        }
        isForSaleChecked = true;
        forSaleImageView.setImageResource(R.drawable.ic_checked);
        toRentImageView.setImageResource(R.drawable.ic_unchecked);
    }

    /**
     * TAPPED TO RENT
     */
    public void toRentTapped(View view) {
        // Mirror of forSaleTapped: an early return when rent is already selected, otherwise the
        // checked image moves to rent.
        if (!isForSaleChecked) {
            return;
        }
        isForSaleChecked = false;
        toRentImageView.setImageResource(R.drawable.ic_checked);
        forSaleImageView.setImageResource(R.drawable.ic_unchecked);
    }

    /**
     * PREFILL SEARCH
     */
    public void preFillSearch() {
        // Restores an earlier search from the search* extras of the launching intent. A missing or
        // empty status means there is nothing to restore, so only the country list is loaded.
        Intent intent = getIntent();
        if (intent.getStringExtra("searchPropertyStatus") == null) {
            getCountries();
            return;
        }
        if (intent.getStringExtra("searchPropertyStatus").equals("")) {
            getCountries();
            return;
        }
        // Any status other than "SALE" selects rent.
        isForSaleChecked = intent.getStringExtra("searchPropertyStatus").equals("SALE");
        if (isForSaleChecked) {
            forSaleImageView.setImageResource(R.drawable.ic_checked);
            toRentImageView.setImageResource(R.drawable.ic_unchecked);
        } else {
            toRentImageView.setImageResource(R.drawable.ic_checked);
            forSaleImageView.setImageResource(R.drawable.ic_unchecked);
        }
        // With a status but no property type extra, only the radio state is restored and the
        // country list is loaded.
        if (!intent.hasExtra("searchSelectedPropertyType")) {
            getCountries();
            return;
        }
        selectedPropertyType = intent.getStringExtra("searchSelectedPropertyType");
        propertyText.setText(selectedPropertyType);
        propertyText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
        // The rest of the restore is nested: countries, then the matching country's states, then
        // the matching state's districts, then the locations. Each step starts only inside the
        // previous step's success.
        selectedCountryID = intent.getStringExtra("searchSelectedCountryID");

        final ProgressDialog loadingProgressDialog = ProgressDialog.show(SearchPropertyActivity.this, "Retrieving Data...", "Please wait...", false, false);
        SoapEncodingSingleton.getSharedInstance(this).getCountries(new SoapCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                countries = new ArrayList<>();
                try {
                    JSONArray result = response.getJSONArray("result");
                    for (int i=0; i<result.length(); i++) {
                        Country country = new Country(result.getJSONObject(i));
                        countries.add(country);
                        // Spaces are removed from both IDs before comparing, so a padded ID such
                        // as "MY      " matches "MY".
                        if (country.id.replace(" ","").equals(selectedCountryID.replace(" ",""))) {
                            countryText.setText(country.name);
                            countryText.getResources().getColor(R.color.blue_600);
                            selectedCountryName = country.name;

                            // The state is restored by name, not by ID. A name absent from the
                            // fetched list leaves selectedStateID unset and skips the district and
                            // location steps.
                            selectedStateName = intent.getStringExtra("searchSelectedStateName");
                            SoapEncodingSingleton.getSharedInstance(SearchPropertyActivity.this).getStates(country.id, new SoapCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    states = new ArrayList<>();
                                    try {
                                        JSONArray result = response.getJSONArray("result");
                                        for (int i=0; i<result.length(); i++) {
                                            State state = new State(result.getJSONObject(i));
                                            states.add(state);
                                            if (state.name.equals(selectedStateName)) {
                                                stateText.setText(state.name);
                                                stateText.setTextColor(ContextCompat.getColor(SearchPropertyActivity.this,R.color.blue_600));
                                                selectedStateID = state.id;

                                                // The district name from the intent is matched
                                                // against the fetched districts the same way as the
                                                // state name.
                                                selectedDistrictName = intent.getStringExtra("searchSelectedDistrictName");
                                                districtText.setTextColor(ContextCompat.getColor(SearchPropertyActivity.this,R.color.blue_600));
                                                SoapEncodingSingleton.getSharedInstance(SearchPropertyActivity.this).getDistricts(state.id, new SoapCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject response) {
                                                        // This is one of several dismiss calls on the same
                                                        // dialog; the country step also dismisses it once
                                                        // its list is parsed, usually before this response
                                                        // arrives.
                                                        loadingProgressDialog.dismiss();
                                                        districts = new ArrayList<>();
                                                        try {
                                                            JSONArray result = response.getJSONArray("result");
                                                            for (int i=0; i<result.length(); i++) {
                                                                District district = new District(result.getJSONObject(i));
                                                                districts.add(district);
                                                                if (district.name.equals(selectedDistrictName)) {
                                                                    selectedDistrictID = district.id;
                                                                    districtText.setText(district.name);
                                                                    districtText.setTextColor(ContextCompat.getColor(SearchPropertyActivity.this,R.color.blue_600));
                                                                    // Done is enabled only when the restored district
                                                                    // matched, since that is when a full set of criteria
                                                                    // exists. getLocations reads selectedDistrictID,
                                                                    // which is set just above.
                                                                    doneMenuButton.setEnabled(true);
                                                                    locationText.setTextColor(ContextCompat.getColor(SearchPropertyActivity.this,R.color.blue_600));
                                                                    getLocations();

                                                                    // The location is restored only when its extra is
                                                                    // not the empty string. The price fields are filled
                                                                    // only when their extras are present.
                                                                    if (!intent.getStringExtra("searchSelectedLocation").equals("")) {
                                                                        selectedLocation = intent.getStringExtra("searchSelectedLocation");
                                                                        locationText.setText(selectedLocation);
                                                                        locationText.setTextColor(ContextCompat.getColor(SearchPropertyActivity.this,R.color.blue_600));
                                                                    }

                                                                    if (intent.hasExtra("searchMinPrice")) {
                                                                        minPriceEditText.setText(intent.getStringExtra("searchMinPrice"));
                                                                    }
                                                                    if (intent.hasExtra("searchMaxPrice")) {
                                                                        maxPriceEditText.setText(intent.getStringExtra("searchMaxPrice"));
                                                                    }
                                                                }
                                                            }
                                                        } catch (JSONException e2) {
                                                            // A parse failure only dismisses the dialog. Any
                                                            // district matched before the failure keeps its
                                                            // restored values.
                                                            loadingProgressDialog.dismiss();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        loadingProgressDialog.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        loadingProgressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError() {
                                    loadingProgressDialog.dismiss();
                                }
                            });
                        }
                    }
                    // Dismisses right after the country list is parsed, while the nested state
                    // request may still be running.
                    loadingProgressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingProgressDialog.dismiss();
                }
            }

            @Override
            public void onError() {
                loadingProgressDialog.dismiss();
            }
        });
    }

    /**
     * GET PROPERTY TYPE
     */
    public void getPropertyType() {
        // The dialog blocks the screen until the type list arrives or the request fails.
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(SearchPropertyActivity.this, "Retrieving Data...", "Please wait...", false, false);
        SoapEncodingSingleton.getSharedInstance(this).getPropertyType(new SoapCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loadingProgressDialog.dismiss();
                // Clearing first keeps a repeated load from duplicating the types. Each element
                // contributes only its "propertyType" string.
                propertyTypes.clear();
                try {
                    JSONArray result = response.getJSONArray("result");
                    for (int i=0; i<result.length(); i++) {
                        JSONObject jsonObject = result.getJSONObject(i);
                        String propertyType = jsonObject.getString("propertyType");
                        propertyTypes.add(propertyType);
                    }

                    // This is the next step of the startup chain: public mode restores earlier
                    // criteria (which loads countries itself), and my-listing mode loads only the
                    // country list. A parse error stops the chain here.
                    if (!isMyListing) {
                        preFillSearch();
                    }else{
                        getCountries();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                loadingProgressDialog.dismiss();
            }
        });
    }

    /**
     * GET COUNTRY
     */
    public void getCountries() {
        // Runs without a dialog and ignores errors, leaving the previous country list in place. On
        // success the list is replaced, not merged.
        SoapEncodingSingleton.getSharedInstance(this).getCountries(new SoapCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                countries = new ArrayList<>();
                try {
                    JSONArray result = response.getJSONArray("result");
                    for (int i=0; i<result.length(); i++) {
                        Country country = new Country(result.getJSONObject(i));
                        countries.add(country);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * GET STATE
     */
    public void getStates(final SoapCallback callback) {
        // Reads selectedCountryID, so callers must set it first. The callback receives null rather
        // than the response, may itself be null, and is not called at all when parsing fails.
        SoapEncodingSingleton.getSharedInstance(this).getStates(selectedCountryID, new SoapCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                states = new ArrayList<>();
                try {
                    JSONArray result = response.getJSONArray("result");
                    for (int i=0; i<result.length(); i++) {
                        State state = new State(result.getJSONObject(i));
                        states.add(state);
                    }
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * GET DISTRICT
     */
    public void getDistricts(final SoapCallback callback) {
        // Same pattern as getStates but keyed by selectedStateID. districtTapped calls it with a
        // null callback to retry an empty list.
        SoapEncodingSingleton.getSharedInstance(this).getDistricts(selectedStateID, new SoapCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                districts = new ArrayList<>();
                try {
                    JSONArray result = response.getJSONArray("result");
                    for (int i=0; i<result.length(); i++) {
                        District district = new District(result.getJSONObject(i));
                        districts.add(district);
                    }
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * GET LOCATION
     */
    public void getLocations() {
        // Keyed by selectedDistrictID. Errors are ignored, so the location list keeps its previous
        // contents after a failed request.
        SoapEncodingSingleton.getSharedInstance(this).getLocations(selectedDistrictID, new SoapCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                locations = new ArrayList<>();
                try {
                    JSONArray result = response.getJSONArray("result");
                    for (int i=0; i<result.length(); i++) {
                        Location location = new Location(result.getJSONObject(i));
                        locations.add(location);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * TAPPED PROPERTY TYPE
     */
    public void propertyTypeTapped(View view) {
        // Every picker uses the same extra keys: "type" for the title, "searchResultProperties"
        // for the option names and "selectedName" for the current choice to highlight.
        Intent intent = new Intent(SearchPropertyActivity.this, SearchPropertiesListActivity.class);
        intent.putExtra("type", "Select Property Type");
        intent.putExtra("searchResultProperties", propertyTypes);
        intent.putExtra("selectedName", selectedPropertyType);
        startActivityForResult(intent, PROPERTY_TYPE_REQ);
    }

    /**
     * TAPPED COUNTRY
     */
    public void countryTapped(View view) {
        // Only names are passed. The chosen name is mapped back to an ID in onActivityResult,
        // where the first country with that name wins.
        Intent intent = new Intent(SearchPropertyActivity.this, SearchPropertiesListActivity.class);
        ArrayList<String> countryStr = new ArrayList<>();
        for (Country c : countries) {
            countryStr.add(c.name);
        }
        intent.putExtra("type", "Select Country");
        intent.putExtra("searchResultProperties", countryStr);
        intent.putExtra("selectedName", selectedCountryName);
        startActivityForResult(intent, COUNTRY_REQ);
    }

    /**
     * TAPPED STATE
     */
    public void stateTextTapped(View view) {
        // The state picker needs a country. An empty state list shows a toast instead of opening
        // an empty picker.
        if (selectedCountryID == null || selectedCountryID.isEmpty()) {
            return;
        }

        ArrayList<String> stateStr = new ArrayList<>();
        for (State s : states) {
            stateStr.add(s.name);
        }
        if (stateStr.size() < 1) {
            Toast.makeText(this, "No State found", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(SearchPropertyActivity.this, SearchPropertiesListActivity.class);
        intent.putExtra("type", "Select State");
        intent.putExtra("searchResultProperties", stateStr);
        intent.putExtra("selectedName", selectedStateName);
        startActivityForResult(intent, STATE_REQ);
    }

    /**
     * TAPPED DISTRICT
     */
    public void districtTapped(View view) {
        // The district picker needs a chosen state.
        if (selectedStateID == null || selectedStateID.isEmpty()) {
            return;
        }

        ArrayList<String> districtStr = new ArrayList<>();
        for (District d : districts) {
            districtStr.add(d.name);
        }
        // An empty list triggers a silent refetch of the districts for the chosen state; the user
        // has to tap again once it arrives.
        if (districtStr.size() < 1) {
            // retry get districts
            getDistricts(null);
            return;
        }

        Intent intent = new Intent(SearchPropertyActivity.this, SearchPropertiesListActivity.class);
        intent.putExtra("type", "Select District");
        intent.putExtra("searchResultProperties", districtStr);
        intent.putExtra("selectedName", selectedDistrictName);
        startActivityForResult(intent, DISTRICT_REQ);
    }

    /**
     * TAPPED LOCATION
     */
    public void locationTextTapped(View view) {
        // The location picker needs a chosen district, and an empty location list shows a toast.
        if (selectedDistrictID == null || selectedDistrictID.isEmpty()) {
            return;
        }

        ArrayList<String> locationStr = new ArrayList<>();
        for (Location l : locations) {
            locationStr.add(l.name);
        }
        if (locationStr.size() < 1) {
            Toast.makeText(this, "No Location found", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(SearchPropertyActivity.this, SearchPropertiesListActivity.class);
        intent.putExtra("type", "Select Location");
        intent.putExtra("searchResultProperties", locationStr);
        intent.putExtra("selectedName", selectedLocation);
        startActivityForResult(intent, LOCATION_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Each picker returns the chosen name in a "BUNDLE" bundle under "property". Only
        // RESULT_OK results are handled; a cancelled pick changes nothing.
        if (requestCode == PROPERTY_TYPE_REQ) {
            if (resultCode == RESULT_OK) {
                String returnData = data.getBundleExtra("BUNDLE").getString("property");
                propertyText.setText(returnData);
                propertyText.getResources().getColor(R.color.blue_600);
                propertyText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));

                // Only colors the country label when no country ID is set; the ID itself is not
                // changed here.
                if(selectedCountryID == "" || selectedCountryID == null){
                    countryText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
                }

                // If no state ID exists yet, the state label is reset and the states are loaded
                // for the current country; the callback does nothing with the outcome.
                if(selectedStateID == null){
                    stateText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
                    stateText.setText("Select State");
                    getStates(new SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                // The type is stored only after the dependent labels are updated. Done is not
                // enabled here; a district pick or the restore chain does that.
                selectedPropertyType = data.getBundleExtra("BUNDLE").getString("property");
            }

        } else if (requestCode == COUNTRY_REQ) {
            if (resultCode == RESULT_OK) {
                String returnData = data.getBundleExtra("BUNDLE").getString("property");
                countryText.setText(returnData);
                countryText.getResources().getColor(R.color.blue_600);

                // A different country clears the state, district and location choices and disables
                // Done. Picking the same country again keeps them.
                if (!returnData.equals(selectedCountryName)) {
                    propertyText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
                    propertyText.setText("Select Property Type");
                    stateText.setTextColor(ContextCompat.getColor(this,R.color.grey_600));
                    stateText.setText("Select State");
                    districtText.setText("Select District");
                    districtText.setTextColor(ContextCompat.getColor(this,R.color.grey_600));
                    locationText.setText("Select Location");
                    locationText.setTextColor(ContextCompat.getColor(this,R.color.grey_600));
                    selectedDistrictID = null;
                    selectedStateID = null;
                    selectedDistrictName = null;
                    selectedStateName = null;
                    doneMenuButton.setEnabled(false);
                }

                // Maps the chosen name back to the country's ID. With no match, the ID and name
                // stay as they were.
                for (Country c : countries) {
                    if (c.name.equals(returnData)) {
                        selectedCountryID = c.id;
                        selectedCountryName = c.name;
                        break;
                    }
                }
                // States are refetched after every country pick, even when the country is
                // unchanged.
                getStates(null);
            }

        } else if (requestCode == STATE_REQ) {
            if (resultCode == RESULT_OK) {
                String returnData = data.getBundleExtra("BUNDLE").getString("property");
                stateText.setText(returnData);
                stateText.getResources().getColor(R.color.blue_600);

                // A different state clears the district choice. Done stays enabled in public mode,
                // where a state is enough to search, but is disabled in my-listing mode until a
                // district is picked.
                if (!returnData.equals(selectedStateName)) {
                    districtText.setText("Select District");
                    districtText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
                    locationText.setText("Select Location");
                    locationText.setTextColor(ContextCompat.getColor(this,R.color.grey_600));
                    selectedDistrictID = null;
                    selectedDistrictName = null;
                    doneMenuButton.setEnabled(!isMyListing);
                }
                for (State s : states) {
                    if (s.name.equals(returnData)) {
                        selectedStateID = s.id;
                        selectedStateName = s.name;
                        break;
                    }
                }
                // Districts are refetched for the state ID resolved just above.
                getDistricts(null);
            }

        } else if (requestCode == DISTRICT_REQ) {
            if (resultCode == RESULT_OK) {
                String returnData = data.getBundleExtra("BUNDLE").getString("property");
                districtText.setText(returnData);
                districtText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));

                // A different district only recolors the location label; the location itself is
                // reset below for every district pick.
                if (!returnData.equals(selectedDistrictName)) {
                    locationText.setText("Select Location");
                    locationText.setTextColor(ContextCompat.getColor(this,R.color.blue_600));
                }

                for (District d : districts) {
                    if (d.name.equals(returnData)) {
                        selectedDistrictID = d.id;
                        selectedDistrictName = d.name;
                        break;
                    }
                }
                // Any district pick clears the location, enables Done and fetches locations for
                // the new district ID. Picking the same district again also drops the chosen
                // location.
                selectedLocation = "";
                locationText.setText("Select Location");
                doneMenuButton.setEnabled(true);
                getLocations();
            }

        } else if (requestCode == LOCATION_REQ) {
            if (resultCode == RESULT_OK) {
                String returnData = data.getBundleExtra("BUNDLE").getString("property");
                locationText.setText(returnData);
                locationText.getResources().getColor(R.color.blue_600);
                // The location is kept as its name and sent to the search calls unchanged.
                selectedLocation = returnData;
            }
        }
    }
}
