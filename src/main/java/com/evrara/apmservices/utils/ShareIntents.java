package com.evrara.apmservices.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

public class ShareIntents {

	/**
	 * Create a share intent (sms) which can contain a message and an image (optionnal)
	 * @param activity
	 * @param message
	 * @param imagePath
	 */
	public static void shareViaSms(final Activity activity, final String message,  final String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no activity in that package handles the intent, startActivity throws
        // ActivityNotFoundException to the caller.
        intent.setPackage("com.android.mms");
        
        intent.putExtra("sms_body", message);
        intent.putExtra("compose_mode", true);

        String type = "text/plain";
        if (imagePath != null) {
            // imagePath must already be a URI string, because it is parsed rather than converted
            // from a file path.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            type = "image/*";
        }

        intent.setType(type);
        activity.startActivity(intent);
	}

	/**
	 * Create a share intent (email) to share an image (optional) and a message
	 * @param activity
	 * @param subject
	 * @param htmlMessage
	 * @param imagePath
	 */
	public static void shareByEmail(final Activity activity, final String subject, 
			final String htmlMessage, final String imagePath) {
		
		Intent intent = new Intent(Intent.ACTION_SEND);

		try {
			AccountManager accountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
			Account[] accountsList = accountManager.getAccounts();
			// message/rfc822 is used when the device has accounts, otherwise text/html. An
			// exception while reading accounts also falls back to text/html.
			if (accountsList.length > 0) {
				intent.setType("message/rfc822");
			} else {
				intent.setType("text/html");
			}

		} catch (Exception e) {
			e.printStackTrace();
			intent.setType("text/html");
		}

		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// The message is treated as HTML, so markup in it is rendered, not sent literally.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(htmlMessage));
		if (imagePath != null) {
			intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(imagePath));
		}

		activity.startActivity(intent);

    }
}
