package com.rallalia.mobappcreator;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application: holds the app's configuration and the builder account, and tells whether the
 * app went to the background between two screens.
 */
public class MainConfig extends Application {

	// True only in a published app, where the tab bar runs the update checker
	public static boolean FINAL_APP = false;

	// A pause longer than this with no resume means the app went to the background
	private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

	public boolean wasInBackground;
	private JSONWS ws;
	private int mpSection = -1;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable backgroundTask = new Runnable() {
		public void run() {
			wasInBackground = true;
		}
	};

	public JSONWS getWs() {
		return ws;
	}

	public void setWs(JSONWS ws) {
		this.ws = ws;
	}

	public String getAppUser() {
		return getString(R.string.app_user);
	}

	public String getHash() {
		return getString(R.string.app_hash);
	}

	// The token of the chosen template's app, else the fixed app token of this build
	public String getToken() {
		return getSharedPreferences("mobappcreator_store", Context.MODE_PRIVATE).getString("token", getString(R.string.app_token));
	}

	public int getDisplayWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getMpSection() {
		return mpSection;
	}

	public void setMpSection(int mpSection) {
		this.mpSection = mpSection;
	}

	public void startActivityTransitionTimer() {
		handler.postDelayed(backgroundTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
	}

	public void stopActivityTransitionTimer() {
		handler.removeCallbacks(backgroundTask);
		wasInBackground = false;
	}
}
