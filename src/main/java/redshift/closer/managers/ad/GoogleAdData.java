/*
 * Gson-mapped ad settings with a date window; isTodayInDatesRange is true only strictly between
 * start and end, and false when either date is missing.
 */
package redshift.closer.managers.ad;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GoogleAdData {
	public Date start;
	public Date end;

	@SerializedName(value = "google_ad_manager")
	public boolean showGoogleAdsFirst;

	public boolean isTodayInDatesRange() {
		if(start == null || end == null) return false;

		Date today = new Date();
		return today.after(start) && today.before(end);
	}
}
