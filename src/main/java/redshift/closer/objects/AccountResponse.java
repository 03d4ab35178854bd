/*
 * Parses an account JSON reply into a success flag and user fields. Malformed JSON leaves every
 * string empty and status false, and the getters never return null.
 */
package redshift.closer.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountResponse {

	public static final String EMPTY_VALUE = "";

	public AccountResponse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			// The opt calls return false or an empty string for missing keys instead of throwing,
			// so only text that is not a JSON object reaches the catch.
			status = o.optBoolean("success");
			userId = o.optString("userid");
			email = o.optString("useremail");
			username = o.optString("userlogin");
			message = o.optString("message");
		} catch (JSONException e) {
			userId = EMPTY_VALUE;
			email = EMPTY_VALUE;
			username = EMPTY_VALUE;
			message = EMPTY_VALUE;
			status = false;
		} 

	}

	private String userId;
	private String email;
	private String username;
	private String message;

	public boolean status;

	public String getUserId() {
		return userId == null ? EMPTY_VALUE : userId;
	}

	public String getEmail() {
		return email == null ? EMPTY_VALUE : email;
	}

	public String getUsername() {
		return username == null ? EMPTY_VALUE : username;
	}

	public String getErrorMessage() {
		return message == null ? EMPTY_VALUE : message;
	}

	
}
