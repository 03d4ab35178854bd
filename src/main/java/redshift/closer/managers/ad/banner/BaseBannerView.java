/*
 * Base view for Google banner-type slots, where subclasses supply the unit id, size, log tag,
 * keywords and what to do when no ad can be shown. start rewinds the provider cursor and loads.
 * Each failed load reports back through bannerListener, which advances to the next provider, so
 * one start walks the list until an ad loads or the list runs out. At that point the view empties
 * itself and calls hideParent.
 */
package redshift.closer.managers.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;

import java.util.Map;

import redshift.closer.managers.ad.AdManager;
import redshift.closer.managers.ad.AdProvider;
import redshift.closer.managers.ad.AdProviderHelper;
import redshift.closer.managers.ad.banner.internal.BannerListener;
import redshift.closer.managers.ad.banner.internal.GoogleBannerProcess;

public abstract class BaseBannerView extends FrameLayout {
	private final AdProviderHelper adProviderHelper;
	/**
	 * Only failure re-enters loadBanner; on success the process has already added its ad view to
	 * this container.
	 */
	private final BannerListener bannerListener = success -> {
		if(!success) {
			loadBanner();
		}
	};

	public BaseBannerView(@NonNull Context context) {
		super(context);

		adProviderHelper = AdManager.getAdProviderHelper();
	}

	public BaseBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		adProviderHelper = AdManager.getAdProviderHelper();
	}

	public BaseBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		adProviderHelper = AdManager.getAdProviderHelper();
	}

	public void start() {
		adProviderHelper.reset();
		loadBanner();
	}

	private void loadBanner() {
		// Clears the previous attempt's ad view before the next provider is tried.
		removeAllViews();

		AdProvider currentProvider = adProviderHelper.getNextProvider();

		if(currentProvider == null) {
			stopBannerProcess();
		} else {
			if(currentProvider == AdProvider.GOOGLE_AD) {
				loadBannerGoogle();
			} else {
				// Providers other than Google have no banner path here, so they end the whole
				// process instead of moving on to the next provider.
				stopBannerProcess();
			}
		}
	}

	private void loadBannerGoogle() {
		GoogleBannerProcess googleBannerProcess = new GoogleBannerProcess(this, bannerListener, getGoogleAdUnitId(), getGoogleAdSize());
		googleBannerProcess.setTag(getTagType());
		googleBannerProcess.start(getKeywords());
	}

	private void stopBannerProcess() {
		removeAllViews();
		hideParent();
	}

	protected abstract String getGoogleAdUnitId();
	protected abstract AdSize getGoogleAdSize();
	protected abstract String getTagType();
	protected abstract Map<String, String> getKeywords();

	public abstract void hideParent();
}
