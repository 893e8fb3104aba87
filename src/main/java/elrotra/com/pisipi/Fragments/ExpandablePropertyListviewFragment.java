/*
 * Shows a list of properties, passed in through the fragment arguments, as an expandable list in
 * which each group row has exactly one child row holding more details about the same property.
 * Three header labels sort the shared properties list in place by price, by area or by price per
 * square foot. Each click flips that column's direction and hands the reordered list to the
 * adapter. The area and per-square-foot columns use either built-up or land-area values, chosen by
 * whether the status is SALE and by the fragment's property type, and the same choice sets the
 * area header's label. The host activity must implement OnPropertyListingPressedListener, because
 * onAttach stores it before onCreateView builds the adapter with it.
 */
package elrotra.com.pisipi.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import elrotra.com.pisipi.AnimatedExpandableListView;
import elrotra.com.pisipi.Models.Property;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.PropertyListing.ImagesViewingActivity;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment that controls the property listing view provided to users to
 * view the properties returned (even though this fragment is known as
 * "ExpandablePropertyListviewFragment", only the expandable child listview is used,
 * the entire thing is still using one listview, except making it possible for
 * each item to expand further to show more information
 *
 */
public class ExpandablePropertyListviewFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the three arguments, and onCreate, which
     * reads them back under the same names.
     */
    private static final String ARG_PROPERTY = "property";
    private static final String ARG_PROPERTY_STATUS = "status";
    private static final String ARG_PROPERTY_TYPE = "type";
    /**
     * Set in onAttach, cleared in onDetach, and handed to the adapter when onCreateView builds it.
     */
    private OnPropertyListingPressedListener mListener;

    AnimatedExpandableListView mainListview;

    TextView askingPriceListviewHeader;
    TextView landareaListviewHeader;
    TextView psfListviewHeader;
    /**
     * Shows the fragment's property type followed by "for SALE" or "to RENT".
     */
    TextView propertyTypeStatusTextview;

    /**
     * Assigned near the end of onCreateView, after the header click listeners are set up. The
     * listeners can still use it because they only run on a click, once the view exists.
     */
    AnimatedPropertyExpandableAdapter listAdapter;

    /**
     * Each sort listener flips its flag before sorting, so with a start value of true the first
     * click on a header sorts descending. For example, prices 300, 100, 200 become 300, 200, 100,
     * and a second click gives 100, 200, 300.
     */
    Boolean isPriceAscending = true;
    Boolean isLandAreaAscending = true;
    Boolean isPSFAscending = true;

    /**
     * The same list object is sorted in place by the header listeners and read by the adapter. It
     * stays empty when the fragment has no arguments.
     */
    ArrayList<Property> properties = new ArrayList<>();
    /**
     * Only the value "SALE" is checked, both here and in the adapter; any other value is handled
     * as rent.
     */
    private String propertyStatus;
    private String propertyType;

    public ExpandablePropertyListviewFragment() {

    }

    /**
     * @param properties Parameter 1: an ArrayList containing the property details to be printed in the list
     * @param propertyType Parameter 2: the type of the property displayed (whether it's HOUSES, LAND, APARTMENTS or SHOPS)
     * @param propertyStatus Parameter 3: the status of the property (whether it's for SALE (buy) or RENT
     * @return A new instance of fragment ExpandablePropertyListviewFragment.
     */
    public static ExpandablePropertyListviewFragment newInstance(ArrayList<Property> properties, String propertyType, String propertyStatus) {
        // Stores the list with putSerializable, so the Property entries must be serializable when
        // the bundle is written out.
        ExpandablePropertyListviewFragment fragment = new ExpandablePropertyListviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROPERTY, properties);
        args.putString(ARG_PROPERTY_TYPE, propertyType);
        args.putString(ARG_PROPERTY_STATUS, propertyStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the list stays empty and status and type stay null. onCreateView then
        // calls equals on propertyStatus, so a status is needed before the view is built.
        if (getArguments() != null) {
            properties = (ArrayList<Property>) getArguments().getSerializable(ARG_PROPERTY);
            propertyStatus = getArguments().getString(ARG_PROPERTY_STATUS);
            propertyType = getArguments().getString(ARG_PROPERTY_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_property_listing_expandable_listview, container, false);

        mainListview = (AnimatedExpandableListView)rootView.findViewById(R.id.expandable_property_listview);
        askingPriceListviewHeader = (TextView)rootView.findViewById(R.id.textview_header_askingprice);
        landareaListviewHeader = (TextView)rootView.findViewById(R.id.textview_header_landarea);
        psfListviewHeader = (TextView)rootView.findViewById(R.id.textview_header_psfprice);
        propertyTypeStatusTextview = (TextView)rootView.findViewById(R.id.textview_header_property_type_status);

        final String status;
        // Turns the raw status into a display phrase. The later checks compare against "for SALE"
        // rather than the raw value, so the two must stay in step.
        if(propertyStatus.equals("SALE")) {status = "for SALE";} else { status = "to RENT";}
        propertyTypeStatusTextview.setText(propertyType+" "+status);

        askingPriceListviewHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Flips the flag before sorting, so the comparator reads the new direction for
                    // the whole sort.
                    isPriceAscending = !isPriceAscending;
                    // Collections.sort is stable, so properties with equal prices keep their
                    // current relative order.
                    Collections.sort(properties, new Comparator<Property>() {
                        @Override
                        public int compare(Property lhs, Property rhs) {
                            if(isPriceAscending){
                                return Integer.valueOf(lhs.price).compareTo(rhs.price);
                            } else {
                                return Integer.valueOf(rhs.price).compareTo(lhs.price);
                            }
                        }
                    });
                    // updateData swaps in the same list and calls notifyDataSetChanged, which
                    // redraws the rows in their new order.
                    listAdapter.updateData(properties);
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        });

        // Chooses the area label. Sale apartments show "Built Up" and other sale types show "Land
        // Area". For rent, LAND shows "Land Area" and every other type shows "Built Up". The area
        // and per-square-foot comparators below follow the same four cases.
        if(status.equals("for SALE")) {
            if(propertyType.equals("APARTMENTS")) {
                landareaListviewHeader.setText("Built Up");
            } else {
                landareaListviewHeader.setText("Land Area");
            }
        } else {
            if(propertyType.equals("LAND")) {
                landareaListviewHeader.setText("Land Area");
            } else {
                landareaListviewHeader.setText("Built Up");
            }
        }
        landareaListviewHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    isLandAreaAscending = !isLandAreaAscending;
                    Collections.sort(properties, new Comparator<Property>() {
                        @Override
                        public int compare(Property lhs, Property rhs) {
                            // Sorts on the same value that the area header's label names, using
                            // status and the fragment-wide propertyType, not each property's own
                            // type.
                            if(status.equals("for SALE")) {
                                if (propertyType.equals("APARTMENTS")) {
                                    if (isLandAreaAscending) {
                                        // buildUp is text, so it is parsed on every comparison. A
                                        // null or non-numeric value throws NumberFormatException,
                                        // a subclass of IllegalArgumentException, which the catch
                                        // below handles, so the click ends without refreshing the
                                        // adapter.
                                        return Integer.compare(Integer.parseInt(lhs.buildUp), Integer.parseInt(rhs.buildUp));
                                    } else {
                                        return Integer.compare(Integer.parseInt(rhs.buildUp), Integer.parseInt(lhs.buildUp));
                                    }
                                } else {
                                    if (isLandAreaAscending) {
                                        return Integer.compare(lhs.landArea, rhs.landArea);
                                    } else {
                                        return Integer.compare(rhs.landArea, lhs.landArea);
                                    }
                                }
                            } else {
                                if(propertyType.equals("LAND")) {
                                    if (isLandAreaAscending) {
                                        return Integer.compare(lhs.landArea, rhs.landArea);
                                    } else {
                                        return Integer.compare(rhs.landArea, lhs.landArea);
                                    }
                                } else {
                                    if (isLandAreaAscending) {
                                        return Integer.compare(Integer.parseInt(lhs.buildUp), Integer.parseInt(rhs.buildUp));
                                    } else {
                                        return Integer.compare(Integer.parseInt(rhs.buildUp), Integer.parseInt(lhs.buildUp));
                                    }
                                }
                            }
                        }
                    });
                    listAdapter.updateData(properties);
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        });

        psfListviewHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    isPSFAscending = !isPSFAscending;
                    Collections.sort(properties, new Comparator<Property>() {
                        @Override
                        public int compare(Property lhs, Property rhs) {
                            // Uses the same four cases as the area sort: the built-up price per
                            // square foot where the header reads "Built Up", and the land-area
                            // price per square foot where it reads "Land Area".
                            if(status.equals("for SALE")) {
                                if (propertyType.equals("APARTMENTS")) {
                                    if (isPSFAscending) {
                                        return Integer.compare(lhs.pricePerSFBuiltUp, rhs.pricePerSFBuiltUp);
                                    } else {
                                        return Integer.compare(rhs.pricePerSFBuiltUp, lhs.pricePerSFBuiltUp);
                                    }
                                } else {
                                    if (isPSFAscending) {
                                        return Integer.compare(lhs.pricePerSFLandArea, rhs.pricePerSFLandArea);
                                    } else {
                                        return Integer.compare(rhs.pricePerSFLandArea, lhs.pricePerSFLandArea);
                                    }
                                }
                            } else {
                                if(propertyType.equals("LAND")) {
                                    if (isPSFAscending) {
                                        return Integer.compare(lhs.pricePerSFLandArea, rhs.pricePerSFLandArea);
                                    } else {
                                        return Integer.compare(rhs.pricePerSFLandArea, lhs.pricePerSFLandArea);
                                    }
                                } else {
                                    if (isPSFAscending) {
                                        return Integer.compare(lhs.pricePerSFBuiltUp, rhs.pricePerSFBuiltUp);
                                    } else {
                                        return Integer.compare(rhs.pricePerSFBuiltUp, lhs.pricePerSFBuiltUp);
                                    }
                                }
                            }
                        }
                    });
                    listAdapter.updateData(properties);
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        });

        // Init adapter
        listAdapter = new AnimatedPropertyExpandableAdapter(getActivity(), propertyStatus, false, mListener);
        // setData does not notify, because the adapter is not yet attached to the list view. This
        // fragment passes false for showCheckbox, which hides each row's checkbox and leaves the
        // detail status line untouched.
        listAdapter.setData(properties);
        mainListview.setAdapter(listAdapter);
        // Sends the tapped position, used as an index into properties, along with that property to
        // the host, but only while a host is attached.
        mainListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mListener != null) {
                    mListener.onExpandablePropertyListTapped(position, properties.get(position));
                }
            }
        });


        mainListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Handles group taps itself so that expanding and collapsing go through the list's
            // animated methods.
            @Override public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
                if (mainListview.isGroupExpanded(groupPosition)) {
                    mainListview.collapseGroupWithAnimation(groupPosition);
                } else {
                    mainListview.expandGroupWithAnimation(groupPosition);
                }

                // Returning true marks the click as handled, so the list does not also run its
                // default expand or collapse.
                return true;
            }
        });


        return rootView;
    }

    /**
     * Formats with US grouping and no decimals, for example 1234567.0 becomes "1,234,567". Callers
     * pass int values here, which widen to double.
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###");
        return formatter.format(d);
    }


    /**
     * Caches the group row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public static class PropertyGroupHolder {
        TextView propertyNameTextView;
        TextView propertyAskingTextView;
        TextView propertyOtherInfoTextView;
        TextView propertyLandAreaTextView;
        TextView propertyPSFTextView;
        ImageView checkbox;
        RelativeLayout checkboxLayout;
        LinearLayout statusLayout;
    }
    /**
     * Caches the detail row's child views in the same way for recycled child rows.
     */
    public static class PropertyChildHolder {
        TextView propertySubTypeTextView;
        LinearLayout statusLayout;
        TextView propertyBuildUpTextView;
        LinearLayout tenureLayout;
        TextView propertyTenureTextView;
        TextView propertyOtherInfoTextView;
        LinearLayout agentLayout;
        TextView propertyAgentTextView;
        TextView propertyAgentMobileTextView;
        TextView propertyAgencyTextView;
        TextView propertyFacilitiesTextView;
        TextView propertyRoomsTextView;
        TextView propertyFurnishingTextView;
        TextView propertyReferenceTextView;
        TextView propertyStatusTextView;
        TextView propertyDimensionTextView;
        LinearLayout dimensionLayout;
        ImageButton viewPhotosBtn;
    }
    /**
     * Each property is one group with exactly one child, and both are built from the same
     * Property. The list is read by position on every call, so it must not be null once the
     * adapter is attached.
     */
    public static class AnimatedPropertyExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private String propertyStatus;
        private LayoutInflater inflater;
        private List<Property> properties;
        /**
         * When true, group rows show a selection checkbox and detail rows show a status line.
         */
        private Boolean showCheckbox = false;
        private OnPropertyListingPressedListener listener;

        private Context mContext;

        public AnimatedPropertyExpandableAdapter(Context context, String propertyStatus, Boolean showCheckbox, OnPropertyListingPressedListener listener) {
            inflater = LayoutInflater.from(context);
            this.showCheckbox = showCheckbox;
            this.propertyStatus = propertyStatus;
            this.listener = listener;
            this.mContext = context;
        }

        /**
         * Only replaces the reference and does not redraw; use it before the adapter is attached.
         */
        public void setData(List<Property> properties) {
            this.properties = properties;
        }

        /**
         * Replaces the reference and notifies observers, so the attached list redraws.
         */
        public void updateData(ArrayList<Property> properties) {
            this.properties = properties;
            this.notifyDataSetChanged();
        }

        @Override
        public Property getChild(int groupPosition, int childPosition) {
            // each group has a single child showing the same property
            return (properties.get(groupPosition));
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Builds or reuses a detail row and fills it from the property at groupPosition. It also
         * attaches click handlers for the photo button and the agent area, which capture that
         * property.
         */
        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

            PropertyChildHolder holder;
            final Property property = getChild(groupPosition, childPosition);
            String propertyType = "";

            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused from the view's tag.
            if (convertView == null) {
                holder = new PropertyChildHolder();
                convertView = inflater.inflate(R.layout.row_child_property_listing, parent, false);
                holder.propertySubTypeTextView = (TextView) convertView.findViewById(R.id.textview_property_subtype);
                holder.propertyBuildUpTextView = (TextView) convertView.findViewById(R.id.textview_property_buildup);
                holder.propertyTenureTextView = (TextView) convertView.findViewById(R.id.textview_property_tenure);
                holder.propertyOtherInfoTextView = (TextView) convertView.findViewById(R.id.textview_property_other_info);
                holder.propertyAgentTextView = (TextView) convertView.findViewById(R.id.textview_property_listing_agent);
                holder.propertyAgentMobileTextView = (TextView) convertView.findViewById(R.id.textview_property_listing_agent_mobile);
                holder.propertyAgencyTextView = (TextView) convertView.findViewById(R.id.textview_property_agencyname);
                holder.propertyFacilitiesTextView = (TextView) convertView.findViewById(R.id.textview_property_facilities);
                holder.propertyRoomsTextView = (TextView) convertView.findViewById(R.id.textview_property_rooms);
                holder.propertyFurnishingTextView = (TextView) convertView.findViewById(R.id.textview_property_furnishing);
                holder.propertyReferenceTextView = (TextView) convertView.findViewById(R.id.textview_property_reference);
                holder.propertyDimensionTextView = (TextView) convertView.findViewById(R.id.textview_property_dimension);
                holder.dimensionLayout = (LinearLayout) convertView.findViewById(R.id.layout_dimension);
                holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.layout_status);
                holder.tenureLayout = (LinearLayout) convertView.findViewById(R.id.layout_tenure);
                holder.agentLayout = (LinearLayout) convertView.findViewById(R.id.layout_agent);
                holder.propertyStatusTextView = (TextView) convertView.findViewById(R.id.textview_property_status);
                holder.viewPhotosBtn = (ImageButton) convertView.findViewById(R.id.imagebutton_view_photos);

                //preserve the references in the view using a holder object
                convertView.setTag(holder);
            } else {
                holder = (PropertyChildHolder) convertView.getTag();
            }

            // The row's own property type drives the dimension check below, and it defaults to an
            // empty string so the equals calls cannot fail on null.
            if (property.propertyType != null) {
                propertyType = property.propertyType;
            }
            holder.propertySubTypeTextView.setText(property.subType);
            // A null buildUp shows blank. Any other value is parsed as a whole number and grouped,
            // for example "2500" becomes "2,500".
            if (property.buildUp == null) {
                holder.propertyBuildUpTextView.setText("");
            } else {
                holder.propertyBuildUpTextView.setText(doubleToStringNoDecimal(Integer.parseInt(property.buildUp)));
            }
            // Dimension is shown only for sale listings whose own type is HOUSES or SHOPS.
            if (propertyStatus.equals("SALE")) {
                if (propertyType.equals("HOUSES") || propertyType.equals("SHOPS")) {
                    holder.dimensionLayout.setVisibility(View.VISIBLE);
                    holder.propertyDimensionTextView.setText(property.dimension);
                }
            }
            // Rent listings hide the tenure line, and other statuses fill it.
            if (propertyStatus.equals("RENT")) {
                holder.tenureLayout.setVisibility(View.GONE);
            } else {
                holder.propertyTenureTextView.setText(property.tenure);
            }
            holder.propertyOtherInfoTextView.setText(property.otherInfo);
            holder.propertyAgentTextView.setText(property.calledName);
            holder.propertyAgentMobileTextView.setText(property.mobile);
            holder.propertyAgencyTextView.setText(property.agencyName);
            holder.propertyFacilitiesTextView.setText(property.facilities);
            holder.propertyReferenceTextView.setText(property.reference);

            // The status line is filled only when the checkbox mode is on.
            if (showCheckbox) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.propertyStatusTextView.setText(property.status);
            }

            // Builds a short summary of rooms, bathrooms and car parks, leaving out null or "0"
            // parts. Bedroom "3", bathroom "2", car park "1" gives "3R2B 1CP". Bedroom "3",
            // bathroom "0", car park "2" gives "3R 2CP", because the trailing space after R is
            // added only when there is no bathroom part.
            String roomsValue = "";
            if (property.bedroom != null) {
                if (!property.bedroom.equals("0")) {
                    if(property.bathroom == null || property.bathroom.equals("0")) {
                        roomsValue = property.bedroom + "R ";
                    } else {
                        roomsValue = property.bedroom + "R";
                    }
                }
            }

            String bathroomsValue = "";
            if (property.bathroom != null) {
                if (!property.bathroom.equals("0")) {
                    bathroomsValue = property.bathroom + "B ";
                }
            }

            String carparksValue = "";
            if (property.carpark != null) {
                if (!property.carpark.equals("0")) {
                    carparksValue = property.carpark + "CP";
                }
            }
            String rooms = roomsValue + bathroomsValue + carparksValue;
            holder.propertyRoomsTextView.setText(rooms);

            holder.propertyFurnishingTextView.setText(property.furnishing);

            // ImageView's int alpha runs from 0 to 255, so a listing with an image count below 1
            // shows a dimmed button. The button still responds to taps.
            holder.viewPhotosBtn.setAlpha(property.imageCount < 1 ? 100 : 255);
            // Fetches the listing's image list by its reference code and opens the image viewer
            // with the returned IDs.
            holder.viewPhotosBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ProgressDialog loadingProgressDialog;
                    // The dialog cannot be cancelled by the user, so both callbacks below dismiss
                    // it.
                    loadingProgressDialog = ProgressDialog.show(mContext, "Retrieving Data...", "Please wait...", false, false);
                    SoapEncodingSingleton.getSharedInstance(mContext).getPropertyImages(property.reference, new SoapEncodingSingleton.SoapCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // The dialog is dismissed before parsing, so it closes even when
                            // parsing fails.
                            if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                                loadingProgressDialog.dismiss();
                            }
                            ArrayList<String> photoLinks = new ArrayList<String>();
                            try {
                                // Expects a "result" array whose objects each carry an "ImageID"
                                // string. A missing key or wrong shape throws JSONException and
                                // shows the no-images toast. An empty array still opens the viewer
                                // with an empty list.
                                JSONArray resultsArray = result.getJSONArray("result");
                                for(int i=0;i<resultsArray.length();i++){
                                    photoLinks.add(resultsArray.getJSONObject(i).getString("ImageID"));
                                }

                                // The IDs go to ImagesViewingActivity under the extra
                                // "photoLinks".
                                Intent intent = new Intent(mContext, ImagesViewingActivity.class);
                                intent.putStringArrayListExtra("photoLinks", photoLinks);
                                mContext.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "No images provided for this listing.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError() {
                            if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                                loadingProgressDialog.dismiss();
                            }
                            MyLibrary.showSimpleAlert(mContext, "Sorry", "We have failed to retrieve the pictures", null);
                        }
                    });
                }
            });

            // Opens a menu to dial the agent or add them to contacts. It does nothing unless both
            // the name and the mobile number are present.
            holder.agentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(property.calledName != null && property.mobile != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(property.calledName + " " + property.mobile);

                        String[] items = {"Call " + property.calledName, "Add To Contacts"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index matches the items array: 0 is the dial entry and 1 is
                                // the add-to-contacts entry.
                                switch (which) {
                                    case 0:
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // but does not place the call.
                                        Uri number = Uri.fromParts("tel", property.mobile, null);
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                        mContext.startActivity(callIntent);
                                        break;
                                    case 1:
                                        // Opens the system's new-contact screen with the name and
                                        // phone number filled in, for the user to confirm.
                                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                                        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                                        intent.putExtra(ContactsContract.Intents.Insert.NAME, property.calledName)
                                                .putExtra(ContactsContract.Intents.Insert.PHONE, property.mobile);
                                        mContext.startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                        builder.show();
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Property getGroup(int i) {
            // Groups and children share the same list index, so a sort moves each group and its
            // detail together.
            return (properties.get(i));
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
        public View getGroupView(final int groupPosition, final boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            PropertyGroupHolder holder;
            final Property property = getGroup(groupPosition);

            // Each text has a fallback for a null field, so the row shows blanks instead of
            // "null". buildupSize falls back to "0" because it is parsed below.
            String name = "";
            String currency = "";
            String otherInfo = "";
            String propertyType = "";
            String buildupSize = "0";
            String psfk = "";
            String psfl = "";

            if (convertView == null) {
                holder = new PropertyGroupHolder();
                convertView = inflater.inflate(R.layout.row_main_property_listing, parent, false);

                holder.propertyNameTextView = (TextView) convertView.findViewById(R.id.textview_property_name);
                holder.propertyAskingTextView = (TextView) convertView.findViewById(R.id.textview_property_askingprice);
                holder.propertyOtherInfoTextView = (TextView) convertView.findViewById(R.id.textview_property_other);
                holder.propertyLandAreaTextView = (TextView) convertView.findViewById(R.id.textview_property_landarea);
                holder.propertyPSFTextView = (TextView) convertView.findViewById(R.id.textview_property_psf);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.imageview_checkbox);
                holder.checkboxLayout = (RelativeLayout) convertView.findViewById(R.id.layout_checkbox);

                //preserve the references in the view using a holder object
                convertView.setTag(holder);
            } else {
                holder = (PropertyGroupHolder) convertView.getTag();
            }

            if (property.location != null) {
                name = property.location;
            }
            if (property.currency != null) {
                currency = property.currency;
            }
            if (property.otherInfo != null) {
                otherInfo = property.otherInfo;
            }
            if (property.propertyType != null) {
                propertyType = property.propertyType;
            }
            if (property.buildUp != null) {
                buildupSize = property.buildUp;
            }
            if (property.psfkString != null) {
                psfk = property.psfkString;
            }
            if (property.psflString != null) {
                psfl = property.psflString;
            }

            holder.propertyNameTextView.setText(name);
            // Price is shown with the currency code and grouped digits, for example "MYR" with
            // 450000 gives "MYR 450,000".
            holder.propertyAskingTextView.setText(currency + " " + doubleToStringNoDecimal(property.price));
            holder.propertyOtherInfoTextView.setText(otherInfo);
            if (propertyStatus.equals("SALE")) {
                if (propertyType.equals("APARTMENTS")) {
                    // Sale apartments parse buildupSize as an integer, and a null buildUp arrives
                    // here as "0", as the text "null" does.
                    holder.propertyLandAreaTextView.setText(doubleToStringNoDecimal(Integer.parseInt(buildupSize)));
                    holder.propertyPSFTextView.setText(currency + " " + doubleToStringNoDecimal(property.pricePerSFBuiltUp));
                } else {
                    holder.propertyLandAreaTextView.setText(doubleToStringNoDecimal(property.landArea));
                    holder.propertyPSFTextView.setText(currency + " " + doubleToStringNoDecimal(property.pricePerSFLandArea));
                }
            } else {
                // Rent rows show the strings psfkString and psflString, formatted elsewhere,
                // instead of the integer per-square-foot fields used for sale rows.
                if (propertyType.equals("LAND")) {
                    holder.propertyLandAreaTextView.setText(doubleToStringNoDecimal(property.landArea));
                    holder.propertyPSFTextView.setText(currency + " " + psfk);
                } else {
                    holder.propertyLandAreaTextView.setText(doubleToStringNoDecimal(Integer.parseInt(buildupSize)));
                    holder.propertyPSFTextView.setText(currency + " " + psfl);
                }
            }

            // Visibility is set on every bind so that a recycled row matches the current mode.
            holder.checkboxLayout.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);

            if (showCheckbox) {
                holder.checkbox.setImageResource(property.isSelected ? R.drawable.ic_checked : R.drawable.ic_unchecked);
            }

            // Toggles selection on the shared Property object itself, so the state survives
            // recycling and sorting. This handler calls the listener without a null check, so the
            // adapter needs a listener whenever the checkbox can be tapped.
            holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    property.isSelected = !property.isSelected;
                    holder.checkbox.setImageResource(property.isSelected ? R.drawable.ic_checked : R.drawable.ic_unchecked);
                    listener.onExpandablePropertyListTapped(groupPosition, property);
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPos, int childPos) {
            return true;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPropertyListingPressedListener) {
            mListener = (OnPropertyListingPressedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPropertyListingPressedListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called with a row position and its property when a list item or, in checkbox mode, a
     * checkbox is tapped.
     */
    public interface OnPropertyListingPressedListener {

        void onExpandablePropertyListTapped(int position,Property property);
    }

}
