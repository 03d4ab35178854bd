/*
 * Standard banner slot: a BaseBannerView that requests the live Google Banner unit at the standard
 * banner size, tags its log lines "banner", sends no keywords, and keeps itself visible when every
 * provider fails.
 */
package redshift.closer.managers.ad.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;

import java.util.Map;

import redshift.closer.managers.ad.AdConstants;

public class BannerView extends BaseBannerView {
	public BannerView(@NonNull Context context) {
		super(context);
	}

	public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected String getGoogleAdUnitId() {
		return AdConstants.Google.AdUnitId.Banner;
	}

	@Override
	protected AdSize getGoogleAdSize() {
		return AdSize.BANNER;
	}

	@Override
	protected String getTagType() {
		return "banner";
	}

	/**
	 * Null makes GoogleBannerProcess build the request without any keywords.
	 */
	@Override
	protected Map<String, String> getKeywords() {
		return null;
	}

	@Override
	public void hideParent() {
		// nothing to do here
	}
}
