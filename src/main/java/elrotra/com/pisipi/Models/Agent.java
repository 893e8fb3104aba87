/*
 * Builds an agent record from a JSON object, reading six keys only when present and treating the
 * literal text "null" as absent. Absent values become an empty string for NRICName, id and mobile,
 * and the placeholder words "District", "Agency" or "Email" for districtID, agency and email.
 */
package elrotra.com.pisipi.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Agent implements Serializable {
	public String NRICName;
	public String mobile;
	/**
	 * Starts false and is set by neither constructor; name, district and imageURL are also left
	 * null by the JSON constructor.
	 */
	public Boolean isSubscribed = false;
	public String id;
	public String agency;
	public String district;
	public String email;
	public String districtID;
	public String imageURL;
	public String name;

	public Agent() {
	}

	/**
	 * Each key is checked with has() before getString, so a missing key takes its default instead
	 * of throwing.
	 */
	public Agent(JSONObject jsonObject) {
		try {
			if (jsonObject.has("NRICName")) {
				if(jsonObject.getString("NRICName").equals("null")){
					NRICName = "";
				}else{
					NRICName = jsonObject.getString("NRICName");
				}
			} else {
				this.NRICName = "";
			}
			if(jsonObject.has("UserID")){
				if(jsonObject.getString("UserID").equals("null")){
					this.id = "";
				}else{
					this.id = jsonObject.getString("UserID");
				}
			}else{
				this.id = "";
			}
			if(jsonObject.has("UserMobile")){
				if(jsonObject.getString("UserMobile").equals("null")){
					this.mobile = "";
				}else{
					this.mobile = jsonObject.getString("UserMobile");
				}
			}else{
				this.mobile = "";
			}
			if(jsonObject.has("UserDistrictID")){
				if(jsonObject.getString("UserDistrictID").equals("null")){
					this.districtID = "District";
				}else{
					this.districtID = jsonObject.getString("UserDistrictID");
				}
			}else{
				this.districtID = "District";
			}
			if(jsonObject.has("Agency")){
				if(jsonObject.getString("Agency").equals("null")){
					this.agency = "Agency";
				}else{
					this.agency = jsonObject.getString("Agency");
				}
			}else{
				this.agency = "Agency";
			}
			if(jsonObject.has("UserEmail")){
				if(jsonObject.getString("UserEmail").equals("null")){
					this.email = "Email";
				}else{
					this.email = jsonObject.getString("UserEmail");
				}
			}else{
				this.email = "Email";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
