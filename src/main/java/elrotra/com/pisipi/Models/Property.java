/*
 * Builds a property listing from a JSON object whose keys are mostly single letters, cleaning each
 * value as it goes: "null" text becomes "" for text fields and "0" for counts and built-up size.
 * It then derives two per-area price strings and a readable facilities list from the stored
 * values. Reading stops at the first required key that is missing, so fields later in the
 * constructor keep their defaults.
 */
package elrotra.com.pisipi.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Property implements Serializable {
	/**
	 * Most of these come from keys "b" to "aa" in the constructor; facilities and status are
	 * derived rather than read directly.
	 */
	public String agentID, transactionType, propertyType, subType,
			country, state, district, location, buildUp, dimension, tenure,
			furnishing, bedroom, bathroom, carpark, lock, gated, swimmingPool,
			gym, playground, otherInfo, currency, name, calledName, mobile,
			agencyName, date, reference, facilities, status, id;
	/**
	 * pricePerSFLandArea and pricePerSFBuiltUp hold the psfk and psfl values as given, separately
	 * from the computed psfkString and psflString.
	 */
	public int price, landArea, pricePerSFLandArea, pricePerSFBuiltUp;
	public String priceString;
	public Double priceDouble;
	public String psfkString, psflString;
	public Boolean isSelected = false;
	public int imageCount = 0;

	public Property() {

	}

	/**
	 * Required keys are read with getString or getInt, which throw when a key is absent; the
	 * single outer catch then prints the trace, leaving every later field null, zero or false.
	 */
	public Property(JSONObject jsonObject) {
		try {
			this.agentID = jsonObject.getString("b");
			this.transactionType = jsonObject.getString("c");
			this.propertyType = jsonObject.getString("d");
			this.subType = jsonObject.getString("e");
			this.country = jsonObject.getString("f");
			this.state = jsonObject.getString("g");
			this.district = jsonObject.getString("h");
			this.location = jsonObject.getString("i");
			this.price = jsonObject.getInt("j");

			// The inner try lets a missing or non-integer "k" set landArea to 0 without aborting
			// the rest of the constructor.
			try {
				this.landArea = jsonObject.getInt("k");
			} catch (JSONException e) {
				this.landArea = 0;
			}

			// Mapping "null" to "0" keeps buildUp parseable by Double.valueOf in the psfl block,
			// where a zero value then skips the division.
			this.buildUp = jsonObject.getString("l");
			if (jsonObject.getString("l").equals("null")) {
				this.buildUp = "0";
			}

			if (jsonObject.getString("m").equals("null")) {
				this.dimension = "";
			} else {
				this.dimension = jsonObject.getString("m");
			}

			if (jsonObject.getString("n").equals("null")) {
				this.tenure = "";
			} else {
				this.tenure = jsonObject.getString("n");
			}

			if (jsonObject.getString("o").equals("null")) {
				this.furnishing = "";
			} else {
				this.furnishing = jsonObject.getString("o");
			}

			// Bedroom, bathroom and carpark use "0" for "null", whereas the text fields above and
			// below use an empty string.
			this.bedroom = jsonObject.getString("p");
			if (jsonObject.getString("p").equals("null")) {
				this.bedroom = "0";
			}

			this.bathroom = jsonObject.getString("q");
			if (jsonObject.getString("q").equals("null")) {
				this.bathroom = "0";
			}

			this.carpark = jsonObject.getString("r");
			if (jsonObject.getString("r").equals("null")) {
				this.carpark = "0";
			}

			// These five flags are stored as given; only the exact text "YES" counts when the
			// facilities list is built.
			this.lock = jsonObject.getString("s");
			this.gated = jsonObject.getString("t");
			this.swimmingPool = jsonObject.getString("u");
			this.gym = jsonObject.getString("v");
			this.playground = jsonObject.getString("w");

			this.otherInfo = jsonObject.getString("x");
			if (jsonObject.getString("x").equals("null")) {
				this.otherInfo = "";
			}

			this.currency = jsonObject.getString("Currency");
			if (jsonObject.getString("Currency").equals("null")) {
				this.currency = "";
			}

			this.name = jsonObject.getString("NRICName");
			if (jsonObject.getString("NRICName").equals("null")) {
				this.name = "";
			}

			this.calledName = jsonObject.getString("CalledNamed");
			if (jsonObject.getString("CalledNamed").equals("null")) {
				this.calledName = "";
			}

			this.mobile = jsonObject.getString("Mobile1");
			if (jsonObject.getString("Mobile1").equals("null")) {
				this.mobile = "";
			}

			this.agencyName = jsonObject.getString("AgencyName");
			if (jsonObject.getString("AgencyName").equals("null")) {
				this.agencyName = "";
			}

			if (jsonObject.getString("z").equals("null")) {
				this.date = "";
			} else {
				this.date = jsonObject.getString("z");
			}

			if (jsonObject.getString("aa").equals("null")) {
				this.reference = "";
			} else {
				this.reference = jsonObject.getString("aa");
			}

			// Computes price divided by landArea to two decimals, skipped when landArea is 0. For
			// example, price 500000 with landArea 2000 gives "250.00".
			if (jsonObject.has("psfk")) {
				this.pricePerSFLandArea = jsonObject.getInt("psfk");

				if (this.landArea != 0) {
					this.psfkString = String.format("%.2f", (double) this.price / this.landArea);
				}

			}

			// For example, price 600000 with buildUp "1200" gives "500.00"; a buildUp of "0"
			// leaves psflString null.
			if (jsonObject.has("psfl")) {
				Double buildUp = Double.valueOf(this.buildUp);
				this.pricePerSFBuiltUp = jsonObject.getInt("psfl");

				if (buildUp.doubleValue() != 0.0) {
					this.psflString = String.format("%.2f", (double) this.price / buildUp);
				}

			}

			// Appends LOCK, 24-HOUR SECURITY, POOL, GYM and PLAYGROUND in that order. Each item
			// adds "; " only when some later item is also "YES", so the list never ends with a
			// separator. For example, lock and gym set to "YES" give "LOCK; GYM", and no flags
			// give "".
			String facilitiesList = "";
			if (this.lock != null && this.lock.equals("YES")) {
				if ((this.playground != null && this.playground.equals("YES"))
						|| (this.gym != null && this.gym.equals("YES"))
						|| (this.swimmingPool != null && this.swimmingPool
								.equals("YES"))
						|| (this.gated != null && this.gated.equals("YES"))) {
					facilitiesList = facilitiesList + "LOCK; ";
				} else {
					facilitiesList = facilitiesList + "LOCK";
				}

			}

			if (this.gated != null && this.gated.equals("YES")) {
				if ((this.playground != null && this.playground.equals("YES"))
						|| (this.gym != null && this.gym.equals("YES"))
						|| (this.swimmingPool != null && this.swimmingPool
								.equals("YES"))) {
					facilitiesList = facilitiesList + "24-HOUR SECURITY; ";
				} else {
					facilitiesList = facilitiesList + "24-HOUR SECURITY";
				}

			}

			if (this.swimmingPool != null && this.swimmingPool.equals("YES")) {
				if ((this.playground != null && this.playground.equals("YES"))
						|| (this.gym != null && this.gym.equals("YES"))) {
					facilitiesList = facilitiesList + "POOL; ";
				} else {
					facilitiesList = facilitiesList + "POOL";
				}

			}
			if (this.gym != null && this.gym.equals("YES")) {
				if ((this.playground != null && this.playground.equals("YES"))) {
					facilitiesList = facilitiesList + "GYM; ";
				} else {
					facilitiesList = facilitiesList + "GYM";
				}
			}

			if ((this.playground != null) && (this.playground.equals("YES"))) {
				facilitiesList = facilitiesList + "PLAYGROUND";
			}

			this.facilities = facilitiesList;

			// The optional "a" key supplies id; without it, id stays null.
			if (jsonObject.has("a")) {
				this.id = jsonObject.getString("a");
			}

			// A "y" of "0", "1" or "2" maps to Active, Archived or Deleted; any other value, or a
			// missing key, leaves status null.
			if (jsonObject.has("y")) {
				if (jsonObject.getString("y").equals("0")) {
					this.status = "Active";
				} else if (jsonObject.getString("y").equals("1")) {
					this.status = "Archived";
				} else if (jsonObject.getString("y").equals("2")) {
					this.status = "Deleted";
				}

			}

			// imageCount keeps its initial 0 when ImageCount is absent.
			if (jsonObject.has("ImageCount")) {
				this.imageCount = jsonObject.getInt("ImageCount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
