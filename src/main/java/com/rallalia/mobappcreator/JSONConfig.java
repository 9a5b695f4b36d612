/*
 * Gson fills these private fields by name from the config object of the answer; with no setters
 * they stay as parsed, and a field missing from the JSON is null.
 */
package com.rallalia.mobappcreator;

/**
 * The app-wide part of the configuration: colours are RRGGBB, opacities "0".."1", flags "0"/"1".
 */
public class JSONConfig {
	/**
	 * token feeds event registration and feed URLs; icon is an image name that Utils.makeImageURL
	 * turns into a download URL.
	 */
	private String token, icon, navigationBarColor, rowOpacity, rowOddColor, rowEvenColor;
	/**
	 * updateCheckerEnabled holds the "0"/"1" flag as text.
	 */
	private String titleFontColor, descriptionFontColor, borderOpacity, borderColor, updateCheckerEnabled;

	public String getToken() {
		return token;
	}

	public String getIcon() {
		return icon;
	}

	public String getNavigationBarColor() {
		return navigationBarColor;
	}

	public String getRowOpacity() {
		return rowOpacity;
	}

	public String getRowOddColor() {
		return rowOddColor;
	}

	public String getRowEvenColor() {
		return rowEvenColor;
	}

	public String getTitleFontColor() {
		return titleFontColor;
	}

	public String getDescriptionFontColor() {
		return descriptionFontColor;
	}

	public String getBorderOpacity() {
		return borderOpacity;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public String getUpdateCheckerEnabled() {
		return updateCheckerEnabled;
	}
}
