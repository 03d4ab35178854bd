/*
 * Cursor over an ordered provider list that hands out each provider once, in order, until reset
 * rewinds it.
 */
package redshift.closer.managers.ad;

import java.util.List;

public class AdProviderHelper {
	private List<AdProvider> adProviders;
	private int currentProviderIndex = -1;

	AdProviderHelper(List<AdProvider> adProviders) {
		this.adProviders = adProviders;
	}

	public AdProvider getNextProvider() {
		// Returns null once the list is used up: with two providers, the third call returns null,
		// and an empty list yields null on the first call.
		if(currentProviderIndex < adProviders.size() - 1) {
			return adProviders.get(++currentProviderIndex);
		}

		return null;
	}

	public void reset() {
		currentProviderIndex = -1;
	}
}
