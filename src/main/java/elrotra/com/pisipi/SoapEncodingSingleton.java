/*
 * Wraps a SOAP web service behind a lazily created singleton. Each public request method writes
 * its arguments into the shared static maps PARAMETERS (string values) or PARAMETERS2 (object
 * values), may list their send order in ORDER, and then builds a SoapRequestTask with the service
 * method's name. The task copies those shared maps and the target address when it is built, then
 * empties the shared ones, so arguments must be stored before the task is created. In the
 * background it packs the copies into a SOAP 1.1 envelope, calls the service and wraps the reply
 * as a two-element JSONArray of status and result. Back on the main thread it passes the result
 * object to the caller's SoapCallback through onSuccess, or calls onError.
 */
package elrotra.com.pisipi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapEncodingSingleton {

    /**
     * Set only by getSharedInstance; because the constructor is public, building an instance
     * directly does not fill this field.
     */
    public static SoapEncodingSingleton sharedInstance;
    /**
     * Overwritten by every constructor call, so it holds the context of the most recently built
     * instance.
     */
    public static Context myContext;

    /**
     * Namespace of each SoapObject request; the SOAP action header is built separately in
     * doInBackground from its own literal prefix.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Static and written by every task in doInBackground just before its call, so it only ever
     * holds the action of the most recent request.
     */
    private static String SOAP_ACTION = "";
    private static String URL_STRING = "http://203.0.113.150/release/Service1.svc?wsdl";
    private static String ORIGINAL_URL_STRING = "http://203.0.113.148/release/Service1.svc?wsdl";
    private static String BACKOFFICE_URL = "http://www.backoffice.example/wcfBackoffice/Service1.svc?wsdl";
    /**
     * Shared staging area for string arguments, filled by a request method and then emptied by the
     * next SoapRequestTask constructor, which first takes its own copy.
     */
    private static HashMap<String, String> PARAMETERS = new HashMap<>();
    /**
     * Object-valued staging area, read only when PARAMETERS is empty; updateProfilePicture is its
     * only writer here.
     */
    private static HashMap<String, Object> PARAMETERS2 = new HashMap<>();
    /**
     * Send order for the staged keys; when it is empty the keys go out in HashMap iteration order,
     * which is unspecified.
     */
    private static ArrayList<String> ORDER = new ArrayList<>();

    //---------------------------------------( << singleton >>)--------------------------------------

    // Constructor
    public SoapEncodingSingleton(Context con) {
        // Reached only on the first getSharedInstance call, unless code builds instances directly.
        myContext = con;
        // The service's addresses are settings in MyPrefs, each defaulting to the address above
        SharedPreferences pref = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Both this line and the next read the same "serviceUrl" key: when it is stored both
        // fields take that value, otherwise each keeps its own default.
        URL_STRING = pref.getString("serviceUrl", URL_STRING);
        ORIGINAL_URL_STRING = pref.getString("serviceUrl", ORIGINAL_URL_STRING);
        BACKOFFICE_URL = pref.getString("backofficeUrl", BACKOFFICE_URL);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances; once
     * an instance exists, the con passed in later calls is ignored.
     */
    public static synchronized SoapEncodingSingleton getSharedInstance(Context con)
    {
        if(sharedInstance == null)
            sharedInstance = new SoapEncodingSingleton(con);
        return sharedInstance;
    }

    //-----------------------( << start of method>> )-------------------------------------------------

    public void getWisdomQuotes(SoapCallback delegate) {
        // With nothing staged, the task's copies are empty maps and doInBackground adds no
        // properties to the request.
        SoapRequestTask task = new SoapRequestTask("GetWisdomQuotes");
        task.delegate = delegate;
        task.execute();
    }
//    ####MobilePropertyListJSON
    public void getPropertyList(String stateName, SoapCallback delegate)
    {
        // toUpperCase uses the default locale and throws on a null stateName before anything is
        // staged; with ORDER empty, the single "district" entry is sent as is.
        stateName = stateName.toUpperCase();
        PARAMETERS.put("district",stateName);
        SoapRequestTask task = new SoapRequestTask("MobilePropertyListJSON");
        task.delegate = delegate;
        task.execute();

    }

//    ####MobileGetPropertyTypeJSON
    public void getPropertyType(SoapCallback delegate)
    {
        SoapRequestTask task = new SoapRequestTask("MobileGetPropertyTypeJSON");
        task.delegate = delegate;
        task.execute();
    }
//    ####MobileGetPropertySubTypeJSON
    public void getPropertySubType(String propTypeValue, SoapCallback delegate)
    {
        // Single-parameter calls leave ORDER empty, so ordering does not matter; the put must
        // still come before the task is built, or the value is wiped by the constructor.
        PARAMETERS.put("PropertyTypeValue", propTypeValue);
        SoapRequestTask task = new SoapRequestTask("MobileGetPropertySubTypeJSON");
        task.delegate = delegate;
        task.execute();
    }//-----------------------( <<end of method>>)----------------------------------------------------
//####MobileGetCountryJSON
    public void getCountries(SoapCallback delegate)
    {
        SoapRequestTask task = new SoapRequestTask("MobileGetCountryJSON");
        task.delegate = delegate;
        task.execute();
    }//-----------------------( <<end of method>>)------------------------------------------------
//####MobileGetStateJSON
    public void getStates(String countryID, SoapCallback delegate)
    {
        PARAMETERS.put("Country", countryID);
        SoapRequestTask task = new SoapRequestTask("MobileGetStateJSON");
        task.delegate = delegate;
        task.execute();
    }
//    ####MobileGetDistrictJSON

    public void getDistricts(String stateID, SoapCallback delegate)
    {
        PARAMETERS.put("State", stateID);
        SoapRequestTask task = new SoapRequestTask("MobileGetDistrictJSON");
        task.delegate = delegate;
        task.execute();
    }

    public void getAllDistricts(SoapCallback delegate)
    {
        SoapRequestTask task = new SoapRequestTask("MobileGetAllDistrictJSON");
        task.delegate = delegate;
        task.execute();
    }


//####MobileGetLocationJSON

    public void getLocations(String districtID, SoapCallback delegate)
    {
        // The district ID is sent under the key "Location".
        PARAMETERS.put("Location", districtID);
        SoapRequestTask task = new SoapRequestTask("MobileGetLocationJSON");
        task.delegate = delegate;
        task.execute();
    }


//####MobileSearchPropertyListJSON
    public void getSearchPropertyResult(String lookingFor, String propType, String country, String state, String district, String location, String min, String max, SoapCallback delegate)
    {
        // Each key is added to ORDER in the same order as its put, so the request lists
        // propertyStatus first and max last, regardless of HashMap order.
        PARAMETERS.put("propertyStatus", lookingFor);
        ORDER.add("propertyStatus");
        PARAMETERS.put("propertyType", propType);
        ORDER.add("propertyType");
        PARAMETERS.put("Country", country);
        ORDER.add("Country");
        PARAMETERS.put("state", state);
        ORDER.add("state");
        PARAMETERS.put("district", district);
        ORDER.add("district");
        PARAMETERS.put("location", location);
        ORDER.add("location");
        PARAMETERS.put("min", min);
        ORDER.add("min");
        PARAMETERS.put("max", max);
        ORDER.add("max");
        SoapRequestTask task = new SoapRequestTask("MobileSearchPropertyListJSON");
        task.delegate = delegate;
        task.execute();
    }


//####MobileMyListingJSON
    public void getMyListing(String lookingFor, String propType, String country, String state, String district, String location,String userId, SoapCallback delegate)
    {
        PARAMETERS.put("propertyStatus", lookingFor);
        ORDER.add("propertyStatus");
        PARAMETERS.put("propertyType", propType);
        ORDER.add("propertyType");
        PARAMETERS.put("Country", country);
        ORDER.add("Country");
        PARAMETERS.put("state", state);
        ORDER.add("state");
        PARAMETERS.put("district", district);
        ORDER.add("district");
        PARAMETERS.put("location", location);
        ORDER.add("location");
        PARAMETERS.put("userID", userId);
        ORDER.add("userID");

        SoapRequestTask task = new SoapRequestTask("MobileMyListingJSON");
        task.delegate = delegate;
        task.execute();
    }

    //#### QuickSearch
    public void  getQuickSearch(String transaction, String search, SoapCallback delegate) {
        PARAMETERS.put("transaction", transaction);
        ORDER.add("transaction");
        PARAMETERS.put("search", search);
        ORDER.add("search");
        SoapRequestTask task = new SoapRequestTask("QuickSearch");
        task.delegate = delegate;
        task.execute();
    }

    //#### QuickSearchAutoComplete
    public void getQuickSearchAutoComplete(String search,  SoapCallback delegate) {
        PARAMETERS.put("search", search);
        ORDER.add("search");
        SoapRequestTask task = new SoapRequestTask("QuickSearchAutoComplete");
        task.delegate = delegate;
        task.execute();
    }


    //### SivioiSearchAgentJSON
    public void searchAgents(String district, String name, SoapCallback delegate)
    {
        // ORDER is filled before PARAMETERS here; that is harmless, because both are complete
        // before the task copies them. The request sends name before district, the reverse of the
        // argument order.
        ORDER.add("name");
        ORDER.add("district");
        PARAMETERS.put("name",name);
        PARAMETERS.put("district",district);
        SoapRequestTask task = new SoapRequestTask("SivioiSearchAgentJSON");
        task.delegate = delegate;
        task.execute();
    }

    // Get ad banners from the backoffice service
    public void getAllAddsBanner(SoapCallback delegate)
    {
        // ORDER stays empty, so this single empty "District" value is sent without ordering.
        PARAMETERS.put("District","");
        // The task built on the next line copies this backoffice address, and its constructor then
        // puts the shared URL_STRING back to ORIGINAL_URL_STRING, so later requests go to the
        // usual service again.
        URL_STRING = BACKOFFICE_URL;
        SoapRequestTask task = new SoapRequestTask("GetAllAdsBannerInfo");
        task.delegate = delegate;
        task.execute();
    }


//####ContactUs

    public void contactUs(String name, String email, String subject, String message, SoapCallback delegate)
    {
        ORDER.add("Name");
        ORDER.add("email");
        ORDER.add("subject");
        ORDER.add("message");
        PARAMETERS.put("Name",name);
        PARAMETERS.put("email",email);
        PARAMETERS.put("subject",subject);
        PARAMETERS.put("message",message);
        SoapRequestTask task = new SoapRequestTask("ContactUs");
        task.delegate = delegate;
        task.execute();
    }


//####ContactUsPISIPI

    public void contactUsPisipi(String name, String email, String subject, String message, SoapCallback delegate)
    {
        ORDER.add("Name");
        ORDER.add("email");
        ORDER.add("subject");
        ORDER.add("message");
        ORDER.add("PISIPI");
        PARAMETERS.put("Name",name);
        PARAMETERS.put("email",email);
        PARAMETERS.put("subject",subject);
        PARAMETERS.put("message",message);
        // The flag is sent as the string "true", because PARAMETERS holds only strings.
        PARAMETERS.put("PISIPI","true");
        SoapRequestTask task = new SoapRequestTask("ContactUsPISIPI");
        task.delegate = delegate;
        task.execute();
    }
//-----------------------( <<end of method>>)-------------------------------------------------

//### checkRegistered
    public void checkRegistered(String renID, SoapCallback delegate)
    {
        PARAMETERS.put("renID",renID);


        SoapRequestTask task = new SoapRequestTask("checkRegistered");
        task.delegate = delegate;
        task.execute();
    }


    //-----------------------( <<end of method>>)--------------------------------------------------------
    //### login

    public void checkLogin(String loginID, String pass, SoapCallback delegate)
    {

        // The password is sent exactly as typed, whereas registerUser lowercases it before
        // sending.
        ORDER.add("userid");
        ORDER.add("password");
        PARAMETERS.put("userid",loginID);
        PARAMETERS.put("password",pass);
        SoapRequestTask task = new SoapRequestTask("login");
        task.delegate = delegate;
        task.execute();
    }

    public void getLoginName(String userID, SoapCallback delegate)
    {
        PARAMETERS.put("UserID",userID);
        SoapRequestTask task = new SoapRequestTask("LoginGetName");
        task.delegate = delegate;
        task.execute();
    }

    //####MobileGetUserProfileJSON
    public void getUserProfileInfo(String agentId, SoapCallback delegate)
    {
        PARAMETERS.put("AgentID", agentId);
        SoapRequestTask task = new SoapRequestTask("MobileGetUserProfileJSON");
        task.delegate = delegate;
        task.execute();
    }




    //####MobileEzyPayInfoJSON
    public void getEzyPayInfo(SoapCallback delegate)
    {

        SoapRequestTask task = new SoapRequestTask("MobileEzyPayInfoJSON");
        task.delegate = delegate;
        task.execute();
    }


    //-----------------------( <<end of method>>)----------------------------------------------------
    //### RegistrationCheck
    public void registeredCheck(String ren, String email, SoapCallback delegate)
    {
        // The value passed as ren is sent under the key "userID".
        ORDER.add("userID");
        ORDER.add("email");
        PARAMETERS.put("userID",ren);
        PARAMETERS.put("email",email);

        SoapRequestTask task = new SoapRequestTask("RegistrationCheck");
        task.delegate = delegate;
        task.execute();
    }

    //### checkuser
    public void checkUser(String ren, String name, String agency, SoapCallback delegate) {
        ORDER.add("ren");
        ORDER.add("name");
        ORDER.add("agency");
        // All three values are uppercased with the default locale, so "abc" is sent as "ABC"; a
        // null argument throws here before any request is made.
        PARAMETERS.put("ren", ren.toUpperCase());
        PARAMETERS.put("name", name.toUpperCase());
        PARAMETERS.put("agency", agency.toUpperCase());

        SoapRequestTask task = new SoapRequestTask("checkuser");
        task.delegate = delegate;
        task.execute();


    }

//### MobileGetSearchCriteria

    public void getSearchCriteria(String UUID, SoapCallback delegate)
    {
        PARAMETERS.put("UUID", UUID);
        SoapRequestTask task = new SoapRequestTask("MobileGetSearchCriteria");
        task.delegate = delegate;
        task.execute();
    }

    //### sendAccountActivationEmail
    public void sendAccountActivationEmail(String email, SoapCallback delegate) {
        ORDER.add("email");
        PARAMETERS.put("email", email);

        SoapRequestTask task = new SoapRequestTask("sendAccountActivationEmail");
        task.delegate = delegate;
        task.execute();
    }

    //### retrievePassword
    public void sendPasswordResetEmail(String email,SoapCallback delegate)
    {
        ORDER.add("email");
        PARAMETERS.put("email", email);
        SoapRequestTask task = new SoapRequestTask("retrievePassword");
        task.delegate = delegate;
        task.execute();
    }

//-----------------------( <<end of method>>)----------------------------------------------------
    //####MobileGetTenureJSON
    public void getTenure(SoapCallback delegate)
    {

        SoapRequestTask task = new SoapRequestTask("MobileGetTenureJSON");
        task.delegate = delegate;
        task.execute();
    }//-----------------------( <<end of method>>)---------------------------------------------------------
//### deleteMyListing
    public void deleteMyListing(String propertyID, SoapCallback delegate) {
        PARAMETERS.put("propertyID", propertyID);
        SoapRequestTask task = new SoapRequestTask("deleteMyListing");
        task.delegate = delegate;
        task.execute();
    }

    //-----------------------( <<end of method>>)-------------------------------------------------------
    //### archiveMyListing
    public void archiveMyListing(String propertyID, SoapCallback delegate) {
        PARAMETERS.put("propertyID", propertyID);
        SoapRequestTask task = new SoapRequestTask("archiveMyListing");
        task.delegate = delegate;
        task.execute();
    }

//-----------------------( <<end of method>>)--------------------------------------------------------
    //####MobileGetFurnishingJSON
    public void getFurnishing(SoapCallback delegate)
    {

        SoapRequestTask task = new SoapRequestTask("MobileGetFurnishingJSON");
        task.delegate = delegate;
        task.execute();
    }

//-----------------------( <<end of method>>)-----------------------------------------------------
    //### updateProfileOnProfile
    public void updateProfile(String phone, String district, String agencyID, String userID, SoapCallback delegate)
    {

        ORDER.add("mobile");
        ORDER.add("district");
        ORDER.add("agencyID");
        ORDER.add("userID");
        PARAMETERS.put("mobile", phone);
        PARAMETERS.put("district", district);
        PARAMETERS.put("agencyID", agencyID);
        PARAMETERS.put("userID", userID);

        SoapRequestTask task = new SoapRequestTask("updateProfileOnProfile");
        task.delegate = delegate;
        task.execute();
    }
//-----------------------( <<end of method>>)---------------------------------------------------

    public void updatePasswordOnProfile(String password, String userID, SoapCallback delegate)
    {
        ORDER.add("password");
        ORDER.add("userID");
        PARAMETERS.put("password", password);
        PARAMETERS.put("userID", userID);

        SoapRequestTask task = new SoapRequestTask("updatePasswordOnProfile");
        task.delegate = delegate;
        task.execute();
    }
//    ##checkSearchTable
    public void checkSearchTable(String lookingFor, String propType, String country, String state, String district, String location, String minPrice, String maxPrice, SoapCallback delegate)
    {

        ORDER.add("propertyStatus");
        ORDER.add("propertyType");
        ORDER.add("country");
        ORDER.add("state");
        ORDER.add("district");
        ORDER.add("location");
        ORDER.add("minPrice");
        ORDER.add("maxPrice");
        ORDER.add("sub");
        ORDER.add("userID");
        PARAMETERS.put("propertyStatus", lookingFor);
        PARAMETERS.put("propertyType", propType);
        PARAMETERS.put("country", country);
        PARAMETERS.put("state", state);
        PARAMETERS.put("district", district);
        PARAMETERS.put("location", location);
        PARAMETERS.put("minPrice", minPrice);
        PARAMETERS.put("maxPrice", maxPrice);
        // "sub" and "userID" are always sent as empty strings, filling out the ten-key list in
        // ORDER.
        PARAMETERS.put("sub", "");
        PARAMETERS.put("userID", "");
        SoapRequestTask task = new SoapRequestTask("checkSearchTable");
        task.delegate = delegate;
        task.execute();
    }

//    ###RegistrationPayment
    public void registerPayment(String userID, String fName, String lName, String CustID, SoapCallback delegate)
    {
        // Keys go out as userID, fname, lname, custId. registrationPayment calls the same service
        // method with no parameters at all.
        ORDER.add("userID");
        ORDER.add("fname");
        ORDER.add("lname");
        ORDER.add("custId");
        PARAMETERS.put("userID", userID);
        PARAMETERS.put("fname", fName);
        PARAMETERS.put("lname", lName);
        PARAMETERS.put("custId", CustID);
        SoapRequestTask task = new SoapRequestTask("RegistrationPayment");
        task.delegate = delegate;
        task.execute();
    }

//    ###register
    public void registerUser(String name, String ren, String agencyID, String email, String phone, String district, String pass, SoapCallback delegate)
    {
        ORDER.add("name");
        ORDER.add("renID");
        ORDER.add("agencyID");
        ORDER.add("email");
        ORDER.add("mobile");
        ORDER.add("district");
        ORDER.add("password");

        PARAMETERS.put("name", name.toUpperCase());
        PARAMETERS.put("renID", ren.toUpperCase());
        PARAMETERS.put("agencyID", agencyID.toUpperCase());
        PARAMETERS.put("email", email);
        PARAMETERS.put("mobile", phone.toUpperCase());
        PARAMETERS.put("district", district.toUpperCase());
        // The password alone is lowercased with the default locale, so "Secret1" is sent as
        // "secret1"; email is the only other field not uppercased.
        PARAMETERS.put("password", pass.toLowerCase());

        SoapRequestTask task = new SoapRequestTask("register");
        task.delegate = delegate;
        task.execute();
    }

//    ###MobileAddProperty
    public void addProperty(String userID,
                String transactionType,
                String propType,
                String propSubType,
                String country,
                String state,
                String district,
                String location,
                String price,
                String landArea,
                String builtUp,
                String dimension,
                String tenure,
                String furnishing,
                String bedroom,
                String bathroom,
                String carpark,
                String lockAndStockBarrel,
                String guardedArea,
                String pool,
                String gym,
                String playground,
                String otherInfo,
                final ArrayList<String> imagesInBase64,
                final SoapCallback callback
                )
    {
        // Twenty-three keys in ORDER, each matched by a put below; a key that is listed but never
        // put would be skipped by doInBackground's lookup.
        ORDER.add("userID");
        ORDER.add("transactionType");
        ORDER.add("propertyType");
        ORDER.add("subpropertyType");
        ORDER.add("country");
        ORDER.add("state");
        ORDER.add("district");
        ORDER.add("location");
        ORDER.add("price");
        ORDER.add("landArea");
        ORDER.add("builtUp");
        ORDER.add("dimension");
        ORDER.add("tenure");
        ORDER.add("furnishing");
        ORDER.add("bedroom");
        ORDER.add("bathroom");
        ORDER.add("carpark");
        ORDER.add("lock_stock_barrel");
        ORDER.add("gated_guarded");
        ORDER.add("pool");
        ORDER.add("gym");
        ORDER.add("playground");
        ORDER.add("otherInfo");
        PARAMETERS.put("userID", userID);
        PARAMETERS.put("transactionType", transactionType);
        PARAMETERS.put("propertyType", propType);
        PARAMETERS.put("subpropertyType", propSubType);
        PARAMETERS.put("country", country);
        PARAMETERS.put("state", state);
        PARAMETERS.put("district", district);
        PARAMETERS.put("location", location);
        PARAMETERS.put("price", price);
        PARAMETERS.put("landArea", landArea);
        PARAMETERS.put("builtUp", builtUp);
        PARAMETERS.put("dimension", dimension);
        PARAMETERS.put("tenure", tenure);
        PARAMETERS.put("furnishing", furnishing);
        PARAMETERS.put("bedroom", bedroom);
        PARAMETERS.put("bathroom", bathroom);
        PARAMETERS.put("carpark", carpark);
        PARAMETERS.put("lock_stock_barrel", lockAndStockBarrel);
        PARAMETERS.put("gated_guarded", guardedArea);
        PARAMETERS.put("pool", pool);
        PARAMETERS.put("gym", gym);
        PARAMETERS.put("playground", playground);
        // Only otherInfo is uppercased; a null otherInfo throws here before the task is created.
        PARAMETERS.put("otherInfo", otherInfo.toUpperCase());
        SoapRequestTask task = new SoapRequestTask("MobileAddProperty");

        // The caller's callback is not handed to the task; this wrapper receives the listing's
        // answer first and decides when, and with what, to call the callback.
        task.delegate = new SoapCallback() {
            @Override
            public void onSuccess(JSONObject jObj) {
                // The new listing's ID is expected in the result object. When the service returns
                // plain text such as 123, doInBackground cannot parse it as an array and stores it
                // as {"123":"123"}, so the first key's string yields "123".
                String propID = "";

                // Stops at the first key whose value getString accepts, even if that value is
                // empty; keys whose read throws are skipped.
                Iterator<String> iter = jObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        propID = jObj.getString(key);
                        break;
                    } catch (JSONException e) {
                        // Something went wrong!
                    }
                }
                // An empty ID, including the case of no keys at all, is treated as a failed add.
                if (propID.isEmpty()) {
                    callback.onError();
                } else {
                    // With no images the else branch reports success at once; otherwise success is
                    // reported only from inside the last upload's callback.
                    if (! imagesInBase64.isEmpty()) {

                        // code to upload images here
                        // AsyncTask runs the uploads one after another in the order they are made:
                        // all are made at once, and the last one's answer reports the listing added
                        final JSONObject jObj2 = new JSONObject();
                        try {
                            jObj2.put("true","true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // All uploads are queued in this loop before any of them runs, each
                        // through its own task that copies the parameters staged by
                        // addImageToProperty.
                        for (int x = 0; x < imagesInBase64.size(); x++) {
                            // True for every index except the last: with 3 images, x=0 gives 3>1
                            // and x=1 gives 3>2, both true, while x=2 gives 3>3, false.
                            final Boolean hasNext = imagesInBase64.size() > x + 1;
                            addImageToProperty(propID, imagesInBase64.get(x), new SoapCallback() {
                                @Override
                                public void onSuccess(JSONObject jObj) {

                                    // Answers from earlier uploads are ignored; only the last one
                                    // reaches the caller, as onSuccess with {"true":"true"}.
                                    if (!hasNext) {
                                        callback.onSuccess(jObj2);
                                    }
                                }

                                @Override
                                public void onError() {
                                    // A failed last upload is also reported as onSuccess with
                                    // {"true":"true"}, so the caller learns only that the listing
                                    // itself was added.
                                    if (!hasNext) {
                                        callback.onSuccess(jObj2);
                                    }
                                }
                            });
                        }

                    } else {
                        // Same {"true":"true"} object as in the image branch, so the caller sees
                        // one success shape whether or not images were sent.
                        JSONObject jObj2 = new JSONObject();
                        try {
                            jObj2.put("true","true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(jObj2);
                    }

                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        };
        task.execute();
    }

//    ###uploadImage
    public void addImageToProperty(String propID, String base64String, SoapCallback delegate)
    {
        // The property ID is sent under the key "aa", ahead of the image data.
        ORDER.add("aa");
        ORDER.add("base64String");
        PARAMETERS.put("aa", propID);
        PARAMETERS.put("base64String", base64String);

        SoapRequestTask task = new SoapRequestTask("uploadImage");
        task.delegate = delegate;
        task.execute();
    }

//    ###DeleteImages
    public void deleteImageFromProperty(String imgID, SoapCallback delegate)
    {
        PARAMETERS.put("imageID", imgID);
        SoapRequestTask task = new SoapRequestTask("DeleteImages");
        task.delegate = delegate;
        task.execute();
    }

//    ###MobileEditListingJSON

    public void editProperty(String propID, String price, String landArea, String builtUp, String dimension, String tenure, String furnishing, String bedroom, String bathroom, String carparks, String lockNstockBarrel, String guardedArea, String pool, String gym, String playground, String otherInfo, SoapCallback delegate)
    {
        ORDER.add("ID");
        ORDER.add("Price");
        ORDER.add("LandArea");
        ORDER.add("BuiltUp");
        ORDER.add("Dimension");
        ORDER.add("Tenure");
        ORDER.add("Furnishing");
        ORDER.add("Bedroom");
        ORDER.add("Bathroom");
        ORDER.add("Carpark");
        ORDER.add("LockStockBarrel");
        ORDER.add("Security");
        ORDER.add("Pool");
        ORDER.add("Gym");
        ORDER.add("Playground");
        ORDER.add("OtherInfo");

        PARAMETERS.put("ID", propID);
        PARAMETERS.put("Price", price);
        PARAMETERS.put("LandArea", landArea);
        PARAMETERS.put("BuiltUp", builtUp);
        PARAMETERS.put("Dimension", dimension);
        PARAMETERS.put("Tenure", tenure);
        PARAMETERS.put("Furnishing", furnishing);
        PARAMETERS.put("Bedroom", bedroom);
        PARAMETERS.put("Bathroom", bathroom);
        PARAMETERS.put("Carpark", carparks);
        PARAMETERS.put("LockStockBarrel", lockNstockBarrel);
        PARAMETERS.put("Security", guardedArea);
        PARAMETERS.put("Pool", pool);
        PARAMETERS.put("Gym", gym);
        PARAMETERS.put("Playground", playground);
        PARAMETERS.put("OtherInfo", otherInfo.toUpperCase());

        SoapRequestTask task = new SoapRequestTask("MobileEditListingJSON");
        task.delegate = delegate;
        task.execute();
    }

//    ####MobileSaveImage
    public void updateProfilePicture(String imgInBase64, String name, String agentID, SoapCallback delegate)
    {
        // These keys go into PARAMETERS2 instead of PARAMETERS; because PARAMETERS stays empty,
        // doInBackground takes its object branch, still in the order given here.
        ORDER.add("Base64ImageArray");
        ORDER.add("FileName");
        ORDER.add("AgentID");

        PARAMETERS2.put("Base64ImageArray", imgInBase64);
        PARAMETERS2.put("FileName", name);
        PARAMETERS2.put("AgentID", agentID);
        SoapRequestTask task = new SoapRequestTask("MobileSaveImage");
        task.delegate = delegate;
        task.execute();
    }

//    ###getSubscribeID
    public void getSubscribeID(String userID, SoapCallback delegate)
    {
        PARAMETERS.put("userID", userID);
        SoapRequestTask task = new SoapRequestTask("getSubscribeID");
        task.delegate = delegate;
        task.execute();
    }

//    ###GetreferenceID

    public void getReferenceID(SoapCallback delegate)
    {
        SoapRequestTask task = new SoapRequestTask("GetreferenceID");
        task.delegate = delegate;
        task.execute();
    }

//    ###RegistrationPayment
    public void registrationPayment(SoapCallback delegate)
    {
        // No parameters are staged, unlike registerPayment, which calls the same service method
        // with four keys.
        SoapRequestTask task = new SoapRequestTask("RegistrationPayment");
        task.delegate = delegate;
        task.execute();
    }

//    ###getPropertyRunningNumber
    public void getPropertyRunningNumber(SoapCallback delegate)
    {
        SoapRequestTask task = new SoapRequestTask("getPropertyRunningNumber");
        task.delegate = delegate;
        task.execute();
    }

//    ###getPropertyImages
    public void getPropertyImages(String propID, SoapCallback delegate)
    {
        // The same "aa" key that addImageToProperty uses for the property ID.
        PARAMETERS.put("aa", propID);
        SoapRequestTask task = new SoapRequestTask("getImageJSON");
        task.delegate = delegate;
        task.execute();
    }



    /**
     * A non-static inner AsyncTask; execute() is called with no arguments, so doInBackground's
     * varargs go unused and all input arrives through fields set at construction and through
     * delegate.
     */
    private class SoapRequestTask extends AsyncTask<String, String, JSONArray> {

        /**
         * The field initializers below run before this body, so the task first copies the maps and
         * address the caller staged; the body then replaces the shared maps with empty ones and
         * restores the shared address.
         */
        public SoapRequestTask(String method_name)
        {
            METHOD_NAME = method_name;
            SoapEncodingSingleton.PARAMETERS = new HashMap<>();
            SoapEncodingSingleton.PARAMETERS2 = new HashMap<>();
            SoapEncodingSingleton.ORDER = new ArrayList<>();
            SoapEncodingSingleton.URL_STRING = ORIGINAL_URL_STRING;
        }
        // This call's parameters and address, taken from the shared ones when the call is made: a
        // call made before an earlier one has run in the background would else send its
        // parameters with it, and a banner call's address would go to the call queued before it
        private HashMap<String, String> PARAMETERS = SoapEncodingSingleton.PARAMETERS;
        /**
         * Copied together with PARAMETERS, so a task sees both maps as they stood when it was
         * built.
         */
        private HashMap<String, Object> PARAMETERS2 = SoapEncodingSingleton.PARAMETERS2;
        private ArrayList<String> ORDER = SoapEncodingSingleton.ORDER;
        /**
         * Holds BACKOFFICE_URL only for a task built right after getAllAddsBanner has switched the
         * address; otherwise it holds the address left by the previous constructor.
         */
        private String URL_STRING = SoapEncodingSingleton.URL_STRING;
        String METHOD_NAME = "";
        /**
         * Set by the caller after construction and before execute; when it is null, onPostExecute
         * still runs but reports nothing.
         */
        public SoapCallback delegate = null;



        /**
         * Does nothing, so a request's only visible effect on the main thread comes from
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs off the main thread. It builds and sends the request, then always returns a
         * status-and-result array rather than throwing, so onPostExecute has one shape to read.
         */
        @Override
        protected JSONArray doInBackground(String... var) {
            // Stays empty when the call fails, and statusCode stays 0 unless the catch sets it to
            // 1.
            String jsonString = "";
            int statusCode = 0;
            try {


                /* creates SOAP object with provided namespace and method name*/
                SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                /*Check if the request has parameters */


                if (PARAMETERS.size() > 0) {
                    // Non-empty PARAMETERS wins even if PARAMETERS2 also has entries; PARAMETERS2
                    // is read only when PARAMETERS is empty.
                    if (ORDER.size() < 1) {
                        // With no order given, keys are added in HashMap order; this is fine for a
                        // single key, but with several the order they reach the service is not
                        // fixed.
                        for (Map.Entry m : PARAMETERS.entrySet()) {
                            soapObject.addProperty((String) m.getKey(), (String) m.getValue());
                        }
                    } else {
                        // Walks ORDER and looks up each key by scanning the map, adding the first
                        // match. A key listed twice would be sent twice, and a map key missing
                        // from ORDER is never sent.
                        for (String key : ORDER) {
                            for (Map.Entry m : PARAMETERS.entrySet()) {
                                String innerkey = (String) m.getKey();
                                if (key.equals(innerkey)) {
                                    soapObject.addProperty((String) m.getKey(), (String) m.getValue());
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (PARAMETERS2.size() > 0) {

                    // Same ordering rules as the string branch, but values are passed as Objects
                    // without a cast.
                    if (ORDER.size() < 1) {
                        for (Map.Entry m : PARAMETERS2.entrySet()) {
                            soapObject.addProperty((String) m.getKey(), m.getValue());
                        }
                    }

                    else    {
                        // With ORDER [Base64ImageArray, FileName, AgentID], the three properties
                        // are added in exactly that order.
                        for (String key : ORDER) {
                            for (Map.Entry m : PARAMETERS2.entrySet()) {
                                String innerkey = (String) m.getKey();
                                if (key.equals(innerkey)) {
                                    soapObject.addProperty((String) m.getKey(), m.getValue());
                                    break;
                                }
                            }
                        }
                    }
                }

                // These names refer to the task's own copies, which have already been read; the
                // shared static maps were emptied earlier, by the constructor.
                PARAMETERS = new HashMap<>();
                PARAMETERS2 = new HashMap<>();
                ORDER = new ArrayList<>();


                // For METHOD_NAME "login", the action is the fixed service-interface prefix
                // followed by "login".
                SOAP_ACTION = "http://tempuri.org/IService1/"+ METHOD_NAME;

                // SOAP 1.1 envelope; dotNet switches ksoap2 to the serialization style that .NET
                // services expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // VER11 and not VER10
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);
                // Sends to the address this task copied at construction, not to whatever the
                // shared URL_STRING holds now.
                HttpTransportSE httpTransport = new HttpTransportSE(URL_STRING);
                httpTransport.call(SOAP_ACTION, envelope);
                // The service's reply is read as text and expected to contain JSON.
                jsonString = envelope.getResponse().toString();
            }  catch (Exception e) {
                // No answer, an HTTP error or a SOAP fault: onPostExecute reports it to onError
                statusCode = 1;
            }

            // Output layout: element 0 is {"statusCode": 0 or 1}, and element 1 is the result
            // object.
            JSONArray results = new JSONArray();
            JSONObject returnSuccessData = new JSONObject();
            JSONObject resultData = new JSONObject();
            try {

                // When the reply is a JSON array, it is wrapped as {"result": [...]}; any other
                // text, such as a JSON object or a bare number, throws here and falls to the
                // catch.
                JSONArray jObjectResponse = new JSONArray(jsonString);
                returnSuccessData.put("statusCode", statusCode);
                resultData.put("result", jObjectResponse);
                results.put(0,returnSuccessData);
                results.put(1,resultData);
            } catch (JSONException e) {
                e.printStackTrace();

                // Fallback: the raw reply becomes both key and value, so a reply of OK gives
                // {"OK":"OK"}.
                try {
                    returnSuccessData.put("statusCode", statusCode);
                    // Readers of onSuccess data therefore have to handle two shapes: a "result"
                    // array, or a single key equal to the raw text.
                    resultData.put(jsonString, jsonString);
                    results.put(0,returnSuccessData);
                    results.put(1,resultData);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


            }





            // If even the fallback puts failed, this array may have no elements, and
            // onPostExecute's lookup then throws into its catch.
            return results;
        }

        /**
         * Runs on the main thread, so SoapCallback methods may update the UI directly.
         */
        @Override
        protected void onPostExecute(JSONArray array) {



            try {

                // Status 1 means the SOAP call itself failed, because only the catch in
                // doInBackground sets it; failing to parse the reply still leaves status 0.
                if (array.getJSONObject(0).getInt("statusCode") == 1)
{
                    if (delegate != null) {
                        delegate.onError();
                    }
                }


                else {
                    if (delegate != null) {
                        // Passes only element 1, the result object, so callers never see the
                        // status entry.
                        delegate.onSuccess(array.getJSONObject(1));
                    }
                }

            } catch (JSONException e) {
                // A missing element or statusCode in the array is reported as onError rather than
                // crashing.
                e.printStackTrace();
                if (delegate != null) {
                    delegate.onError();
                }
            }
        }
    }



    /**
     * Callers implement this to receive one answer per request: onSuccess or onError, never both,
     * from the same task.
     */
    public interface SoapCallback {

        /**
         * jObj holds either a "result" array or the raw reply as both key and value, as built in
         * doInBackground.
         */
        void onSuccess(JSONObject jObj);
        /**
         * Takes no details; network failures, SOAP faults and malformed status arrays all look the
         * same to the caller.
         */
        void onError();
    }

}
