/*
 * Medium-rectangle slot that uses the live Google Square unit and the log tag "square". Unlike the
 * other banner views, it forwards keywords set by the caller to the request and hides itself with
 * GONE when no provider delivers an ad.
 */
package redshift.closer.managers.ad.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;

import java.util.Map;

import redshift.closer.managers.ad.AdConstants;

public class SquareView extends BaseBannerView {
	private Map<String, String> keywords;

	public SquareView(@NonNull Context context) {
		super(context);
	}

	public SquareView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Must be called before start to affect the request; GoogleBannerProcess sends only the map's
	 * keys as keywords and ignores its values.
	 */
	public void setKeywords(Map<String, String> keywords) {
		this.keywords = keywords;
	}

	@Override
	protected String getGoogleAdUnitId() {
		return AdConstants.Google.AdUnitId.Square;
	}

	@Override
	protected AdSize getGoogleAdSize() {
		return AdSize.MEDIUM_RECTANGLE;
	}

	@Override
	protected String getTagType() {
		return "square";
	}

	@Override
	protected Map<String, String> getKeywords() {
		return keywords;
	}

	@Override
	public void hideParent() {
		setVisibility(GONE);
	}
}
