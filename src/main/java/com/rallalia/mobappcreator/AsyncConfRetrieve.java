/*
 * Fetches the configuration on a background thread by sending the stored token and builder account
 * to getConfig, parsing the answer with Gson and downloading each image it names into the app's
 * files. It then decides, back on the UI thread, whether to install it. doInBackground leaves the
 * parsed result in ws for onPostExecute to read, so one instance must run both in that order; its
 * Boolean result is the only thing that triggers the restart.
 */
package com.rallalia.mobappcreator;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.rallalia.mobappcreator.HelperClasses.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the app's configuration and saves the images it names; when it differs from the one in
 * use (or there was none) it takes its place and the app starts again at ModuleLauncher.
 */
public class AsyncConfRetrieve extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	private final MainConfig appState;
	private final Gson gson = new Gson();
	/**
	 * Set in doInBackground, read in onPostExecute; only used there when the result is true, which
	 * needs a non-null ws.
	 */
	private JSONWS ws;

	public AsyncConfRetrieve(Context context) {
		this.context = context;
		this.appState = Utils.getAppConfig(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("m", "getConfig");
		// Uses MainConfig.getToken (stored template token or this build's token), not the
		// configuration's token, so it works before any configuration exists.
		request.put("token", appState.getToken());
		request.put("user", appState.getAppUser());
		request.put("hash", appState.getHash());
		String response = new WebService(Utils.API_URL).webGet("", request);
		try {
			// webGet answers null on failure; Gson returns null for a null string, which the check
			// below turns into false.
			ws = gson.fromJson(response, JSONWS.class);
		} catch (RuntimeException e) {
			return false;
		}
		if (ws == null || ws.getConfig() == null)
			return false;
		// pos -1 marks the app-level icon and scaled 0 asks for it unscaled; the section images
		// below use scaled 1, the display width.
		saveImage(ws.getConfig().getIcon(), 0, -1);
		for (int i = 0; i < ws.getSections().size(); i++) {
			JSONSections section = ws.getSections().get(i);
			saveImage(section.getIcon(), 0, i);
			saveImage(section.getBackground(), 1, i);
			saveImage(section.getHeader(), 1, i);
			saveImage(section.getFooter(), 1, i);
		}
		if (ws.getLoginVCSection() != null)
			saveImage(ws.getLoginVCSection().getBackground(), 1, 1000);
		// Compares both configurations as JSON text, so any changed field counts; on the first run
		// getWs() is null and the result is true.
		return appState.getWs() == null || !gson.toJson(ws).equals(gson.toJson(appState.getWs()));
	}

	// Saves the image under the file name of its URL; a failed download leaves no file
	private void saveImage(String image, int scaled, int pos) {
		if (image == null || image.equals(""))
			return;
		String url = Utils.makeImageURL(appState, image, scaled, pos);
		// The file is named by a hash of the URL, so a loader must rebuild the same URL (same
		// scaled flag) to find it.
		File file = Utils.imageFile(context, url);
		try {
			InputStream in = new URL(url).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (Exception e) {
			file.delete();
		}
	}

	@Override
	protected void onPostExecute(Boolean changed) {
		if (changed) {
			appState.setWs(ws);
			Intent intent = new Intent(context, ModuleLauncher.class);
			// CLEAR_TASK drops every open screen so they are all rebuilt from the new
			// configuration; NEW_TASK is required when context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
}
