/*
 * Drives each group of service calls through the shared client against the in-process service of
 * ServiceTestBase and checks what each answer holds. The send helper hands the client a callback
 * that stores the answer, or the string "error", in a one-slot array. The call helper then runs
 * the main looper until that slot fills. The rows and text helpers unpack the two answer shapes: a
 * "result" array, or a single key that is the answer text. Some tests also read the service's
 * tables and outbox, point the client at another address in MyPrefs, or replace a method's answer
 * through the answers map.
 */
package elrotra.com.pisipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/** The service client against the stand-in: each group of calls, and how answers come back. */
public class SoapEncodingSingletonTest extends ServiceTestBase {

    /**
     * The base class clears sharedInstance before each test, so each test gets a client made after
     * its addresses were written to MyPrefs.
     */
    private static SoapEncodingSingleton client() {
        return SoapEncodingSingleton.getSharedInstance(RuntimeEnvironment.getApplication());
    }

    /** Makes one call; its answer, or "error" for an error, comes into the array that it returns. */
    private static Object[] send(Consumer<SoapEncodingSingleton.SoapCallback> request) {
        // A one-slot array, because the anonymous callback can write only through an effectively
        // final local; null means no answer yet.
        final Object[] answer = new Object[1];
        request.accept(new SoapEncodingSingleton.SoapCallback() {
            @Override
            public void onSuccess(JSONObject jObj) {
                answer[0] = jObj;
            }

            @Override
            public void onError() {
                answer[0] = "error";
            }
        });
        // Returned before the answer arrives; the caller must run the main looper, as waitFor
        // does, to see the slot filled.
        return answer;
    }

    /** Makes one call and waits for its answer: null for an error. */
    private static JSONObject call(Consumer<SoapEncodingSingleton.SoapCallback> request) {
        final Object[] answer = send(request);
        waitFor(() -> answer[0] != null);
        // An error and any answer that is not a JSONObject both become null, so failures are
        // checked with assertNull.
        return answer[0] instanceof JSONObject ? (JSONObject) answer[0] : null;
    }

    private static String text(JSONObject answer) {
        // A plain-text answer is an object whose key is the text itself, so the first key is the
        // text.
        return answer.keys().next();
    }

    private static JSONArray rows(JSONObject answer) throws Exception {
        return answer.getJSONArray("result");
    }

    @Test
    public void anArrayComesBackUnderResultAndATextAsTheKey() throws Exception {
        JSONObject countries = call(cb -> client().getCountries(cb));
        assertEquals("MALAYSIA", rows(countries).getJSONObject(0).getString("CountryName"));
        JSONObject quote = call(cb -> client().getWisdomQuotes(cb));
        // A text answer has no "result" array; its key is one of the quotes in the service's
        // quotes table.
        assertFalse(quote.has("result"));
        assertTrue(service.table("quotes").stream().anyMatch(row -> row.get("quote").equals(text(quote))));
        assertEquals(text(quote), quote.getString(text(quote)));
        // An upload answers once, from the main thread
        final int[] uploads = new int[2];
        client().addImageToProperty("P0001", "AQID", new SoapEncodingSingleton.SoapCallback() {
            @Override
            public void onSuccess(JSONObject jObj) {
                uploads[0]++;
            }

            @Override
            public void onError() {
                uploads[1]++;
            }
        });
        // Waits for either callback, then checks that exactly one success and no error arrived.
        waitFor(() -> uploads[0] + uploads[1] > 0);
        assertEquals(1, uploads[0]);
        assertEquals(0, uploads[1]);
        // A service that can't be reached answers an error
        service.stop();
        // With the service stopped the connection fails, the client calls onError, and call turns
        // that into null.
        assertNull(call(cb -> client().getTenure(cb)));
    }

    @Test
    public void theAddressIsTheSettingAndBannersComeFromTheBackOffice() throws Exception {
        // Points the service address at port 9 on this machine, where nothing answers, while
        // backofficeUrl still points at the in-process service.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("serviceUrl", "http://127.0.0.1:9/Service1.svc").commit();
        // Clearing the singleton makes the next client() build a client that reads the changed
        // address.
        SoapEncodingSingleton.sharedInstance = null;
        JSONObject banners = call(cb -> client().getAllAddsBanner(cb));
        // Banners succeed because they go to backofficeUrl.
        assertTrue(rows(banners).getJSONObject(0).getString("BannerImage").endsWith("/files/banner.png"));
        // The next call goes to the service's address again, which nothing answers here
        assertNull(call(cb -> client().getCountries(cb)));
        // So does a call made before a banner call and still waiting to run
        CountDownLatch hold = holdServiceCalls();
        Object[] countries = send(cb -> client().getCountries(cb));
        Object[] moreBanners = send(cb -> client().getAllAddsBanner(cb));
        hold.countDown();
        waitFor(() -> countries[0] != null && moreBanners[0] != null);
        assertEquals("error", countries[0]);
        assertTrue(moreBanners[0] instanceof JSONObject);
    }

    @Test
    public void accountCallsWorkOnTheServiceAccounts() throws Exception {
        // Arguments in lower case still match the account.
        assertEquals("true", text(call(cb -> client().checkUser("ren 20001", "nurul ain", "e1003", cb))));
        assertEquals("false", text(call(cb -> client().registeredCheck("REN 20001", "nurul@example.com", cb))));
        assertEquals("true", text(call(cb -> client().registerUser("Nurul Ain", "REN 20001", "E1003", "nurul@example.com", "012", "Klang", "ABC123", cb))));
        // Before registration this ID is unknown; after it, the ID with a different e-mail already
        // counts as registered.
        assertEquals("true", text(call(cb -> client().registeredCheck("REN 20001", "x@example.com", cb))));
        // Right after registration this check answers "false".
        assertEquals("false", text(call(cb -> client().checkRegistered("REN 20001", cb))));
        assertEquals("true", text(call(cb -> client().sendAccountActivationEmail("nurul@example.com", cb))));
        // The account was registered with "ABC123", and "abc123" still logs in.
        assertEquals("true", text(call(cb -> client().checkLogin("REN 20001", "abc123", cb))));
        // The name comes back in upper case although it was registered as "Nurul Ain".
        assertEquals("NURUL AIN", text(call(cb -> client().getLoginName("REN 20001", cb))));
        assertEquals("true", text(call(cb -> client().updatePasswordOnProfile("def456", "REN 20001", cb))));
        // After the password change, the old password is refused.
        assertEquals("false", text(call(cb -> client().checkLogin("REN 20001", "abc123", cb))));
        assertEquals("true", text(call(cb -> client().updateProfile("0139", "PETALING", "E1004", "REN 20001", cb))));
        assertEquals("true", text(call(cb -> client().updateProfilePicture("AQID", "REN 20001.jpg", "REN 20001", cb))));
        JSONObject profile = rows(call(cb -> client().getUserProfileInfo("REN 20001", cb))).getJSONObject(0);
        assertEquals("0139", profile.getString("UserMobile"));
        assertEquals("E1004", profile.getString("AgencyID"));
        // The space in the user ID is percent-encoded in the picture address.
        assertTrue(profile.getString("UserPicture").endsWith("/pictures/REN%2020001.jpg"));
        assertEquals("0", text(call(cb -> client().getSubscribeID("REN 20001", cb))));
        assertEquals("false", text(call(cb -> client().sendPasswordResetEmail("nobody@example.com", cb))));
        assertEquals("true", text(call(cb -> client().sendPasswordResetEmail("nurul@example.com", cb))));
        // Two mails, for the activation and for the known address's reset; the unknown address
        // sent none.
        assertEquals(2, service.outbox().size());
        // The agent is found under PETALING, the location set by updateProfile above.
        JSONArray agents = rows(call(cb -> client().searchAgents("PETALING", "nurul", cb)));
        assertEquals("REN 20001", agents.getJSONObject(0).getString("UserID"));
    }

    @Test
    public void listingCallsChangeTheStore() throws Exception {
        // Two photo strings go with the listing, and the country code is passed with its trailing
        // spaces.
        JSONObject added = call(cb -> client().addProperty("REN 10002", "RENT", "APARTMENTS", "FLAT", "MY      ", "SELANGOR", "KLANG",
                "BANDAR BOTANIC", "1500", "", "800", "", "LEASEHOLD", "UNFURNISHED", "2", "1", "1", "NO", "YES", "NO", "NO", "NO",
                "near school", new ArrayList<>(Arrays.asList("AQID", "BAUG")), cb));
        assertTrue(added.has("true"));
        JSONArray mine = rows(call(cb -> client().getMyListing("RENT", "APARTMENTS", "MY      ", "SELANGOR", "", "", "REN 10002", cb)));
        assertEquals(1, mine.length());
        // Rows use short keys: "a" is the listing ID, "aa" its reference and "x" the description,
        // which comes back in upper case.
        final String id = mine.getJSONObject(0).getString("a");
        final String reference = mine.getJSONObject(0).getString("aa");
        assertEquals("NEAR SCHOOL", mine.getJSONObject(0).getString("x"));
        // The listing is reported added once its photos are
        assertEquals(2, rows(call(cb -> client().getPropertyImages(reference, cb))).length());
        assertEquals("true", text(call(cb -> client().editProperty(id, "1400", "", "800", "", "LEASEHOLD", "PARTLY FURNISHED",
                "2", "1", "1", "NO", "YES", "YES", "NO", "NO", "", cb))));
        // The edited price of 1400 lies within 1000 to 1450, so the edit took effect; the first
        // price of 1500 would fall outside.
        JSONArray found = rows(call(cb -> client().getSearchPropertyResult("RENT", "APARTMENTS", "MY      ", "SELANGOR", "KLANG", "", "1000", "1450", cb)));
        assertEquals(1, found.length());
        assertEquals(1400, found.getJSONObject(0).getInt("j"));
        assertEquals("true", text(call(cb -> client().archiveMyListing(id, cb))));
        // A lower-case state name still lists Selangor's listings, and the archived one must be
        // absent.
        JSONArray selangor = rows(call(cb -> client().getPropertyList("selangor", cb)));
        for (int i = 0; i < selangor.length(); i++) {
            assertFalse(selangor.getJSONObject(i).getString("a").equals(id));
        }
        assertEquals("true", text(call(cb -> client().deleteMyListing(id, cb))));
        assertEquals(0, rows(call(cb -> client().getMyListing("RENT", "APARTMENTS", "MY", "SELANGOR", "", "", "REN 10002", cb))).length());
        assertTrue(Integer.parseInt(text(call(cb -> client().getPropertyRunningNumber(cb)))) > 10);
        // A listing that the service doesn't add is an error, and its photos are not sent
        answers.put("MobileAddProperty", "");
        assertNull(call(cb -> client().addProperty("REN 10002", "RENT", "APARTMENTS", "FLAT", "MY      ", "SELANGOR", "KLANG",
                "BANDAR BOTANIC", "1500", "", "800", "", "LEASEHOLD", "UNFURNISHED", "2", "1", "1", "NO", "YES", "NO", "NO", "NO",
                "", new ArrayList<>(Arrays.asList("AQID")), cb)));
        // No photos were stored under an empty reference, which shows that none were sent after
        // the failed add.
        assertEquals(0, rows(call(cb -> client().getPropertyImages("", cb))).length());
    }

    @Test
    public void lookupsQuickSearchContactPaymentAndCriteria() throws Exception {
        assertEquals(4, rows(call(cb -> client().getPropertyType(cb))).length());
        assertEquals("CONDOMINIUM", rows(call(cb -> client().getPropertySubType("APARTMENTS", cb))).getJSONObject(0).getString("propertySubType"));
        // The padded country code gives three states.
        assertEquals(3, rows(call(cb -> client().getStates("MY      ", cb))).length());
        assertEquals("MY-02-02", rows(call(cb -> client().getDistricts("MY-02", cb))).getJSONObject(1).getString("DistrictID"));
        assertEquals(6, rows(call(cb -> client().getAllDistricts(cb))).length());
        assertEquals("BANGSAR", rows(call(cb -> client().getLocations("MY-01-01", cb))).getJSONObject(0).getString("location"));
        assertEquals("FREEHOLD", rows(call(cb -> client().getTenure(cb))).getJSONObject(0).getString("tenure"));
        assertEquals("UNFURNISHED", rows(call(cb -> client().getFurnishing(cb))).getJSONObject(0).getString("furnishing"));
        // A lower-case fragment matches, and the suggestion comes under "ghi".
        assertEquals("GEORGETOWN, TIMUR LAUT, PENANG", rows(call(cb -> client().getQuickSearchAutoComplete("george", cb))).getJSONObject(0).getString("ghi"));
        // Here "j" holds the price as formatted text, while the listing search above gave a
        // number.
        assertEquals("RM 4,500", rows(call(cb -> client().getQuickSearch("RENT", "george", cb))).getJSONObject(0).getString("j"));
        assertEquals("true", text(call(cb -> client().contactUs("A", "a@example.com", "Hello", "A message", cb))));
        // The contact message is mailed into the service's outbox.
        assertTrue(service.outbox().get(0).contains("A message"));
        assertEquals("RM", rows(call(cb -> client().getEzyPayInfo(cb))).getJSONObject(0).getString("Currency"));
        assertTrue(text(call(cb -> client().getReferenceID(cb))).startsWith("REF"));
        // Both payment calls answer "false" here.
        assertEquals("false", text(call(cb -> client().registerPayment("REN 20001", "A", "B", "REF1", cb))));
        assertEquals("false", text(call(cb -> client().registrationPayment(cb))));
        assertEquals("true", text(call(cb -> client().checkSearchTable("SALE", "HOUSES", "MY      ", "SELANGOR", "", "", "", "", cb))));
        assertEquals("SELANGOR", rows(call(cb -> client().getSearchCriteria("", cb))).getJSONObject(0).getString("state"));
    }
}
