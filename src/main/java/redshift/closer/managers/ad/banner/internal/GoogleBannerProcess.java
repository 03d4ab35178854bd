/*
 * Runs one Google banner load into a given container. The constructor builds an AdView with the
 * unit and size and attaches the listener, and start sends the request. On load, the AdView is
 * added to the container and the callback gets true; on failure, the callback gets false and
 * nothing is added. Other ad events are only logged under AD_LOG_TAG with the tag as prefix.
 */
package redshift.closer.managers.ad.banner.internal;

import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Map;

import redshift.closer.managers.ad.AdManager;

public class GoogleBannerProcess {
	private ViewGroup adContainer;
	private BannerListener callback;
	private final AdView adView;
	/**
	 * Used only in log lines; it stays "?" if setTag is never called.
	 */
	private String tag = "?";

	public GoogleBannerProcess(ViewGroup adContainer, BannerListener callback, String adUnitId, AdSize adSize) {
		this.adContainer = adContainer;
		this.callback = callback;

		adView = new AdView(adContainer.getContext());
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(adSize);
		// adListener is an instance field initialised before the constructor body runs, so it is
		// already non-null here even though it is declared further down.
		adView.setAdListener(adListener);
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void start(Map<String, String> keywords) {
		Log.i(AdManager.AD_LOG_TAG, "[GOOGLE "+tag+"] ad requested");
		AdRequest.Builder builder = new AdRequest.Builder();
		// Only the keys become keywords: a map of {"people": "x"} adds the keyword "people" and
		// drops "x".
		if(keywords != null) keywords.forEach((k, v) -> builder.addKeyword(k));

		adView.loadAd(builder.build());
	}

	private AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			Log.i(AdManager.AD_LOG_TAG, "[GOOGLE "+tag+"] on ad loaded");

			// The view is added only after a successful load, so the container stays empty while
			// waiting and after a failure.
			adContainer.addView(adView);

			callback.onBannerFinished(true);
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			Log.i(AdManager.AD_LOG_TAG, String.format("[GOOGLE "+tag+"] on ad failed to load with code %s", loadAdError.toString()));

			callback.onBannerFinished(false);
		}

		@Override
		public void onAdOpened() {
			Log.i(AdManager.AD_LOG_TAG, "[GOOGLE "+tag+"] on ad opened");
		}

		@Override
		public void onAdClicked() {
			Log.i(AdManager.AD_LOG_TAG, "[GOOGLE "+tag+"] on ad clicked");
		}

		@Override
		public void onAdClosed() {
			Log.i(AdManager.AD_LOG_TAG, "[GOOGLE "+tag+"] on ad closed");
		}

		@Override
		public void onAdImpression() {
			Log.i(AdManager.AD_LOG_TAG, "[GOOGLE "+tag+"] on ad impression");
		}
	};
}
