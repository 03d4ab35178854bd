/*
 * Callback telling a banner view whether one provider's load attempt produced an ad.
 */
package redshift.closer.managers.ad.banner.internal;

public interface BannerListener {
	void onBannerFinished(boolean success);
}
