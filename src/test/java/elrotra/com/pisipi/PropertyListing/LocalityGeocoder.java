/*
 * Robolectric shadow standing in for Geocoder during tests. It answers getFromLocation from two
 * static switches instead of a lookup.
 */
package elrotra.com.pisipi.PropertyListing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder in tests: the address of any location is in the given locality. */
@Implements(Geocoder.class)
public class LocalityGeocoder {
    /**
     * The locality given to every location. When null, the lookup returns an empty list.
     */
    static String locality;
    /**
     * When true, every lookup throws IOException. Both fields are static, so a value set in one
     * test stays for later tests until reset.
     */
    static boolean fails;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (fails) {
            throw new IOException("network down");
        }
        List<Address> addresses = new ArrayList<>();
        if (locality != null) {
            // The address takes the default locale and has only its locality set.
            Address address = new Address(Locale.getDefault());
            address.setLocality(locality);
            addresses.add(address);
        }
        return addresses;
    }
}
