/*
 * Binds each Property in the list to a selectable row, and picks which area and per-area price to
 * show from the adapter-wide status and each property's own type. Tapping a row flips that
 * property's isSelected flag, redraws the check icon and reports the bound position and the
 * property to the listener. The list is kept by reference, not copied, so the caller can read the
 * flags the taps change.
 */
package elrotra.com.pisipi.PropertyListing.MyListing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elrotra.com.pisipi.Fragments.ExpandablePropertyListviewFragment;
import elrotra.com.pisipi.Models.Property;
import elrotra.com.pisipi.R;

import java.util.ArrayList;

public class MyListingRecyclerViewAdapter extends RecyclerView.Adapter<MyListingRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list, read directly by binding and by getItemCount, so later changes the caller
     * makes to it appear on the next bind or notify.
     */
    private final ArrayList<Property> properties;
    /**
     * May be null; if it is, taps on a row neither toggle the selection nor report anything.
     */
    private final MyListingActivity.OnListInteractionListener mListener;
    /**
     * Only propertyStatus steers binding, through an exact match with "SALE"; any other value,
     * including "sale" in lower case, takes the rent branch. The type branch reads each property's
     * own propertyType.
     */
    private String propertyStatus,propertyType;

    public MyListingRecyclerViewAdapter(ArrayList<Property> items, String propertyStatus, String propertyType, MyListingActivity.OnListInteractionListener listener) {
        properties = items;
        mListener = listener;
        this.propertyStatus = propertyStatus;
        this.propertyType = propertyType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_main_property_listing, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int propertyPosition) {
        final Property property = properties.get(propertyPosition);
        holder.propertyNameTextView.setText(property.location);
        holder.propertyAskingTextView.setText(property.currency + " "+ ExpandablePropertyListviewFragment.doubleToStringNoDecimal(property.price));

        holder.propertyOtherInfoTextView.setText(property.otherInfo);

        // Sale rows show built-up area for "APARTMENTS" and land area for other types, with a
        // formatted per-area price. Other rows show land area only for "LAND", and use ready-made
        // strings for the per-area price. For example, status "RENT" with type "LAND" shows
        // landArea and psfkString.
        if (propertyStatus.equals("SALE"))
        {
            if (property.propertyType.equals("APARTMENTS")) {
                // buildUp is a string parsed as an int before formatting, so "1200" gives 1200,
                // while text such as "1200.5" or an empty string throws NumberFormatException.
                holder.propertyLandAreaTextView.setText(ExpandablePropertyListviewFragment.doubleToStringNoDecimal(Integer.parseInt(property.buildUp)));
                holder.propertyPSFTextView.setText(property.currency + " "+ ExpandablePropertyListviewFragment.doubleToStringNoDecimal(property.pricePerSFBuiltUp));
            }
            else {
                holder.propertyLandAreaTextView.setText(ExpandablePropertyListviewFragment.doubleToStringNoDecimal(property.landArea));
                holder.propertyPSFTextView.setText(property.currency + " "+ ExpandablePropertyListviewFragment.doubleToStringNoDecimal(property.pricePerSFLandArea));
            }
        }
        else
        {
            if (property.propertyType.equals("LAND")) {
                holder.propertyLandAreaTextView.setText(ExpandablePropertyListviewFragment.doubleToStringNoDecimal(property.landArea));
                holder.propertyPSFTextView.setText(property.currency + " "+ property.psfkString);
            }
            else {
                holder.propertyLandAreaTextView.setText( ExpandablePropertyListviewFragment.doubleToStringNoDecimal(Integer.parseInt(property.buildUp)));
                holder.propertyPSFTextView.setText(property.currency + " "+ property.psflString);
            }
        }

        // Set on every bind because a recycled holder still shows the icon of the property it last
        // displayed.
        holder.checkbox.setImageResource(properties.get(propertyPosition).isSelected ? R.drawable.ic_checked : R.drawable.ic_unchecked);

        // A new listener is attached on each bind, so it captures this bind's property and
        // position, not those of an earlier use of the holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Toggle the selection and notify the listener
                    property.isSelected = !property.isSelected;
                    holder.checkbox.setImageResource(property.isSelected ? R.drawable.ic_checked : R.drawable.ic_unchecked);
                    // The position reported is the one this row was bound with.
                    mListener.onListInteraction(propertyPosition, property);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView propertyNameTextView;
        public final TextView propertyAskingTextView;
        public final TextView propertyLandAreaTextView;
        public final TextView propertyOtherInfoTextView;
        public final TextView propertyPSFTextView;

        public final ImageView checkbox;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            propertyNameTextView = (TextView)view.findViewById(R.id.textview_property_name);
            propertyAskingTextView = (TextView)view.findViewById(R.id.textview_property_askingprice);
            propertyOtherInfoTextView = (TextView)view.findViewById(R.id.textview_property_other);
            propertyLandAreaTextView = (TextView)view.findViewById(R.id.textview_property_landarea);
            propertyPSFTextView = (TextView)view.findViewById(R.id.textview_property_psf);
            checkbox = (ImageView)view.findViewById(R.id.imageview_checkbox);
            // Forces the check icon visible, whatever the layout's default.
            checkbox.setVisibility(View.VISIBLE);
        }

        @Override
        public String toString() {
            // Adds the displayed name to the default text, which makes holders easy to tell apart
            // in logs.
            return super.toString() + " '" + propertyNameTextView.getText() + "'";
        }
    }
}
