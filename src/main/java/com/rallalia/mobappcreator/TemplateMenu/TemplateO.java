package com.rallalia.mobappcreator.TemplateMenu;

import java.io.Serializable;

/**
 * One template: its image and the token of its app.
 */
public class TemplateO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String image, token;

	public String getImage() {
		return image;
	}

	public String getToken() {
		return token;
	}
}
