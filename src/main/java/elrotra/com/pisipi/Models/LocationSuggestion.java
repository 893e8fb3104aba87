/*
 * Adds location, district, state, country and country ID strings to a Suggestion, passing name to
 * the superclass constructor. The strings are set once in the constructor and only read back
 * through getters.
 */
package elrotra.com.pisipi.Models;

public class LocationSuggestion extends Suggestion {
	private String location;
	private String district;
	private String state;
	private String country;
	private String countryID;

	public LocationSuggestion(String name, String location, String district,
			String state, String country, String countryID) {
		super(name);
		this.location = location;
		this.district = district;
		this.state = state;
		this.country = country;
		this.countryID = countryID;
	}

	public String getLocation() {
		return this.location;
	}

	public String getDistrict() {
		return this.district;
	}

	public String getState() {
		return this.state;
	}

	public String getCountry() {
		return this.country;
	}

	public String getCountryID() {
		return this.countryID;
	}
}
