package elrotra.com.pisipi;

import elrotra.com.pisipi.Models.Property;

import java.util.ArrayList;

/**
 * Hands a search's results from SearchPropertyActivity back to the main screen.
 */
public class GlobalDataSingleton {
    public static ArrayList<Property> mProperties = new ArrayList<>();
}
