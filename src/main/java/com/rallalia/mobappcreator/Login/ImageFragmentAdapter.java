/*
 * Makes one pager page per login feed message, in list order. The count is read from the list on
 * each call.
 */
package com.rallalia.mobappcreator.Login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.developerworks.android.Message;

/**
 * Gives one ImageFragment a login feed item.
 */
public class ImageFragmentAdapter extends FragmentPagerAdapter {

	private final List<Message> messages;

	public ImageFragmentAdapter(FragmentManager fm, List<Message> messages) {
		super(fm);
		this.messages = messages;
	}

	@Override
	public Fragment getItem(int position) {
		// The message at the page's index goes to its fragment.
		return ImageFragment.newInstance(messages.get(position));
	}

	@Override
	public int getCount() {
		return messages.size();
	}
}
