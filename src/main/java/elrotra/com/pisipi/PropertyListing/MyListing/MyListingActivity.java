/*
 * Lists an agent's own properties of one status and type in an expandable list, with data and
 * filters read from the launching intent. An adapter callback keeps a selection list in step with
 * the rows the user ticks. Tapping the price, area and per-square-foot headers sorts the shared
 * property list in place and pushes it back to the adapter. Archive, delete and edit act on the
 * selection. The first two call the SOAP service singleton once per property and refresh the list
 * on each success. Edit opens the listing editor for one property and, when it returns RESULT_OK,
 * refetches the whole list with the same filters.
 */
package elrotra.com.pisipi.PropertyListing.MyListing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import elrotra.com.pisipi.AnimatedExpandableListView;
import elrotra.com.pisipi.Fragments.ExpandablePropertyListviewFragment;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.Models.Property;
import elrotra.com.pisipi.PropertyListing.AddListing.AddListingPage2Activity;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListingActivity extends AppCompatActivity{

    /**
     * Backing list for the adapter; sorting, deletes and reloads all change or replace it and then
     * call updateData.
     */
    private ArrayList<Property> myProperties = new ArrayList<>();
    /**
     * Properties ticked in the list, kept unique by id through the adapter callback.
     */
    private ArrayList<Property> selectedProperties = new ArrayList<>();
    private ExpandablePropertyListviewFragment.AnimatedPropertyExpandableAdapter listAdapter;
    private AnimatedExpandableListView expandableListView;
    /**
     * Each sort flag starts true and is flipped before sorting. The first tap on a header
     * therefore sorts descending, the second ascending, and so on.
     */
    private Boolean isPriceAscending = true;
    private Boolean isLandAreaAscending = true;
    private Boolean isPSFAscending = true;
    private String propertyStatus;
    private String propertyType;
    private Agent currentAgent;
    private String selectedCountryID;
    private String selectedStateName;
    private String selectedDistrictName;
    private String selectedLocation;
    /**
     * Request code for the edit screen, checked in onActivityResult.
     */
    private static final int EDIT_REQ = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_listing);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent must carry a bundle under "BUNDLE" holding the property list and the agent.
        // propertyStatus and propertyType must also be present, because equals is called on them
        // below.
        myProperties = (ArrayList<Property>) getIntent().getBundleExtra("BUNDLE").getSerializable("searchResultProperties");
        currentAgent = (Agent) getIntent().getBundleExtra("BUNDLE").getSerializable("currentAgent");
        propertyStatus = getIntent().getStringExtra("propertyStatus");
        propertyType = getIntent().getStringExtra("propertyType");
        selectedCountryID = getIntent().getStringExtra("countryID");
        selectedStateName = getIntent().getStringExtra("stateName");
        selectedDistrictName = getIntent().getStringExtra("districtName");
        selectedLocation = getIntent().getStringExtra("location");

        TextView askingPriceHeaderText = (TextView) findViewById(R.id.textview_header_askingprice);
        TextView landAreaHeaderText = (TextView) findViewById(R.id.textview_header_landarea);
        TextView psfPriceHeaderText = (TextView) findViewById(R.id.textview_header_psfprice);
        TextView propertyTypeForHeaderText = (TextView) findViewById(R.id.textview_header_property_type_status);
        expandableListView = (AnimatedExpandableListView) findViewById(R.id.mylisting_listview);
        // Final so the comparators below can capture it. Any status other than "SALE" is shown as
        // a rent listing.
        final String status;
        if(propertyStatus.equals("SALE")){
            status = "for SALE";
        }
        else{
            status ="to RENT";
        }

        propertyTypeForHeaderText.setText(propertyType+" "+status);
        // Syncs the selection with each tap. A newly selected property is added unless one with
        // the same id is already there, and a deselected one is removed by id. The loops walk a
        // copy so removing from selectedProperties mid-loop does not throw
        // ConcurrentModificationException.
        ExpandablePropertyListviewFragment.OnPropertyListingPressedListener expandablePropertyListingPressedListener = new ExpandablePropertyListviewFragment.OnPropertyListingPressedListener() {
            @Override
            public void onExpandablePropertyListTapped(int i, Property mItem) {
                if(mItem.isSelected){
                    for (Property pro : new ArrayList<>(selectedProperties))
                    {
                        if (pro.id == mItem.id)
                            return ;
                    }
                    selectedProperties.add(mItem);
                }
                else{
                    for (Property pro : new ArrayList<>(selectedProperties))
                    {
                        if (pro.id == mItem.id)
                        {
                            selectedProperties.remove(pro);
                        }
                    }
                }
            }
        };

        listAdapter = new ExpandablePropertyListviewFragment.AnimatedPropertyExpandableAdapter(this, propertyStatus,true,expandablePropertyListingPressedListener);
        listAdapter.setData(myProperties);
        expandableListView.setAdapter(listAdapter);





        // Returning true stops the list's own expand handling, so groups open and close only
        // through the animated calls.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        askingPriceHeaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flipped before sorting: with the flag at its initial true, the first tap
                    // sorts highest price first.
                    isPriceAscending = !isPriceAscending;

                    Collections.sort(myProperties, new Comparator<Property> () {
                        @Override
                        public int compare(final Property object1, final Property object2) {
                            if (isPriceAscending)
                                return Integer.valueOf(object1.price).compareTo(Integer.valueOf(object2.price));
                            else
                                return Integer.valueOf(object2.price).compareTo(Integer.valueOf(object1.price));
                        }
                    });
                    listAdapter.updateData(myProperties);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            }
        });

        // Picks which area the column shows: sale apartments and all non-land rentals use built-up
        // area, while other sale types and land rentals use land area. The area and
        // per-square-foot comparators follow the same mapping.
        if(status.equals("for SALE")){
            if(propertyType.equals("APARTMENTS")) {
                landAreaHeaderText.setText("Built Up");
            }
            else{
                landAreaHeaderText.setText("Land Area");
            }
        }
        else{
            if(propertyType.equals("LAND")) {
                landAreaHeaderText.setText("Land Area");
            }
            else{
                landAreaHeaderText.setText("Built Up");
            }
        }

        landAreaHeaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isLandAreaAscending = !isLandAreaAscending;
                    Collections.sort(myProperties, new Comparator<Property>() {
                        @Override
                        public int compare(final Property object1, final Property object2) {
                            if (status.equals("for SALE")) {
                                if(propertyType.equals("APARTMENTS")) {
                                    if(isLandAreaAscending) {
                                        // buildUp is held as text and parsed here, so every listed
                                        // property must have an integer string in it for this
                                        // column to sort.
                                        return Integer.compare(Integer.parseInt(object1.buildUp), Integer.parseInt(object2.buildUp));
                                    }
                                    else {
                                        return Integer.compare(Integer.parseInt(object2.buildUp), Integer.parseInt(object1.buildUp));
                                    }
                                }
                                else{
                                    if(isLandAreaAscending) {
                                        return Integer.compare(object1.landArea, object2.landArea);
                                    }
                                    else {
                                        return Integer.compare(object2.landArea, object1.landArea);
                                    }
                                }
                            } else {
                                if(propertyType.equals("LAND")) {
                                    if(isLandAreaAscending) {
                                        return Integer.compare(object1.landArea, object2.landArea);
                                    }
                                    else {
                                        return Integer.compare(object2.landArea, object1.landArea);
                                    }
                                }
                                else{
                                    if(isLandAreaAscending) {
                                        return Integer.compare(Integer.parseInt(object1.buildUp), Integer.parseInt(object2.buildUp));
                                    }
                                    else {
                                        return Integer.compare(Integer.parseInt(object2.buildUp), Integer.parseInt(object1.buildUp));
                                    }
                                }
                            }
                        }
                    });
                    listAdapter.updateData(myProperties);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        psfPriceHeaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isPSFAscending = !isPSFAscending;
                    Collections.sort(myProperties, new Comparator<Property> () {
                        @Override
                        public int compare(final Property object1, final Property object2) {
                            // Uses the price per square foot that matches the area column: the
                            // built-up figure where that column shows built-up area, the land
                            // figure otherwise.
                            if(status.equals("for SALE")) {
                                if(propertyType.equals("APARTMENTS")) {
                                    if(isPSFAscending) {
                                        return Integer.compare(object1.pricePerSFBuiltUp, object2.pricePerSFBuiltUp);
                                    }
                                    else {
                                        return Integer.compare(object2.pricePerSFBuiltUp, object1.pricePerSFBuiltUp);
                                    }
                                }
                                else{
                                    if(isPSFAscending) {
                                        return Integer.compare(object1.pricePerSFLandArea, object2.pricePerSFLandArea);
                                    }
                                    else {
                                        return Integer.compare(object2.pricePerSFLandArea, object1.pricePerSFLandArea);
                                    }
                                }
                            }
                            else {
                                if(propertyType.equals("LAND")) {
                                    if(isPSFAscending) {
                                        return Integer.compare(object1.pricePerSFLandArea, object2.pricePerSFLandArea);
                                    }
                                    else {
                                        return Integer.compare(object2.pricePerSFLandArea, object1.pricePerSFLandArea);
                                    }
                                }
                                else {
                                    if(isPSFAscending) {
                                        return Integer.compare(object1.pricePerSFBuiltUp, object2.pricePerSFBuiltUp);
                                    }
                                    else {
                                        return Integer.compare(object2.pricePerSFBuiltUp, object1.pricePerSFBuiltUp);
                                    }
                                }
                            }
                        }
                    });
                    listAdapter.updateData(myProperties);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs at least one selected property. After a confirmation whose wording depends on the
     * count, one archive request goes out per property. Each success marks that property
     * "Archived" and refreshes the adapter. Failures change nothing and show no message.
     */
    public void onArchiveTapped(View v){
        if(selectedProperties.size() >= 1){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            if(selectedProperties.size() > 1)
                alertDialog.setMessage("Are you sure you want to archive these "+selectedProperties.size() +" properties?");
            else
                alertDialog.setMessage("Are you sure you want to archive this property?");


            alertDialog.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            for (final Property pro : selectedProperties) {
                                SoapEncodingSingleton.getSharedInstance(MyListingActivity.this).archiveMyListing(pro.id, new SoapEncodingSingleton.SoapCallback() {
                                    @Override
                                    public void onSuccess(JSONObject successResponse) {
                                        pro.status = "Archived";
                                        // Looks for the listed property with the same id and
                                        // refreshes the adapter once for it.
                                        for(Property selProProperty : myProperties){
                                            if(selProProperty.id.equals(pro.id)){

                                               selProProperty = pro;
                                                listAdapter.updateData(myProperties);
                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                        }

                    });

            alertDialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });

    // Showing Alert Message
            alertDialog.create().show();
        }
        else{
            // With nothing selected, an informational dialog is shown and nothing is sent.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Hey there!");
            alertDialog.setMessage("Please choose one or more properties to archive");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
            return;
        }
    }

    /**
     * Needs at least one selected property. After confirmation, one delete request goes out per
     * property, and each success removes that property from myProperties and refreshes the
     * adapter.
     */
    public void onDeleteTapped(View v){
        if(selectedProperties.size() < 1){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Hey there!");
            alertDialog.setMessage("Please choose one or more properties to delete");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        if(selectedProperties.size() > 1)
            alertDialog.setMessage("Are you sure you want to delete these "+selectedProperties.size() +" properties?");
        else
            alertDialog.setMessage("Are you sure you want to delete this property?");


        alertDialog.setPositiveButton("yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        for(final Property pro : selectedProperties){
                            SoapEncodingSingleton.getSharedInstance(MyListingActivity.this).deleteMyListing(pro.id, new SoapEncodingSingleton.SoapCallback() {
                                @Override
                                public void onSuccess(JSONObject successResponse) {
                                    myProperties.remove(pro);
                                    listAdapter.updateData(myProperties);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                        // The selection is cleared right after the requests are issued, before any
                        // reply. Each callback still removes the right property because it
                        // captured its own final pro.
                        selectedProperties = new ArrayList<>();
                    }
                });

        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.create().show();
    }

    public void onEditTapped(View v){
        // Editing needs exactly one selected property; zero or several show the same prompt.
        if(selectedProperties.size() == 0 || selectedProperties.size() > 1){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Hey there!");
            alertDialog.setMessage("Please select one property to edit");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
            return;
        }

        Property selectedPro = selectedProperties.get(0);

        // Sends the screen's status, type and country together with the selected property's own
        // subtype, state, district and location, so the editor opens filled in for that property.
        Intent intentListing = new Intent(this,AddListingPage2Activity.class);
        intentListing.putExtra("selectedStatus", propertyStatus);
        intentListing.putExtra("selectedType", propertyType);
        intentListing.putExtra("selectedSubType", selectedPro.subType);
        intentListing.putExtra("selectedCountryID", selectedCountryID);
        intentListing.putExtra("isEditProperty",true);
        intentListing.putExtra("propertyToBeEdited", selectedPro);
        intentListing.putExtra("selectedState", selectedPro.state);
        intentListing.putExtra("selectedDistrict", selectedPro.district);
        intentListing.putExtra("selectedLocation", selectedPro.location);
        intentListing.putExtra("currentAgent", currentAgent);
        // The result returns to onActivityResult under EDIT_REQ.
        startActivityForResult(intentListing,EDIT_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQ) {
            if (resultCode == RESULT_OK) {
                // Refetches with the filters this screen was opened with and the agent's id, since
                // the edited property may have changed in ways only the service reflects.
                SoapEncodingSingleton.getSharedInstance(this).getMyListing(propertyStatus, propertyType, selectedCountryID, selectedStateName, selectedDistrictName, selectedLocation, currentAgent.id,  new SoapEncodingSingleton.SoapCallback() {
                    @Override
                    public void onSuccess(JSONObject successResponse) {

                        // Builds a new list rather than changing the old one. If parsing fails
                        // partway, the properties read before the error are kept and shown.
                        myProperties = new ArrayList<>();
                        try {
                            JSONArray propertyElementsArray = successResponse.getJSONArray("result");
                            for (int i = 0; i < propertyElementsArray.length(); i++) {
                                JSONObject property = propertyElementsArray.getJSONObject(i);
                                final Property eachProperty = new Property(property);
                                myProperties.add(eachProperty);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The reloaded list is shown in ascending price order, but
                        // isPriceAscending is left as it was. If it is still true, the next price
                        // tap sorts descending.
                        Collections.sort(myProperties, new Comparator<Property> () {
                            @Override
                            public int compare(final Property object1, final Property object2) {
                                return Integer.valueOf(object1.price).compareTo(Integer.valueOf(object2.price));
                            }
                        });
                        // The selection is dropped because the reloaded Property objects replace
                        // the ones that were ticked.
                        selectedProperties = new ArrayList<>();
                        listAdapter.updateData(myProperties);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    /**
     * Callback type carrying a row index and its property.
     */
    public interface OnListInteractionListener {
        void onListInteraction(int index, Property mPro);
    }

}
