/*
 * Keeps one process-wide manager that links the host app's activity lifecycle and the services
 * layer to a floating badge view and a full-screen badge dialog. sharedInstancePrivate(Context)
 * builds it once, registering it as the services listener. The host must then call onResume so
 * that getVisibleActivity returns an activity, since every view operation is gated on it. Service
 * callbacks rebuild a queue of pending badge updates, which is saved to a file, and then either
 * show or refresh the badge or close the open dialog. showDialog opens BadgeBigDialog and turns
 * the SDK life cycle off, and OnDismiss turns it back on; the fields m_activity, activityVisible,
 * m_dialog and badgeAllowed carry this shared state between calls.
 */
package com.evrara.apmsticker.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMDevice;
import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServices;
import com.evrara.apmservices.sdk.APMServicesListener;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserLogoutListener;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.configuration.APMConfig;
import com.evrara.apmsticker.configuration.SoundPlayer;
import com.evrara.apmsticker.dialog2.BadgeBigDialog;
import com.evrara.apmsticker.utils.AppDataVersionStore;
import com.evrara.apmsticker.utils.Logger2;
import com.evrara.apmsticker.utils.SdkVersionLogger;
import com.evrara.apmsticker.views.apm.APMBadge;
import com.evrara.apmsticker.views.apm.model.APMUpdateBadge;
import com.evrara.apmsticker.views.apm.model.APMUpdateBadges;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class StickerManager implements APMServicesListener, BadgeBigDialog.DismissListener, APMSticker {

	/**
	 * Built in initialize, which runs only on first construction;
	 * sharedInstanceBadgeManagerPrivate returns null until sharedInstancePrivate(Context) has been
	 * called once.
	 */
	protected static BadgeThemeStore badgeManager;

	/**
	 * Created lazily by sharedInstancePrivate(Context); the no-argument sharedInstancePrivate()
	 * returns null before that first call.
	 */
	protected static StickerManager instance;

	/**
	 * True only between onResume and onPause; getVisibleActivity requires it, so badge and dialog
	 * work does nothing while the host is paused.
	 */
	private boolean activityVisible;
	private boolean soundEnabled, vibrateEnabled;
	/**
	 * When false, badgeVisible hides the badge from every user except a prog admin; hideBadge and
	 * userClientConnect clear it, and showBadge and connect completion set it again.
	 */
	private boolean badgeAllowed = true;
	private Context context;
	private SoundPlayer soundPlayer;
	private BroadcastReceiver rotationReceiver;
	private String userEmail;
	private String userFirstname;
	private String userLastname;

	/**
	 * Orientation captured in onResume and updated by handleRotation, so configuration changes
	 * that are not rotations can be ignored.
	 */
	private int orientation;

	public APMUpdateBadge m_currentBadge;
	public Activity m_activity;
	public Handler m_handler;
	/**
	 * Queue of pending badge updates, restored from and saved to the file
	 * "apps_miles_file_list_update_badge_sdk"; updateBadge appends to it, updateBadgesForUser and
	 * userLogout rebuild it.
	 */
	public APMUpdateBadges m_listUpdateBadges;
	/**
	 * Non-null while the big dialog is showing; callbacks branch on it to choose between the
	 * dialog and the floating badge.
	 */
	public BadgeBigDialog m_dialog;
	/**
	 * Badge last inflated or adopted by initAndShowBadge; OnDismiss uses it directly instead of
	 * looking the badge up in the layout.
	 */
	private APMBadge existingBadge;

	// Protected constructor, use sharedInstancePrivate(Context)
	protected StickerManager(Context context) {
		initialize(context);
	}

	private void initialize(Context context) {
		// A no-argument Handler binds to the calling thread's Looper, so construction must happen
		// on a thread that has one; every posted badge runnable then runs on that thread.
		m_handler = new Handler();
		this.context = context;
		soundPlayer = new SoundPlayer(this.context);
		soundEnabled = true;
		vibrateEnabled = true;

		badgeAllowed = true;

		userEmail = null;
		userFirstname = null;
		userLastname = null;

		badgeManager = new BadgeThemeStore(context);

		AppDataVersionStore.saveDataVersion(context);

		APMServices sharedInstance = APMServicesPublic.sharedInstance(this.context);
		// Registering here routes apmServicesReady, apmServicesUserWinPoints and the other
		// listener callbacks to this instance.
		sharedInstance.setServicesListener(this);
		sharedInstance.setApmVersionName("1.2.6");
		sharedInstance.setApmVersionCode("129");
		SdkVersionLogger.logVersion();
		// Restores the queue saved by a previous session; when nothing is read back, it starts
		// empty and the current prog's TTL end date is set to -1.
		m_listUpdateBadges = (APMUpdateBadges) ApmUtils.readObjectFromFile(context, "apps_miles_file_list_update_badge_sdk");
		if (m_listUpdateBadges == null) {
			m_listUpdateBadges = new APMUpdateBadges();

			if (sharedInstance.getProg() != null) {
				Log.w("APMSticker", "Force progTTLEndDate to -1 for relaunch ICS");
				sharedInstance.getProg().setProgTTLEndDate(-1);
			}
		}

		// ACTION_CONFIGURATION_CHANGED also fires for changes other than rotation, so
		// handleRotation filters by comparing orientations.
		rotationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					if (intent.getAction() != null) {
						if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
							handleRotation(context.getResources().getConfiguration());
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
		// Registered on the context given at construction; later setContext calls do not move the
		// registration.
		this.context.registerReceiver(rotationReceiver, filter);
	}

	/**
	 * With the big dialog open, its dismiss listener is swapped before an unanimated dismiss, so
	 * that after rotation the SDK life cycle is re-enabled and the badge restarted instead of
	 * running the default OnDismiss path.
	 */
	private void handleRotation(Configuration newConfig) {
		Logger2.logDebug("didRotate(Configuration " + newConfig + ")");
		Activity activity = getVisibleActivity();
		if (activity != null) {

			// A locale or keyboard change leaves the orientation equal, so the method returns
			// without touching the badge or dialog.
			if (newConfig.orientation == orientation) {
				return;
			}

			orientation = newConfig.orientation;

			if (m_dialog != null) {
				Logger2.logDebug("Reload badge big after rotation !");
				m_dialog.setDismissListener(new BadgeBigDialog.DismissListener() {
					@Override
					public void OnDismiss() {
						Logger2.logDebug("OnDismiss()");
						m_dialog = null;
						APMServicesPublic.sharedInstance().setSdkLifeCycleEnabled(true);
						showOrRefreshBadge();
					}
				});
				dismissDialog(false, null);
			} else {
				Logger2.logDebug("Reload badge after rotation !");
				showOrRefreshBadge();
			}
		}
	}

	/**
	 * Rebuilds the queue only when appRelaunch is true and the prog is active on an eligible
	 * device (status 0 or -1). An admin gets only the admin badge; a connected user keeps win
	 * badges and gains generosity, gift and info badges; a disconnected user gets only the init
	 * badge. The method always ends by closing an open dialog or by calling initAndShowBadge.
	 */
	private void updateBadgesForUser(boolean appRelaunch) {
		APMUser user = APMServicesPublic.sharedInstance().getUser();
		APMProg prog = APMServicesPublic.sharedInstance().getProg();
		APMGenerosity generosity = APMServicesPublic.sharedInstance().getGenerosity();
		APMGift gift = APMServicesPublic.sharedInstance().getGift();
		APMDevice device = APMServicesPublic.sharedInstance().getDevice();

		if (prog != null && prog.isActive() && device != null && (device.getDeviceStatus() == 0 || device.getDeviceStatus() == -1)) {
			if (user != null && user.isConnected()) {
				if (user.isAdmin(prog)) {
					if (appRelaunch) {
						m_listUpdateBadges.clear();
						APMUpdateBadge updateBadge = new APMUpdateBadge(APMConfig.APM_BADGE_ADMIN, 0, true, 5000, 8, 1);
						updateBadge(updateBadge);
						ApmUtils.writeObjectToFile(context, "apps_miles_file_list_update_badge_sdk", m_listUpdateBadges, 0);
					}
				} else {
					if (appRelaunch) {
						// Clear all badges and re-create needed ones except
						// Win !
						m_listUpdateBadges.clearAllExceptBadgeWin();

						// Add badge generosity
						if (generosity != null && generosity.getGenerosityValue() != null && generosity.getGenerosityValue() > 0) {
							APMUpdateBadge updateBadge = new APMUpdateBadge(APMConfig.APM_BADGE_OTHER_WIN, generosity.getGenerosityValue(), true, 5000, 10, 1);
							updateBadge(updateBadge);
						}

						// Add badge to invite
						if (gift != null) {
							// Missing generosity counts as 0. For example, balance 40 plus
							// generosity 15 gives 55, which is at least a gift value of 50, so the
							// gift badge is queued; a balance of 30 gives 45 and no gift badge.
							int generosityValue = generosity != null && generosity.getGenerosityValue() != null ? generosity.getGenerosityValue() : 0;
							// A null balance skips the gift badge entirely.
							if (user.getUserBalance() != null && user.getUserBalance() + generosityValue >= gift.getValue()) {
								APMUpdateBadge badgeInvite = new APMUpdateBadge(APMConfig.APM_BADGE_GIFT, 0, true, 5000, 9, 1);
								updateBadge(badgeInvite);
							}
						}

						// Add badge user
						APMUpdateBadge updateBadge = new APMUpdateBadge(APMConfig.APM_BADGE_INFOS, 0, true, 5000, 8, 1);
						updateBadge(updateBadge);
						ApmUtils.writeObjectToFile(context, "apps_miles_file_list_update_badge_sdk", m_listUpdateBadges, 0);
					}
				}
			} else {
				if (appRelaunch) {
					m_listUpdateBadges.clear();

					// Add badge login
					APMUpdateBadge badgeLogin = new APMUpdateBadge(APMConfig.APM_BADGE_INIT, 0, true, 5000, 10, 1);
					updateBadge(badgeLogin);
					ApmUtils.writeObjectToFile(context, "apps_miles_file_list_update_badge_sdk", m_listUpdateBadges, 0);
				}
			}
		}

		// An open dialog is closed rather than showing the badge beneath it.
		if (m_dialog != null) {
			dismissDialog(true, null);
		} else {
			initAndShowBadge();
		}
	}

	/**
	 * Posted to the handler so that view removal happens on the handler's thread even when called
	 * from a service callback. The listener fires on both branches, so callers such as
	 * userClientConnect continue even when no badge is on screen.
	 */
	private void removeBadge(final boolean animated, final APMAnimationListener listener) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = getVisibleActivity();
				final APMBadge badge = getBadge();
				if (activity != null && badge != null) {
					badge.hide(animated, new APMAnimationListener() {
						@Override
						public void onAnimationEnd() {
							// Activity and badge are looked up again after the animation because
							// the host may have paused meanwhile; in that case the view is left in
							// place and only the listener is called.
							Activity activity = getVisibleActivity();
							APMBadge badge = getBadge();
							if (activity != null) {
								ViewGroup badgeLayout = getBadgeLayout();
								if (badgeLayout != null) {
									badgeLayout.removeView(badge);
								}
							}
							if (listener != null) {
								listener.onAnimationEnd();
							}
						}
					});
				} else {
					if (listener != null) {
						listener.onAnimationEnd();
					}
				}
			}
		});
	}

	/**
	 * Used after rotation: it restarts the badge already in the layout instead of inflating a new
	 * one.
	 */
	private void showOrRefreshBadge() {
		if (!badgeVisible()) {
			removeBadge(true, null);
		} else {
			APMBadge existingBadge = getBadge();
			if (existingBadge != null) {
				existingBadge.restart();
			}
		}
	}

	/**
	 * The BADGE_AUTO theme flag picks the container. When it is false, the host layout must
	 * contain the APMBadgeLayout id, or this returns null and no badge appears; when it is true,
	 * the window's root view is used.
	 */
	private ViewGroup getBadgeLayout() {
		Activity activity = getVisibleActivity();
		ViewGroup badgeLayout = null;
		if (activity != null) {
			View container;
			if (!StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_AUTO")) {
				Logger2.logDebug("BADGE_AUTO is false, use APMBadgeLayout");
				container = activity.findViewById(R.id.APMBadgeLayout);
			} else {
				Logger2.logDebug("BADGE_AUTO is true, use RootView");
				container = activity.getWindow().getDecorView().getRootView();
			}
			badgeLayout = (ViewGroup) container;
		}
		if (badgeLayout == null) {
			Logger2.logDebug("badgeLayout is null");
		}
		return badgeLayout;
	}

	/**
	 * Central gate for view work: it returns the stored activity only if one is set, it is not
	 * finishing, and onResume has run without a later onPause; otherwise it logs the reason and
	 * returns null.
	 */
	private Activity getVisibleActivity() {
		String log = null;
		if (m_activity == null) {
			log = "activity is NULL";
		} else if (m_activity.isFinishing()) {
			log = "activity is FINISHED";
		} else if (!activityVisible) {
			log = "activity is NOT VISIBLE";
		} else {
			return m_activity;
		}

		ApmUtils.logDebug(log);
		return null;
	}

	/**
	 * Below API 9 every lifecycle and action forward returns early, turning the whole manager into
	 * a no-op.
	 */
	public static boolean isVersionApiEnough() {
		// Android 2.3
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Logger2.log("APMSticker need android version API 9, APMSticker disabled !", Log.WARN);
			return false;
		}
		return true;
	}

	public static BadgeThemeStore sharedInstanceBadgeManagerPrivate() {
		return badgeManager;
	}

	public static StickerManager sharedInstancePrivate() {
		return instance;
	}

	/**
	 * Later calls only replace the stored context; initialize does not run again, so the sound
	 * player and the rotation receiver keep the first context.
	 */
	public static StickerManager sharedInstancePrivate(Context context) {
		if (instance == null) {
			instance = new StickerManager(context);
		} else {
			instance.setContext(context);
		}
		return instance;
	}

	/**
	 * Default dismiss listener, installed by showDialog. It marks the badge as shown and
	 * re-enables the SDK life cycle that showDialog turned off.
	 */
	@Override
	public void OnDismiss() {
		Logger2.logDebug("OnDismiss()");

		APMBadge badge = getExistingBadge();
		if (badge != null) {
			badge.setShown();
		}

		m_dialog = null;
		APMServicesPublic.sharedInstance().setSdkLifeCycleEnabled(true);
		if (!badgeVisible()) {
			removeBadge(true, null);
		} else {
			// Posting with a 1 ms delay pushes the badge refresh to a later message, after the
			// current dismiss handling has finished.
			m_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final APMBadge badge = getBadge();
					if (badge != null) {
						badge.refreshBadge();
					}
				}
			}, 1);
		}
	}

	@Override
	public void apmServicesDisable() {
		if (m_dialog != null && m_dialog.containerFragment != null && m_dialog.containerFragment.getCurrentFragment() != null) {
			m_dialog.containerFragment.getCurrentFragment().hideProgress();
		}
		removeBadge(false, null);
		dismissDialog(true, null);
	}

	@Override
	public void apmServicesOnLoading() {
		if (m_dialog != null && m_dialog.containerFragment != null && m_dialog.containerFragment.getCurrentFragment() != null) {
			m_dialog.containerFragment.getCurrentFragment().showProgress();
		}
	}

	@Override
	public void apmServicesReady(boolean startApp) {
		if (m_dialog != null && m_dialog.containerFragment != null && m_dialog.containerFragment.getCurrentFragment() != null) {
			m_dialog.containerFragment.getCurrentFragment().hideProgress();
		}
		updateBadgesForUser(startApp);
	}

	@Override
	public void apmServicesShowError(APMException exception) {
		if (m_dialog != null && m_dialog.containerFragment != null && m_dialog.containerFragment.getCurrentFragment() != null) {
			m_dialog.containerFragment.getCurrentFragment().hideProgress();
		}
	}

	@Override
	public void apmServicesUserWinPoints(APMEarn earn, APMUser user) {
		// Only a positive earn queues a win badge; sound and vibration follow 900 ms later, and
		// refreshBadge schedules the next badge to show.
		if (earn != null && earn.getValue() > 0) {
			APMUpdateBadge updateBadge = new APMUpdateBadge(APMConfig.APM_BADGE_WIN, earn.getValue(), true, 5000, 10, 2);
			updateBadge(updateBadge);
			playSoundVibrate();
			refreshBadge();
		}
	}

	/**
	 * Checks run in order: the prog must be active, then badgeAllowed must be true unless the user
	 * is the prog admin, then the device status must not be 1 or 2. A null device passes here,
	 * although updateBadge requires a non-null device.
	 */
	public boolean badgeVisible() {
		APMUser user = APMServicesPublic.sharedInstance().getUser();
		APMProg prog = APMServicesPublic.sharedInstance().getProg();
		APMDevice device = APMServicesPublic.sharedInstance().getDevice();
		String log = "";
		if (prog == null || !prog.isActive()) {
			log = "APMSticker not visible for the moment, prog is null or not active...";
		} else if (!badgeAllowed && (user == null || prog == null || (user != null && prog != null && !user.isAdmin(prog)))) {
			log = "APMSticker not visible for the moment except admin account !";
		} else if (device != null && (device.getDeviceStatus() == 1 || device.getDeviceStatus() == 2)) {
			log = "APMSticker not visible for this user...";
		} else {
			return true;
		}
		Logger2.log(log, Log.WARN);
		return false;
	}

	/**
	 * The listener is called exactly once on all three paths. On the animated path m_dialog stays
	 * non-null until the animation ends.
	 */
	public void dismissDialog(final boolean withAnimation, final APMAnimationListener animationListener) {
		if (m_dialog != null) {
			if (withAnimation) {
				m_dialog.hideWithAnimation(new APMAnimationListener() {
					@Override
					public void onAnimationEnd() {
						m_dialog.dismiss();
						m_dialog = null;
						if (animationListener != null) {
							animationListener.onAnimationEnd();
						}
					}
				});
			} else {
				m_dialog.dismiss();
				m_dialog = null;
				if (animationListener != null) {
					animationListener.onAnimationEnd();
				}
			}
		} else {
			if (animationListener != null) {
				animationListener.onAnimationEnd();
			}
		}
	}

	@Override
	public Activity getActivity() {
		return m_activity;
	}

	public boolean getActivityVisible() {
		return activityVisible;
	}

	/**
	 * Finds the badge by its view id inside the chosen container; it is null whenever no visible
	 * activity exists.
	 */
	public APMBadge getBadge() {
		ViewGroup badgeLayout = getBadgeLayout();
		APMBadge badge = null;
		if (badgeLayout != null) {
			badge = badgeLayout.findViewById(R.id.APMBadge);
		}
		return badge;
	}

	@Override
	public String getBaseUrl() {
		return APMServicesPublic.sharedInstance().getBaseUrl();
	}

	public Context getContext() {
		return context;
	}

	public APMBadge getExistingBadge() {
		return existingBadge;
	}

	@Override
	public String getPartnerId() {
		return APMServicesPublic.sharedInstance().getPartnerId();
	}

	@Override
	public String getPartnerSecret() {
		return APMServicesPublic.sharedInstance().getPartnerSecret();
	}

	@Override
	public String getUserEmail() {
		return userEmail;
	}

	@Override
	public String getUserFirstname() {
		return userFirstname;
	}

	@Override
	public String getUserLastname() {
		return userLastname;
	}

	@Override
	public void hideBadge() {
		badgeAllowed = false;
		updateBadgesForUser(false);
	}

	/**
	 * Checks visibility both before and after a 400 ms delay, because the activity can pause or
	 * the prog state can change during the wait. It does nothing while the screen is off.
	 */
	public void initAndShowBadge() {
		Logger2.logDebug("initAndShowBadge()");

		if (getVisibleActivity() == null) {
			return;
		}

		if (!badgeVisible()) {
			removeBadge(true, null);
			return;
		}

		if (ApmUtils.isScreenOn(context)) {
			m_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final Activity activity = getVisibleActivity();
					if (activity == null) {
						return;
					}

					if (!badgeVisible()) {
						removeBadge(true, null);
						return;
					}

					APMBadge badge = getBadge();
					if (badge == null) {
						ViewGroup badgeLayout = getBadgeLayout();
						if (badgeLayout != null) {
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// Inflated with no parent, then added with wrap-content size pinned to
							// the top-left of the container.
							existingBadge = (APMBadge) inflater.inflate(R.layout.apm_l_badge, null);
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
							badgeLayout.addView(existingBadge, layoutParams);
							// Turning off child clipping lets the badge draw past the container's
							// bounds.
							badgeLayout.setClipChildren(false);

							existingBadge.show(true, new APMAnimationListener() {
								@Override
								public void onAnimationEnd() {
									refreshBadge();
								}
							});
							Logger2.logDebug("APMBadge showing in activity : " + activity);
						}
					} else {
						Logger2.logDebug("Refresh badge in activity : " + activity);
						// A badge already in the layout is adopted and refreshed, so a second one
						// is never inflated.
						existingBadge = badge;
						refreshBadge();
					}
				}
			}, 400);
		}
	}

	@Override
	public void initApp(String partnerId, String partnerSecret) {
		APMServicesPublic.sharedInstance().initApp(partnerId, partnerSecret);
	}

	@Override
	public void initApp(String partnerId, String partnerSecret, String baseURL) {
		APMServicesPublic.sharedInstance().initApp(partnerId, partnerSecret, baseURL);
	}

	@Override
	public boolean isDebugMode() {
		return APMServicesPublic.sharedInstance().isDebugMode();
	}

	@Override
	public boolean isGeolocEnabled() {
		return APMServicesPublic.sharedInstance().isGeolocEnabled();
	}

	@Override
	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	@Override
	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.evrara.apmsticker.sdk.APMSticker#onActivityResult(int,
	 * int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each lifecycle forward below is skipped entirely on API levels under 9.
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().onActivityResult(requestCode, resultCode, data);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.evrara.apmsticker.sdk.APMSticker#onCreate(android
	 * .os.Bundle, android.content.Intent)
	 */
	@Override
	public void onCreate(Bundle inState, Intent intent) {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().onCreate(inState, intent);
	}

	/*
	 * (non-Javadoc)
	 * @see com.evrara.apmsticker.sdk.APMSticker#onNewIntent(android
	 * .content.Intent)
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().onNewIntent(intent);
	}

	/*
	 * (non-Javadoc)
	 * @see com.evrara.apmsticker.sdk.APMSticker#onPause()
	 */
	@Override
	public void onPause() {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().onPause();
		// Must run before activityVisible is cleared, because getBadge needs a visible activity to
		// find the badge.
		pauseBadgeIfNoDialog();
		activityVisible = false;
	}

	@Override
	public void onResume(Activity activity, Intent intent, String classIdentifier) {
		if (!isVersionApiEnough()) {
			return;
		}
		// Stores the activity and marks it visible before forwarding, so badge work triggered
		// afterwards can find it; the orientation is also captured here for handleRotation.
		m_activity = activity;
		activityVisible = true;
		orientation = m_activity.getResources().getConfiguration().orientation;
		APMServicesPublic.sharedInstance().onResume(intent, classIdentifier);
	}

	/*
	 * (non-Javadoc)
	 * @see com.evrara.apmsticker.sdk.APMSticker#openCurrentBadge()
	 */
	@Override
	public void openCurrentBadge() {
		// Simulates a tap on the badge; it does nothing when no badge is attached.
		APMBadge badge = getBadge();
		if (badge != null) {
			badge.handleClick();
		}
	}

	public void playSoundVibrate() {
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (soundPlayer != null && soundEnabled) {
					soundPlayer.play();
				}
				if (vibrateEnabled) {
					// Vibrate for 1000 milliseconds, hasVibrator() is looked up by reflection
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					Method method;
					// Any exception from the method lookup or invoke is caught and printed, so a
					// failed lookup only skips the vibration.
					try {
						method = vibrator.getClass().getMethod("hasVibrator");
						Object result = method.invoke(vibrator);

						if ((Boolean) result) {
							vibrator.vibrate(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 900);
	}

	/**
	 * While the dialog is open the badge keeps running; it is paused only when no dialog is
	 * showing.
	 */
	private void pauseBadgeIfNoDialog() {
		APMBadge badge = getBadge();
		if (badge != null && m_dialog == null) {
			badge.pause();
		}
	}

	/**
	 * Either removes the badge when it should not be visible or asks it to schedule the next
	 * queued update.
	 */
	public void refreshBadge() {
		if (!badgeVisible()) {
			removeBadge(true, null);
		} else {
			APMBadge badge = getBadge();
			if (badge != null) {
				badge.scheduleShowNext();
			}
		}
	}

	/**
	 * Relays out the current badge, for example after theme values change.
	 */
	public void refreshBadgeTheme() {
		APMBadge badge = getBadge();
		if (badge != null) {
			badge.relayout();
		}
	}

	@Override
	public void registerAction(Activity activity, APMAction action) {
		// Only stores the activity; without onResume it stays not visible, so badge work still
		// does nothing.
		setActivity(activity);
		registerAction(action);
	}

	@Override
	public void registerAction(APMAction action) {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().registerAction(action);
	}

	@Override
	public void removeAction(String actionName) {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().removeAction(actionName);
	}

	@Override
	public void selectClassID(String classID) {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().selectClassID(classID);
	}

	@Override
	public void setActivity(Activity activity) {
		// Does not set activityVisible, so getVisibleActivity still requires onResume.
		m_activity = activity;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		APMServicesPublic.sharedInstance().setBaseUrl(baseUrl);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		APMServicesPublic.sharedInstance().setDebugMode(isDebugMode);
	}

	@Override
	public void setGeolocEnabled(boolean isGeolocEnabled) {
		APMServicesPublic.sharedInstance().setGeolocEnabled(isGeolocEnabled);
	}

	@Override
	public void setPartnerId(String partnerId) {
		APMServicesPublic.sharedInstance().setPartnerId(partnerId);
	}

	@Override
	public void setPartnerSecret(String partnerSecret) {
		APMServicesPublic.sharedInstance().setPartnerSecret(partnerSecret);
	}

	@Override
	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	@Override
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	@Override
	public void setUserFirstname(String userFirstname) {
		this.userFirstname = userFirstname;
	}

	@Override
	public void setUserLastname(String userLastname) {
		this.userLastname = userLastname;
	}

	@Override
	public void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	@Override
	public void showBadge() {
		// Re-allows the badge for every user and redraws it without rebuilding the queue.
		badgeAllowed = true;
		updateBadgesForUser(false);
	}

	/**
	 * The prog must be active now, and the posted runnable also requires a visible
	 * FragmentActivity and an attached badge. The SDK life cycle stays off until OnDismiss or the
	 * rotation listener turns it back on.
	 */
	public void showDialog(final int page) {
		// Only show the dialog when the prog is active
		if (APMServicesPublic.sharedInstance().getProg() != null && APMServicesPublic.sharedInstance().getProg().isActive()) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					Activity activity = getVisibleActivity();
					APMBadge badge = getBadge();
					if (activity != null && activity instanceof FragmentActivity && badge != null) {
						m_dialog = new BadgeBigDialog();
						m_dialog.createBadgeBig(badge);
						m_dialog.setPage(page);
						m_dialog.setDismissListener(StickerManager.this);
						m_dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), m_dialog.getClass().getSimpleName());
						APMServicesPublic.sharedInstance().setSdkLifeCycleEnabled(false);
					}
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.evrara.apmsticker.sdk.APMSticker#triggerAction(android
	 * .app.Activity, java.lang.String)
	 */
	@Override
	public void triggerAction(Activity activity, String actionName) {
		// Stores the activity, then forwards the action through the API-level check.
		setActivity(activity);
		triggerAction(actionName);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.evrara.apmsticker.sdk.APMSticker#triggerAction(java
	 * .lang.String)
	 */
	@Override
	public void triggerAction(String actionName) {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().triggerAction(actionName);
	}

	/*
	 * (non-Javadoc)
	 * @see com.evrara.apmsticker.sdk.APMSticker#triggerAuto()
	 */
	@Override
	public void triggerAuto() {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().triggerAuto();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.evrara.apmsticker.sdk.APMSticker#triggerAuto(java.lang
	 * .String)
	 */
	@Override
	public void triggerAuto(String classID) {
		if (!isVersionApiEnough()) {
			return;
		}
		APMServicesPublic.sharedInstance().triggerAuto(classID);
	}

	/**
	 * A null update, a null device, or a device status other than 0 or -1 is silently ignored;
	 * callers persist the queue afterwards.
	 */
	public void updateBadge(APMUpdateBadge updateBadge) {
		APMDevice device = APMServicesPublic.sharedInstance().getDevice();
		if (updateBadge != null && device != null && (device.getDeviceStatus() == 0 || device.getDeviceStatus() == -1)) {
			Logger2.logDebug("Add badge update : " + updateBadge.getBadge());
			m_listUpdateBadges.addUpdateBadge(updateBadge);
		}
	}

	/**
	 * The badge is hidden and disallowed before connecting, so refreshes during the request cannot
	 * bring it back for non-admin users. The connect call starts only when the hide has finished,
	 * and badgeAllowed is restored on both success and failure before the caller's listener runs.
	 */
	public void userClientConnect(final String email, final String firstName, final String lastName, final String phone, final String userData, final String userClientID, final APMUserConnectListener listener) {
		badgeAllowed = false;
		removeBadge(true, new APMAnimationListener() {
			@Override
			public void onAnimationEnd() {
				APMServicesUser.userClientConnect(email, firstName, lastName, phone, userData, userClientID, new APMUserConnectListener() {
					@Override
					public void failure(APMException exception) {
						badgeAllowed = true;
						listener.failure(exception);
					}

					@Override
					public void userConnectSuccess(APMUser user) {
						badgeAllowed = true;
						listener.userConnectSuccess(user);
					}
				});

			}
		});

	}

	/**
	 * Same hide, connect and restore sequence as the field-based overload, but the user data is
	 * sent as one JSON object.
	 */
	public void userClientConnect(final JSONObject userData, final APMUserConnectListener listener) {
		badgeAllowed = false;
		removeBadge(true, new APMAnimationListener() {
			@Override
			public void onAnimationEnd() {
				APMServicesUser.userClientConnect(userData, new APMUserConnectListener() {
					@Override
					public void failure(APMException exception) {
						badgeAllowed = true;
						listener.failure(exception);
					}

					@Override
					public void userConnectSuccess(APMUser user) {
						badgeAllowed = true;
						listener.userConnectSuccess(user);
					}
				});

			}
		});

	}

	/**
	 * On success, it closes the dialog, resets the queue to just the init badge (subject to
	 * updateBadge's device check) and saves it. Failures are only forwarded; the caller's listener
	 * may be null on either path.
	 */
	public void userLogout(final APMUserLogoutListener logoutListener) {
		APMServicesUser.userLogout(new APMUserLogoutListener() {
			@Override
			public void failure(APMException exception) {
				if (logoutListener != null) {
					logoutListener.failure(exception);
				}
			}

			@Override
			public void userLogoutSuccess() {
				dismissDialog(true, null);
				m_listUpdateBadges.clear();
				APMUpdateBadge updateBadge = new APMUpdateBadge(APMConfig.APM_BADGE_INIT, 0, true, 5000, 10, 1);
				updateBadge(updateBadge);
				ApmUtils.writeObjectToFile(StickerManager.this.context, "apps_miles_file_list_update_badge_sdk", m_listUpdateBadges, 0);
				if (logoutListener != null) {
					logoutListener.userLogoutSuccess();
				}
			}
		});
	}
}
