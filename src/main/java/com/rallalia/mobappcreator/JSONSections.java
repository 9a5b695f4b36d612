/*
 * Gson fills one of these for each entry of the sections list and for the login section; a
 * section's index in that list is the section_pos screens pass in their intents.
 */
package com.rallalia.mobappcreator;

import java.util.List;

/**
 * One section of the app, or the login section (which uses sectionID, background, disableSignup,
 * waitingMessage and showPageControl).
 */
public class JSONSections {
	/**
	 * type picks the module in ModuleLauncher ("EventVC" opens the event screen) and sectionID
	 * goes into the getFeed request; icon and background are image names.
	 */
	private String sectionID, name, type, icon, background;
	/**
	 * Heights and links are kept as text; header and footer images are downloaded at display
	 * width.
	 */
	private String header, headerHeight, headerLink, footer, footerHeight, footerLink;
	private String disableSignup, waitingMessage, showPageControl;
	/**
	 * Song URLs used as data sources by FlyMediaPlayerView for the radio section.
	 */
	private List<String> songs;

	public String getSectionID() {
		return sectionID;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getIcon() {
		return icon;
	}

	public String getBackground() {
		return background;
	}

	public String getHeader() {
		return header;
	}

	public String getHeaderHeight() {
		return headerHeight;
	}

	public String getHeaderLink() {
		return headerLink;
	}

	public String getFooter() {
		return footer;
	}

	public String getFooterHeight() {
		return footerHeight;
	}

	public String getFooterLink() {
		return footerLink;
	}

	public String getDisableSignup() {
		return disableSignup;
	}

	public String getWaitingMessage() {
		return waitingMessage;
	}

	public String getShowPageControl() {
		return showPageControl;
	}

	public List<String> getSongs() {
		return songs;
	}
}
