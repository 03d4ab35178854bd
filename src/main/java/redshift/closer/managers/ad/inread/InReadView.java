/*
 * In-read ad slot. start stores the page URL, rewinds the provider cursor and tries Teads first,
 * then Google's native unit. Each failure reported through inReadListener moves to the next
 * provider, and when none remain the view is just emptied, without being hidden. clean releases
 * the last Teads process, which the view keeps for that purpose.
 */
package redshift.closer.managers.ad.inread;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import redshift.closer.managers.ad.AdConstants;
import redshift.closer.managers.ad.AdManager;
import redshift.closer.managers.ad.AdProvider;
import redshift.closer.managers.ad.AdProviderHelper;
import redshift.closer.managers.ad.inread.internal.GoogleInReadProcess;
import redshift.closer.managers.ad.inread.internal.InReadListener;
import redshift.closer.managers.ad.inread.internal.TeadsInReadProcess;

public class InReadView extends FrameLayout {
	private final AdProviderHelper adProviderHelper;
	private final InReadListener inReadListener = success -> {
		if(!success) {
			loadInRead();
		}
	};
	/**
	 * Holds the most recent Teads attempt so that clean can reach it; each Teads load replaces it.
	 */
	private TeadsInReadProcess teadsProcess = null;
	/**
	 * loadInRead takes no arguments, so the URL given to start is kept here for the Teads load.
	 */
	private String url = null;

	public InReadView(@NonNull Context context) {
		super(context);

		adProviderHelper = AdManager.getAdProviderHelperForInRead();
	}

	public InReadView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		adProviderHelper = AdManager.getAdProviderHelperForInRead();
	}

	public InReadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		adProviderHelper = AdManager.getAdProviderHelperForInRead();
	}

	public void start(String url) {
		this.url = url;

		adProviderHelper.reset();
		loadInRead();
	}

	public void clean() {
		// Does nothing if Teads was never tried.
		if(teadsProcess != null) teadsProcess.clean();
	}

	private void loadInRead() {
		removeAllViews();

		AdProvider currentProvider = adProviderHelper.getNextProvider();

		if(currentProvider == null) {
			stopInReadProcess();
		} else {
			switch (currentProvider) {
				case GOOGLE_AD:
					loadInReadGoogle();
					break;
				case TEADS:
					loadInReadTeads();
					break;
				// The in-read list holds only Teads and Google, so this branch is not reached from
				// it; any other provider, such as Ogury, ends the process here.
				default:
					stopInReadProcess();
					break;
			}
		}
	}

	private void loadInReadGoogle() {
		GoogleInReadProcess googleProcess = new GoogleInReadProcess(this, inReadListener, AdConstants.Google.AdUnitId.Native);
		googleProcess.start();
	}

	private void loadInReadTeads() {
		teadsProcess = new TeadsInReadProcess(this, inReadListener, AdConstants.Teads.Pid);
		teadsProcess.start(url);
	}

	private void stopInReadProcess() {
		removeAllViews();
	}
}
