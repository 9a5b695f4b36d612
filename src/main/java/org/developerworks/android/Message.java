/*
 * Holds the text fields of one feed item, filled one element at a time through set and read back
 * by the getters. Being Serializable with a fixed serialVersionUID, an instance can be written out
 * and read back by Java serialization.
 */
package org.developerworks.android;

import java.io.Serializable;

/**
 * One item of an RSS feed.
 */
public class Message implements Serializable {
	/**
	 * Kept at 1; changing it makes items serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as an empty string rather than null, so a getter returns "" for an
	 * element the feed never had.
	 */
	private String title = "", description = "", date = "", guid = "", extras = "";
	private String lat = "", lng = "", address = "", mediaContent = "", mediaThumb = "";

	// Sets the field of the item's element of that name; other elements are ignored
	public void set(String element, String value) {
		// A null value is stored as "" and any other is trimmed, so "  Jazz Night\n" becomes "Jazz
		// Night". The element name is compared exactly, case and prefix included: "media:content"
		// matches but "content" does not, and a null name throws.
		value = value == null ? "" : value.trim();
		if (element.equals("title")) title = value;
		else if (element.equals("description")) description = value;
		else if (element.equals("pubDate")) date = value;
		else if (element.equals("guid")) guid = value;
		else if (element.equals("extras")) extras = value;
		else if (element.equals("lat")) lat = value;
		else if (element.equals("lng")) lng = value;
		else if (element.equals("address")) address = value;
		else if (element.equals("media:content")) mediaContent = value;
		else if (element.equals("media:thumbnail")) mediaThumb = value;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	// The date as "yyyy-MM-dd HH:mm:ss"
	public String getDate() {
		return date;
	}

	public String getGuid() {
		return guid;
	}

	public String getExtras() {
		return extras;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getAddress() {
		return address;
	}

	public String getMediaContent() {
		return mediaContent;
	}

	public String getMediaThumb() {
		return mediaThumb;
	}
}
