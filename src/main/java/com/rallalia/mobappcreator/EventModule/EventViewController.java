/*
 * Builds the getFeed URL of the section at the extra section_pos, styles the action bar and window
 * from the loaded configuration, sets up the tab menu, then loads the feed. LoadFeedTask calls
 * refreshMessages on a background thread and refreshAdapter on the UI thread. The messages field
 * is shared by that task and the pager, whose fragments receive the list current at their
 * creation; the adapter is attached only after the first load, so no page is built before a list
 * exists.
 */
package com.rallalia.mobappcreator.EventModule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.TabHost;

import com.rallalia.mobappcreator.AsyncConfRetrieve;
import com.rallalia.mobappcreator.JSONSections;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.TabMenu.TabMenu;
import com.rallalia.mobappcreator.Utils;

import java.util.List;

import org.developerworks.android.Message;

/**
 * The screen of an event section: the tab bar and two pages of the section's feed, page 0 the
 * upcoming events and page 1 the expired ones.
 */
public class EventViewController extends ActionBarActivity {

	private MainConfig appState;
	private int section_pos;
	private String feedURL;
	private List<Message> messages;
	private ViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appState = Utils.getAppConfig(this);
		// Defaults to the first section when the extra is absent.
		section_pos = getIntent().getIntExtra("section_pos", 0);
		JSONSections section = appState.getWs().getSections().get(section_pos);

		// The query is built by hand because Utils.loadFeed opens this URL as is.
		String params = "?m=getFeed&secID=" + section.getSectionID() + "&token=" + appState.getWs().getConfig().getToken() + "&user=" + appState.getAppUser() + "&hash=" + appState.getHash();
		feedURL = Utils.API_URL + params;

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + appState.getWs().getConfig().getNavigationBarColor())));
		getSupportActionBar().setTitle(section.getName());
		// Rebuilds the exact URL AsyncConfRetrieve saved the app icon under (unscaled, pos -1) so
		// the hashed file name matches; yields null when that file is absent.
		getSupportActionBar().setLogo(Utils.loadDrawableFromFile(getApplicationContext(), appState, Utils.makeImageURL(appState, appState.getWs().getConfig().getIcon(), 0, -1)));
		// Uses the section's background saved at display width.
		getWindow().setBackgroundDrawable(Utils.loadBackgroundFromFile(getApplicationContext(), appState, section_pos));

		setContentView(R.layout.event_view_controller);

		new TabMenu(this, appState, (TabHost) findViewById(android.R.id.tabhost)).setupViews(section_pos);

		mPager = (ViewPager) findViewById(R.id.pager);

		// Started after setContentView so mPager is set before refreshAdapter runs.
		new LoadFeedTask().execute();
	}

	// Reloads the section's feed; called off the UI thread
	public void refreshMessages() {
		// loadFeed gives an empty list, not null, when the feed fails, so the pages get a list
		// either way.
		messages = Utils.loadFeed(feedURL);
	}

	// Rebuilds both pages so they show the messages last loaded
	public void refreshAdapter() {
		// The first load attaches the adapter; later loads notify it, and with POSITION_NONE both
		// pages are rebuilt with the new list.
		if (mPager.getAdapter() == null)
			mPager.setAdapter(new EventPagerAdapter());
		else
			mPager.getAdapter().notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (appState.wasInBackground) {
			new AsyncConfRetrieve(this).execute();
		}
		appState.stopActivityTransitionTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.startActivityTransitionTimer();
	}

	private class EventPagerAdapter extends FragmentStatePagerAdapter {

		EventPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// position 0 or 1 picks the page's kind inside EventFragment; the list is the one
			// loaded at the time the page is made.
			return EventFragment.newInstance(position, section_pos, messages);
		}

		@Override
		public int getCount() {
			// The page count is fixed, whatever the feed holds.
			return 2;
		}

		// Every page is made again on a refresh
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * An inner class, so it reaches the activity's fields and methods.
	 */
	private class LoadFeedTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			refreshMessages();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshAdapter();
		}
	}
}
