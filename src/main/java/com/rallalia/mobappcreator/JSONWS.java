package com.rallalia.mobappcreator;

import java.util.List;

/**
 * The app's configuration as getConfig answers it, parsed with Gson.
 */
public class JSONWS {
	private JSONConfig config;
	private List<JSONSections> sections;
	private JSONSections loginVCSection;

	public JSONConfig getConfig() {
		return config;
	}

	public List<JSONSections> getSections() {
		return sections;
	}

	// Null when the app has no login
	public JSONSections getLoginVCSection() {
		return loginVCSection;
	}
}
