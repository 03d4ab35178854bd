/*
 * Footer slot: a BaseBannerView requesting the live Google Footer unit at the standard banner
 * size, tagging logs "footer", sending no keywords, and leaving its visibility alone when no ad
 * loads.
 */
package redshift.closer.managers.ad.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;

import java.util.Map;

import redshift.closer.managers.ad.AdConstants;

public class FooterView extends BaseBannerView {
	public FooterView(@NonNull Context context) {
		super(context);
	}

	public FooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public FooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected String getGoogleAdUnitId() {
		return AdConstants.Google.AdUnitId.Footer;
	}

	@Override
	protected AdSize getGoogleAdSize() {
		return AdSize.BANNER;
	}

	@Override
	protected String getTagType() {
		return "footer";
	}

	@Override
	protected Map<String, String> getKeywords() {
		return null;
	}

	/**
	 * Left empty, so a footer that gets no ad stays visible, emptied by stopBannerProcess.
	 */
	@Override
	public void hideParent() {
		// nothing to do here
	}
}
