package com.rallalia.mobappcreator.TemplateMenu;

import java.io.Serializable;
import java.util.List;

/**
 * The templates as getTemplates answers them; imageRender is the base URL of their images.
 */
public class TemplateWS implements Serializable {
	private static final long serialVersionUID = 1L;

	private String imageRender;
	private List<TemplateO> templates;

	public List<TemplateO> getTemplates() {
		return templates;
	}

	public String getImageRender() {
		return imageRender;
	}
}
