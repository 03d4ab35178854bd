/*
 * Relays this activity's lifecycle callbacks (result, create, new intent, pause and resume) to the
 * object returned by APMStickerPublic.sharedInstance(this), each time after the framework's own
 * super call. A subclass gets this relaying by extending it.
 */
package com.evrara.apmsticker.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evrara.apmsticker.sdk.APMStickerPublic;

public class APMActivity extends FragmentActivity {
	// #########################################################
	// # OVERRIDE FUNCTION
	// #########################################################
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		APMStickerPublic.sharedInstance(this).onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIntent() is the intent that launched the activity; later intents arrive through
		// onNewIntent instead.
		APMStickerPublic.sharedInstance(this).onCreate(savedInstanceState, getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		APMStickerPublic.sharedInstance(this).onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		APMStickerPublic.sharedInstance(this).onPause();
	}

	@Override
	protected
	void onResume() {
		super.onResume();
		// getClass().getSimpleName() gives the runtime class, so a subclass passes its own name
		// here, not "APMActivity".
		APMStickerPublic.sharedInstance(this).onResume(this, getIntent(), this.getClass().getSimpleName());
	}
}
