/*
 * Shows one photo, from either a web link or a local file, in a zoomable PhotoView with a progress
 * bar over it. One of the two newInstance factories stores the source in the fragment's arguments,
 * onCreate reads it back into a field, and onCreateView loads it with Picasso and hides the bar
 * once loading succeeds.
 */
package elrotra.com.pisipi.PropertyListing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import elrotra.com.pisipi.R;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageViewFragment extends Fragment {

    /**
     * At most one of photoLink and photoFile is set by onCreate; the other stays null.
     */
    private String photoLink;
    private File photoFile;
    private static final String ARG_PHOTOLINK = "PARAMS-PHOTOLINK";
    private static final String ARG_PHOTOFILE = "PARAMS-PHOTOFILE";

    public ImageViewFragment() {
        // Required empty public constructor
    }

    /**
     * The link goes into the arguments bundle, so the framework can restore it when it recreates
     * the fragment.
     */
    public static ImageViewFragment newInstance(String photoLink) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTOLINK, photoLink);
        fragment.setArguments(args);
        return fragment;
    }

    public static ImageViewFragment newInstance(File photoFile) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        // File implements Serializable, so it can be stored in the bundle as it is.
        args.putSerializable(ARG_PHOTOFILE, photoFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null if the fragment was built with the bare constructor; both fields then
        // stay null, so nothing is loaded and the progress bar keeps showing.
        if (getArguments() != null) {
            // The link key is checked first, so if both keys were present the file would be
            // ignored.
            if (getArguments().containsKey(ARG_PHOTOLINK)) {
                photoLink = getArguments().getString(ARG_PHOTOLINK);
            } else if (getArguments().containsKey(ARG_PHOTOFILE)) {
                photoFile = (File) getArguments().getSerializable(ARG_PHOTOFILE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_view, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
        // It is final so the anonymous Picasso callbacks below can hide it.
        final ProgressBar pBar = (ProgressBar) view.findViewById(R.id.image_progressbar);
        pBar.setVisibility(View.VISIBLE);

        // A link is loaded in preference to a file, matching the order used in onCreate.
        if (photoLink != null) {
            //an image link is present, load it in with picasso
            Picasso.with(getActivity())
                    .load(photoLink)
                    .into(photoView, new Callback() {

                        @Override
                        public void onSuccess() {
                            // The bar is hidden only after Picasso has placed the image in the
                            // view.
                            pBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else if (photoFile != null) {
            //a local file is present, load it in with picasso
            Picasso.with(getActivity())
                    .load(photoFile)
                    .into(photoView, new Callback() {

                        @Override
                        public void onSuccess() {
                            pBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }

        return view;
    }

}
