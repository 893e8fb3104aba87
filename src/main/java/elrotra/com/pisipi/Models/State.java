/*
 * Reads a state's name and ID from StateName and StateID; a missing key prints a trace, leaving
 * that field and later ones null.
 */
package elrotra.com.pisipi.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {
	public String name, id;

	public State(JSONObject jsonObject) {
		try {
			this.name = jsonObject.getString("StateName");
			this.id = jsonObject.getString("StateID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
