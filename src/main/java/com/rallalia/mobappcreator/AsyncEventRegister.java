/*
 * Builds a registerEvent request from the event's type and value plus the builder credentials and
 * sends it on a background thread, ignoring the answer.
 */
package com.rallalia.mobappcreator;

import android.app.Activity;
import android.os.AsyncTask;

import com.rallalia.mobappcreator.HelperClasses.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one event of the app (such as the visit of a section) to the server.
 */
public class AsyncEventRegister extends AsyncTask<Void, Void, Void> {

	private final MainConfig appState;
	private final String type, value;

	public AsyncEventRegister(Activity activity, String type, String value) {
		this.appState = Utils.getAppConfig(activity);
		this.type = type;
		this.value = value;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("m", "registerEvent");
		request.put("type", type);
		request.put("value", value);
		// Takes the token from the loaded configuration, so setWs must have run before execute.
		request.put("token", appState.getWs().getConfig().getToken());
		request.put("user", appState.getAppUser());
		request.put("hash", appState.getHash());
		// The body, or null on failure, is dropped; nothing reports a failed registration.
		new WebService(Utils.API_URL).webGet("", request);
		return null;
	}
}
