package com.evrara.apmservices.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The partner's loyalty programme, from partner/getprog (the response root) or from the "prog"
 * object of partner/initialcheckstore. Cached to a file by the core.
 *
 * JSON keys (numbers and flags as strings, like every model): "isActive" ("1" = active),
 * "partnerLevel" (1 initial, 2 standard, 3 premium), "money" (the points label), "progInfoMsg",
 * "progTTL" (seconds before the next launch asks the server again) and "offDuration" (seconds an
 * inactive programme sleeps before it is asked again). A missing TTL or off duration counts as 0:
 * already elapsed.
 */
public class APMProg implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int partnerLevel = 3;
	private String money;
	private String progInfoMsg;
	private long progTTLEndDate = -1;
	private long offDurationEndDate = -1;

	public APMProg() {
		super();
	}

	/**
	 * Reads the programme and stores the partner level in the SDK preferences
	 * ("shared_preference_sdk_partner_level"), where the core reads it at start.
	 */
	public void initWithJSONObject(Context context, JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		long now = System.currentTimeMillis();
		try {
			active = ((String) jsonObject.get("isActive")).equals("1");
		} catch (Exception e) {}
		try {
			partnerLevel = Integer.parseInt((String) jsonObject.get("partnerLevel"));
		} catch (Exception e) {}
		try {
			money = (String) jsonObject.get("money");
		} catch (Exception e) {}
		try {
			progInfoMsg = (String) jsonObject.get("progInfoMsg");
		} catch (Exception e) {}
		long ttl = 0;
		try {
			ttl = Long.parseLong((String) jsonObject.get("progTTL"));
		} catch (Exception e) {}
		progTTLEndDate = now + ttl * 1000L;
		long offDuration = 0;
		try {
			offDuration = Long.parseLong((String) jsonObject.get("offDuration"));
		} catch (Exception e) {}
		offDurationEndDate = now + offDuration * 1000L;
		if (context != null) {
			try {
				SharedPreferences.Editor edit = context.getSharedPreferences("shared_preference_sdk", 0).edit();
				edit.putInt("shared_preference_sdk_partner_level", partnerLevel);
				edit.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isActive() {
		return active;
	}

	public int getPartnerLevel() {
		return partnerLevel;
	}

	public String getMoney() {
		return money;
	}

	public String getProgInfoMsg() {
		return progInfoMsg;
	}

	/**
	 * True once the off duration of an inactive programme has passed.
	 */
	public boolean isOffDurationElapsed() {
		return System.currentTimeMillis() >= offDurationEndDate;
	}

	/**
	 * True once the programme's time to live has passed (or was set to -1).
	 */
	public boolean isProgTTLElapsed() {
		return System.currentTimeMillis() >= progTTLEndDate;
	}

	/**
	 * End of the time to live in milliseconds since the epoch; -1 makes it elapsed.
	 */
	public void setProgTTLEndDate(long progTTLEndDate) {
		this.progTTLEndDate = progTTLEndDate;
	}

	@Override
	public String toString() {
		return "active : " + active + "\n" +
				"partnerLevel : " + partnerLevel + "\n" +
				"money : " + money + "\n" +
				"progInfoMsg : " + progInfoMsg + "\n" +
				"progTTLEndDate : " + progTTLEndDate + "\n" +
				"offDurationEndDate : " + offDurationEndDate;
	}
}
