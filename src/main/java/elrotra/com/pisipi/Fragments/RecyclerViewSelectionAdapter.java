package elrotra.com.pisipi.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elrotra.com.pisipi.R;

import java.util.List;

/**
 * A single-choice list of strings. A tap checks its row and hands its text to the listener.
 */
public class RecyclerViewSelectionAdapter extends RecyclerView.Adapter<RecyclerViewSelectionAdapter.ViewHolder> {

    private final List<String> items;
    private final RecyclerViewSelectionFragment.OnListFragmentInteractionListener mListener;
    private int checkedPosition = -1;

    public RecyclerViewSelectionAdapter(List<String> items, RecyclerViewSelectionFragment.OnListFragmentInteractionListener listener) {
        this.items = items;
        mListener = listener;
    }

    /**
     * Shows the row at this position checked, -1 for none, without telling the listener.
     */
    public void setDefaultCheckedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        holder.checkImage.setImageResource(position == checkedPosition ? R.drawable.ic_checked : R.drawable.ic_unchecked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onListFragmentInteraction(items.get(checkedPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final ImageView checkImage;

        ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.textview_selection);
            checkImage = (ImageView) view.findViewById(R.id.imageview_selection);
        }
    }
}
