/*
 * Reads only the "location" key into name; if it is missing, the stack trace is printed and name
 * stays null.
 */
package elrotra.com.pisipi.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements Serializable {
	public String name;

	public Location(JSONObject jsonObject) {
		try {
			this.name = jsonObject.getString("location");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
