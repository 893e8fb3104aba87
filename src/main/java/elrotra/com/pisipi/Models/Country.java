/*
 * Reads a country's name and ID from CountryName and CountryID; a missing key prints a trace,
 * leaving that field and later ones null.
 */
package elrotra.com.pisipi.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Country implements Serializable {
	public String name, id;

	public Country(JSONObject jsonObject) {
		try {
			this.name = jsonObject.getString("CountryName");
			this.id = jsonObject.getString("CountryID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
