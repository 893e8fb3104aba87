/*
 * Shows a list of strings in a RecyclerView where one row can start checked, and hands the host's
 * listener to the adapter so row taps reach the activity. The factory packs the column count, the
 * strings and an optional preselected name into the arguments Bundle. onCreate unpacks them, and
 * onCreateView builds the layout manager and adapter and picks the starting row. The framework
 * calls onAttach before onCreate and onCreateView, so the listener field is already set when the
 * adapter is built.
 */
package elrotra.com.pisipi.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elrotra.com.pisipi.R;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items with selection feature.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class RecyclerViewSelectionFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same key, or onCreate
     * reads 0 or null instead of the passed value.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_PROPERTIES = "searchResultProperties";
    private static final String ARG_SELECTED_NAME = "selected-name";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private ArrayList<String>properties = new ArrayList<>();
    private String selectedName = "";
    RecyclerViewSelectionAdapter adapter;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RecyclerViewSelectionFragment() {
    }

    /**
     * Passes values through the arguments Bundle rather than constructor parameters, because the
     * framework recreates fragments with the empty constructor and only the arguments survive
     * that.
     */
    @SuppressWarnings("unused")
    public static RecyclerViewSelectionFragment newInstance(int columnCount, ArrayList<String>properties, String selectedName) {
        RecyclerViewSelectionFragment fragment = new RecyclerViewSelectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putStringArrayList(ARG_PROPERTIES, properties);
        args.putString(ARG_SELECTED_NAME,selectedName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            properties = getArguments().getStringArrayList(ARG_PROPERTIES);
            selectedName = getArguments().getString(ARG_SELECTED_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview_selection_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            // A count of 1 or less gives a vertical list with dividers between rows; a larger
            // count, e.g. 3, gives a 3-column grid without dividers.
            if (mColumnCount <= 1) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                        layoutManager.getOrientation()));
                recyclerView.setLayoutManager(layoutManager);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            adapter = new RecyclerViewSelectionAdapter(properties,mListener);
            // A passed name wins: the first row equal to it, compared exactly and
            // case-sensitively, is checked and scrolled into view. If nothing matches, no default
            // position is set.
            if (selectedName != null && !selectedName.isEmpty()) {
                for (int i = 0; i < properties.size(); i++) {
                    if (properties.get(i).equals(selectedName)) {
                        adapter.setDefaultCheckedPosition(i);
                        recyclerView.scrollToPosition(i);
                        break;
                    }
                }
            } else if (properties.size() > 0) {
                // if no selection passes in, if length of list only 1, select it by default
                if (properties.get(0).equals("PLEASE SELECT")) {
                    // Behind the placeholder at index 0, a two-item list holds one real choice, so
                    // index 1 is checked, e.g. ["PLEASE SELECT", "A"] checks "A"; any other size
                    // passes -1.
                    if (properties.size() == 2) {
                        adapter.setDefaultCheckedPosition(1);
                    } else {
                        adapter.setDefaultCheckedPosition(-1);
                    }
                } else {
                    // Without the placeholder, only a one-item list gets index 0 checked and
                    // longer lists pass -1. An empty list reaches neither branch and sets no
                    // default.
                    if (properties.size() == 1) {
                        adapter.setDefaultCheckedPosition(0);
                    } else {
                        adapter.setDefaultCheckedPosition(-1);
                    }
                }
            }
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host context does not implement the listener, rather than
        // later when a row is tapped.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(String item);
    }
}
