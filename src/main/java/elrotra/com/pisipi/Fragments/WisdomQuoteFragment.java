/*
 * Inflates a screen with one text view and fills it asynchronously from the shared SOAP helper's
 * quote request. It shows the first key of the returned JSON object, or a default string resource
 * when the request fails.
 */
package elrotra.com.pisipi.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import java.util.Iterator;

import org.json.JSONObject;

public class WisdomQuoteFragment extends Fragment {


    TextView wisdomText;
    public WisdomQuoteFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WisdomQuoteFragment.
     */
    public static WisdomQuoteFragment newInstance() {
        WisdomQuoteFragment fragment = new WisdomQuoteFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wisdom_quote, container, false);

        wisdomText = (TextView) view.findViewById(R.id.wisdom_text);


        // The request starts on every view creation, and the text view is filled from the callback
        // after onCreateView has already returned the view.
        SoapEncodingSingleton.getSharedInstance(getActivity()).getWisdomQuotes(new SoapEncodingSingleton.SoapCallback() {
            @Override
            public void onSuccess(JSONObject resultObj) {

                // Only the first key the iterator yields is shown, because the loop breaks at
                // once; an object with no keys leaves the text unchanged.
                for (Iterator<String> iter = resultObj.keys(); iter.hasNext(); ) {
                    String key = iter.next();

                    wisdomText.setText(key);
                    break;
                }

            }

            @Override
            public void onError() {
                // The screen may be gone by the time the request fails
                if (isAdded()) {
                    wisdomText.setText(getString(R.string.default_wisdom_qoute));
                }

            }
        });

        return view;
    }

}
