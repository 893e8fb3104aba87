package elrotra.com.pisipi.PropertyListing;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import elrotra.com.pisipi.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one Location and reports its locality through a ResultReceiver. IntentService
 * runs each intent on a worker thread, one at a time.
 */
public class GeocodeAddressIntentService extends IntentService {
    private static final String TAG = "FetchAddyIntentService";
    protected ResultReceiver mReceiver;

    public GeocodeAddressIntentService() {
        super("GeocodeAddressIntentService");
    }

    //specify parameter names of the data you wish to fetch
    private static final String CONSTANT_LOCATION_NAME_DATA_EXTRA = "location-name-data-extra";
    private static final String CONSTANT_LOCATION_DATA_EXTRA = "location-data-extra";
    private static final String CONSTANT_FETCH_TYPE_EXTRA = "fetch-type-extra";
    private static final String CONSTANT_RECEIVER = "receiver";
    private static final String CONSTANT_RESULT_ADDRESS = "location-result-address";
    private static final String CONSTANT_RESULT_DATAKEY = "location-result-datakey";
    private static final int CONSTANT_USE_ADDRESS_NAME = 5; //flag to use an address name
    private static final int CONSTANT_USE_ADDRESS_LOCATION = 6; //flag to use a location
    private static final int CONSTANT_FAILURE_RESULT = 3; //returned if address fetching fails
    private static final int CONSTANT_SUCCESS_RESULT = 4; //returned if address fetching succeeds

    @Override
    protected void onHandleIntent(Intent intent) {

        //initialize geocoder
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // Stays empty unless an exception is caught. The check below uses this to tell a failed
        // lookup from one that found nothing.
        String errorMsg = "";

        //get the location passed to this service through an extra
        Location location = intent.getParcelableExtra(CONSTANT_LOCATION_DATA_EXTRA);
        // The caller must supply a receiver, since every path ends in a send on it. The location
        // extra must also be present.
        mReceiver = intent.getParcelableExtra(CONSTANT_RECEIVER);

        // Stays null when either exception is caught, which routes to the failure branch.
        List<Address> addressList = null;

        try {
            addressList = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // get just a single address
                    1);
        } catch (IOException ioException) {
            //catch network or other IO problems
            errorMsg = getString(R.string.service_not_available);
            Log.e(TAG, errorMsg, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // catch invalid latitude or longitude values
            errorMsg = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMsg + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);
        }

        //handle case where no address is found
        if (addressList == null || addressList.size() == 0) {
            // Keeps the more specific exception message rather than overwriting it with "no
            // address".
            if (errorMsg.isEmpty()) {
                errorMsg = getString(R.string.no_address_found);
                Log.e(TAG, errorMsg);
            }
            // Failure text goes under the same key as a success result. Callers tell them apart by
            // result code 3 or 4.
            deliverResultToReceiver(CONSTANT_FAILURE_RESULT, errorMsg);
        } else {
            // send back the city name of the first address
            deliverResultToReceiver(CONSTANT_SUCCESS_RESULT,addressList.get(0).getLocality());
        }
    }

    /**
     * getLocality() can return null, so a success result may carry a null string.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(CONSTANT_RESULT_DATAKEY, message);
        mReceiver.send(resultCode, bundle);
    }
}
