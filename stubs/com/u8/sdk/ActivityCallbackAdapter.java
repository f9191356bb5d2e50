package com.u8.sdk;

import android.content.Intent;

/** Stand-in for the host SDK's lifecycle callback: the game's Activity calls, empty here. */
public class ActivityCallbackAdapter {

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onRestart() {
	}

	public void onPause() {
	}

	public void onNewIntent(Intent newIntent) {
	}

	public void onDestroy() {
	}
}
