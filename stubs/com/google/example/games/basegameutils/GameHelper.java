package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sample helper GameHelper, under the obfuscated names the app calls:
 * a(boolean) turns debug logging on, a(GameHelperListener) sets it up, a(Activity) is onStart,
 * d() onStop, a(int, int, Intent) onActivityResult, b() returns the GoogleApiClient, c() tells
 * whether the player is signed in and e() begins a user-initiated sign-in. Sign-in succeeds as
 * soon as it is begun and lasts for the helper's life; nothing connects to a server.
 */
public class GameHelper {
	private static final String TAG = "GameHelper";

	private final GoogleApiClient client = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean debugLog = false;
	private boolean signedIn = false;

	/** The activity and the flags choosing the Play services clients change nothing here. */
	public GameHelper(Activity activity, int clientsToUse) {
	}

	/** Turns debug logging through android.util.Log on or off. */
	public void a(boolean enabled) {
		debugLog = enabled;
	}

	/** Sets the listener told about sign-in results. */
	public void a(GameHelperListener listener) {
		this.listener = listener;
	}

	/** onStart: the sign-in state is kept across stop and start, so there is nothing to reconnect. */
	public void a(Activity activity) {
		debug("onStart, signed in: " + signedIn);
	}

	/** onStop. */
	public void d() {
		debug("onStop");
	}

	/** onActivityResult: the stand-in opens no sign-in screen, so no result concerns it. */
	public void a(int requestCode, int responseCode, Intent intent) {
		debug("onActivityResult " + requestCode + ", " + responseCode);
	}

	public GoogleApiClient b() {
		return client;
	}

	public boolean c() {
		return signedIn;
	}

	/** Signs in at once and reports success to the listener (also when already signed in). */
	public void e() {
		debug("beginUserInitiatedSignIn");
		signedIn = true;
		if (listener != null) {
			listener.b();
		}
	}

	private void debug(String message) {
		if (debugLog) {
			Log.d(TAG, message);
		}
	}

	public interface GameHelperListener {
		/** Sign-in failed. */
		void a();

		/** Sign-in succeeded. */
		void b();
	}
}
