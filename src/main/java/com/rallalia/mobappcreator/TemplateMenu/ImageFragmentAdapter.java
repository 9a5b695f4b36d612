/*
 * Makes one pager page per template. Each page gets its template and the imageRender base URL.
 */
package com.rallalia.mobappcreator.TemplateMenu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Gives one ImageFragment a template.
 */
public class ImageFragmentAdapter extends FragmentPagerAdapter {

	private final TemplateWS tWS;

	public ImageFragmentAdapter(FragmentManager fm, TemplateWS tWS) {
		super(fm);
		this.tWS = tWS;
	}

	@Override
	public Fragment getItem(int position) {
		// Reads the list through tWS on every call.
		return ImageFragment.newInstance(tWS.getTemplates().get(position), tWS.getImageRender());
	}

	@Override
	public int getCount() {
		return tWS.getTemplates().size();
	}
}
