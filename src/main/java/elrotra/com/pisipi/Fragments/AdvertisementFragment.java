package elrotra.com.pisipi.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad banner: the first of the back office's banners. A tap hands its link to the host.
 */
public class AdvertisementFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private String bannerLink;

    public AdvertisementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView bannerImage = (ImageView) inflater.inflate(R.layout.fragment_advertisement, container, false);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && bannerLink != null) {
                    mListener.onFragmentInteraction(bannerLink);
                }
            }
        });

        SoapEncodingSingleton.getSharedInstance(getActivity()).getAllAddsBanner(new SoapEncodingSingleton.SoapCallback() {
            @Override
            public void onSuccess(JSONObject resultObj) {
                try {
                    JSONObject banner = resultObj.getJSONArray("result").getJSONObject(0);
                    if (isAdded()) {
                        bannerLink = banner.getString("BannerLink");
                        Picasso.with(getActivity()).load(banner.getString("BannerImage")).into(bannerImage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });
        return bannerImage;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
