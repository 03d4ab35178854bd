/*
 * Builds a fresh AdProviderHelper per call, with a fixed provider order for each placement: Teads
 * then Google for in-read, Ogury alone for thumbnails, and Google alone for the banner views. Each
 * call makes a new list and helper, so views never share a cursor.
 */
package redshift.closer.managers.ad;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
	public static final String AD_LOG_TAG = "AD_DEBUG";

	public static AdProviderHelper getAdProviderHelperForInRead() {
		List<AdProvider> adProviders = new ArrayList<>();
		adProviders.add(AdProvider.TEADS);
		adProviders.add(AdProvider.GOOGLE_AD);

		return new AdProviderHelper(adProviders);
	}

	public static AdProviderHelper getAdProviderHelperForThumbnails() {
		List<AdProvider> adProviders = new ArrayList<>();
		adProviders.add(AdProvider.OGURY);

		return new AdProviderHelper(adProviders);
	}

	public static AdProviderHelper getAdProviderHelper() {
		List<AdProvider> adProviders = new ArrayList<>();
		adProviders.add(AdProvider.GOOGLE_AD);

		return new AdProviderHelper(adProviders);
	}
}
