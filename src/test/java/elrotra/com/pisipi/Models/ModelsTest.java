/*
 * Unit tests that build the model classes from JSON rows shaped like the service's responses and
 * check the fields each constructor fills, defaults or leaves null. Property rows start from one
 * full listing that `listing` edits key by key, so each test names only the keys it changes. Agent
 * and the place classes (Country, State, District, Location) are built from small literal objects.
 * The tests run under Robolectric, so the `org.json` classes behave as on a device.
 */
package elrotra.com.pisipi.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /** A listing as the service sends it, with the given keys replaced or, for a null value, removed. */
    static JSONObject listing(Object... changes) throws Exception {
        // The base row is a JINJANG terrace house for sale with price 500000, land area 2000 and
        // built-up "1200". Only the facility flags s (LOCK) and v (GYM) are "YES". psfk and psfl
        // hold stored per-square-foot figures that the computed texts are checked against.
        JSONObject row = new JSONObject("{a:'7',b:'REN 1',c:'SALE',d:'HOUSES',e:'TERRACE',f:'MY',g:'KUALA LUMPUR',h:'KEPONG',"
                + "i:'JINJANG',j:500000,k:2000,l:'1200',m:'20x60',n:'FREEHOLD',o:'UNFURNISHED',p:'3',q:'2',r:'1',s:'YES',t:'NO',"
                + "u:'NO',v:'YES',w:'NO',x:'CORNER',Currency:'RM',NRICName:'A B',CalledNamed:'A',Mobile1:'012',AgencyName:'AG',"
                + "z:'2026-01-01',aa:'P7',psfk:250,psfl:416,y:'0',ImageCount:2}");
        // Changes are read as key/value pairs, so an odd-length argument list throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null) {
                row.remove((String) changes[i]);
            } else {
                // put replaces the key's value, and the new value keeps its own JSON type, such as
                // an int for j.
                row.put((String) changes[i], changes[i + 1]);
            }
        }
        return row;
    }

    @Test
    public void propertyReadsItsRowWithThePsfTextsFromPriceAndSizes() throws Exception {
        // With the price raised to 600000, psfkString is 600000 / 2000 = "300.00" and psflString
        // is 600000 / 1200 = "500.00". The stored psfk 250 and psfl 416 come through unchanged in
        // the int fields.
        Property property = new Property(listing("j", 600000));
        assertEquals("7", property.id);
        assertEquals(600000, property.price);
        assertEquals(250, property.pricePerSFLandArea);
        assertEquals("300.00", property.psfkString);
        assertEquals(416, property.pricePerSFBuiltUp);
        assertEquals("500.00", property.psflString);
        // The base row has y = "0", which reads as "Active".
        assertEquals("Active", property.status);
        assertEquals(2, property.imageCount);
        assertEquals("LOCK; GYM", property.facilities);
    }

    @Test
    public void propertyFacilitiesJoinTheYesFlagsInOrder() throws Exception {
        // With no "YES" flag the facilities text is empty rather than null.
        assertEquals("", new Property(listing("s", "NO", "v", "NO")).facilities);
        // The flags s, t, u, v, w map to LOCK, 24-HOUR SECURITY, POOL, GYM and PLAYGROUND in that
        // fixed order, joined with "; ".
        assertEquals("LOCK; 24-HOUR SECURITY; POOL; GYM; PLAYGROUND",
                new Property(listing("t", "YES", "u", "YES", "w", "YES")).facilities);
        assertEquals("POOL", new Property(listing("s", "NO", "v", "NO", "u", "YES")).facilities);
        assertEquals("24-HOUR SECURITY; PLAYGROUND", new Property(listing("s", "NO", "v", "NO", "t", "YES", "w", "YES")).facilities);
    }

    @Test
    public void propertyNullTextsStatusAndMissingKeys() throws Exception {
        // The literal text "null" becomes "0" for numeric-looking texts (buildUp, bedroom) and ""
        // for the others. A non-numeric land area "wide" gives landArea 0 and leaves both psf
        // texts null. y = "1" means "Archived".
        Property nulls = new Property(listing("l", "null", "m", "null", "p", "null", "x", "null", "Currency", "null", "aa", "null",
                "k", "wide", "y", "1"));
        assertEquals("0", nulls.buildUp);
        assertEquals("", nulls.dimension);
        assertEquals("0", nulls.bedroom);
        assertEquals("", nulls.otherInfo);
        assertEquals("", nulls.currency);
        assertEquals("", nulls.reference);
        assertEquals(0, nulls.landArea);
        assertNull(nulls.psfkString);
        assertNull(nulls.psflString);
        assertEquals("Archived", nulls.status);
        // Status texts are "Deleted" for "2" and null for an unknown code such as "5" or a missing
        // y.
        assertEquals("Deleted", new Property(listing("y", "2")).status);
        assertNull(new Property(listing("y", "5")).status);
        assertNull(new Property(listing("a", null, "y", null)).status);

        // A missing required key stops the reading there
        Property cut = new Property(listing("n", null));
        // dimension (m) is set but tenure (n), facilities and id (a) stay null, so id is read
        // after tenure even though a is present in the row.
        assertEquals("20x60", cut.dimension);
        assertNull(cut.tenure);
        assertNull(cut.facilities);
        assertNull(cut.id);
    }

    @Test
    public void agentDefaultsMissingAndNullValues() throws Exception {
        // The literal "null" becomes "" for NRICName and the field's own name ("District") for
        // districtID. A missing email also falls back to "Email".
        Agent agent = new Agent(new JSONObject("{NRICName:'null',UserID:'REN 1',UserMobile:'012',UserDistrictID:'null',Agency:'AG'}"));
        assertEquals("", agent.NRICName);
        assertEquals("REN 1", agent.id);
        assertEquals("012", agent.mobile);
        assertEquals("District", agent.districtID);
        assertEquals("AG", agent.agency);
        assertEquals("Email", agent.email);
        // With no keys at all, id and mobile default to "" and agency to "Agency", but district
        // stays null.
        Agent empty = new Agent(new JSONObject());
        assertEquals("", empty.id);
        assertEquals("", empty.mobile);
        assertEquals("Agency", empty.agency);
        assertNull(empty.district);
    }

    @Test
    public void placesReadTheirNamesAndIds() throws Exception {
        Country country = new Country(new JSONObject("{CountryName:'MALAYSIA',CountryID:'MY'}"));
        assertEquals("MALAYSIA", country.name);
        assertEquals("MY", country.id);
        State state = new State(new JSONObject("{StateName:'SELANGOR',StateID:'MY-02'}"));
        assertEquals("MY-02", state.id);
        // A District without DistrictID keeps a null id.
        District district = new District(new JSONObject("{DistrictName:'KLANG'}"));
        assertEquals("KLANG", district.name);
        assertNull(district.id);
        assertEquals("BANGSAR", new Location(new JSONObject("{location:'BANGSAR'}")).name);
        // Location reads only the lowercase key "location", so "Location" leaves name null.
        assertNull(new Location(new JSONObject("{Location:'BANGSAR'}")).name);
    }
}
