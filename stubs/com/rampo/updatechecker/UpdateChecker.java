/*
 * Stand-in for the UpdateChecker library (com.rampo.updatechecker), which no registry serves: it
 * would compare the app's version with its Play Store page, which can't be had here. Its check
 * finds no newer version and logs that under the tag "UpdateChecker".
 */
package com.rampo.updatechecker;

import android.app.Activity;
import android.util.Log;

public class UpdateChecker {

	private static Activity activity;
	private static int successfulChecksRequired = 5;

	public UpdateChecker(Activity activity) {
		UpdateChecker.activity = activity;
	}

	// How many checks that find a newer version must pass before the user is told of it
	public static void setSuccessfulChecksRequired(int checks) {
		successfulChecksRequired = checks;
	}

	public static void start() {
		Log.i("UpdateChecker", "checked " + activity.getPackageName() + ": no newer version (the user is told after "
				+ successfulChecksRequired + " successful checks)");
	}
}
