package com.evrara.apmservices.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

/**
 * Static class to provide some shortcuts for AppSmiles application
 */
public class APMServicesApplicationAppsmiles {
	/**
	 * Check if AppSmiles application is available on current device
	 * 
	 * @param context
	 * @return true if application is compatible, false otherwise
	 */
	public static boolean applicationAppsmilesCompatible(Context context) {
		// The scheme string is used as the intent type. Only activities of the AppSmiles package
		// that declare the type for the current mode match.
		String appsmilesType = ApmUtils.isSandbox() ? "sandbox-appsmiles://"
				: "appsmiles://";

		Intent intent = new Intent();
		intent.setPackage("fr.evrara.appsmiles");
		intent.setType(appsmilesType);

		try {
			List<ResolveInfo> resolveInfo = context.getPackageManager()
					.queryIntentActivities(intent, 0);

			// Each match must also belong to the AppSmiles package before true is returned.
			if (resolveInfo.size() > 0) {
				for (int i = 0; i < resolveInfo.size(); i++) {
					if (resolveInfo.get(i).activityInfo != null
							&& resolveInfo.get(i).activityInfo.packageName != null
							&& resolveInfo.get(i).activityInfo.packageName
									.equals("fr.evrara.appsmiles")) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Open download page from Google Play Store to download AppSmiles application
	 * 
	 * @param activity
	 */
	public static void downloadAppsmiles(Activity activity) {
		Uri uri = Uri.parse("market://details?id=fr.evrara.appsmiles");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_CLEAR_TASK needs API 11, so older versions get only NEW_TASK and
		// CLEAR_TOP.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Launch AppSmiles application with an optional action and extras
	 * 
	 * @param activity
	 * @param intentAction
	 * @param bundle
	 */
	private static void launchAppsmilesAction(Activity activity,
			String intentAction, Bundle bundle) {
		try {
			// This returns null when the package is not installed. The resulting exception is
			// caught below, so nothing is launched.
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
					"fr.evrara.appsmiles");

			// A null or empty action keeps the launch intent's default action.
			if (intentAction != null && !intentAction.equals("")) {
				intent.setAction(intentAction);
			}

			if (bundle != null) {
				intent.putExtras(bundle);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Launch AppSmiles action (screen in AppSmiles) to convert a gift
	 * 
	 * @param activity
	 * @param giftID
	 */
	public static void launchAppsmilesActionGift(final Activity activity,
			int giftID) {
		Bundle bundle = new Bundle();
		bundle.putInt("giftID", giftID);
		launchAppsmilesAction(activity, "intent_action_convert_gift", bundle);
	}

	/**
	 * Request a token from AppSmiles application (request code 951)
	 * 
	 * @param activity
	 */
	public static void launchAppsmilesActionGetToken(final Activity activity) {
		try {

			// The type must match the one used in applicationAppsmilesCompatible for the same
			// mode.
			String appsmilesType = ApmUtils.isSandbox() ? "sandbox-appsmiles://"
					: "appsmiles://";

			Intent intent = new Intent();
			intent.setPackage("fr.evrara.appsmiles");
			intent.setAction("intent_action_get_token");
			intent.setType(appsmilesType);

			// The caller must match request code 951 in onActivityResult to receive the token.
			activity.startActivityForResult(intent, 951);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Launch AppSmiles action (screen in AppSmiles) for gifts
	 * 
	 * @param activity
	 */
	public static void launchAppsmilesActionGifts(final Activity activity) {
		launchAppsmilesAction(activity, "intent_action_list_gift", null);
	}

	/**
	 * Launch AppSmiles action (screen in AppSmiles) for last burns
	 * 
	 * @param activity
	 */
	public static void launchAppsmilesActionBurns(final Activity activity) {
		launchAppsmilesAction(activity, "intent_action_last_burns", null);
	}

}
