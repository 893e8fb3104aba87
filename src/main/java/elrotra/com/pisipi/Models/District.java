/*
 * Reads a district's name and ID from DistrictName and DistrictID; a missing key prints a trace,
 * leaving that field and later ones null.
 */
package elrotra.com.pisipi.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class District implements Serializable {
	public String name, id;

	public District(JSONObject jsonObject) {
		try {
			this.name = jsonObject.getString("DistrictName");
			this.id = jsonObject.getString("DistrictID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
