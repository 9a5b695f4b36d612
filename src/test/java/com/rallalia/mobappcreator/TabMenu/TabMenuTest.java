/*
 * Checks the bottom tab menu. With more than four sections, the first four get tabs and a More tab
 * opens TabMenuList with the rest. Choosing a tab or a list row makes the launcher start again at
 * that section's position. A radio row plays in a mini player that shows only while the list is
 * resumed, and a published build logs an update check only for the app whose config asks for it.
 */
package com.rallalia.mobappcreator.TabMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallalia.mobappcreator.EventModule.EventViewController;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.ModuleLauncher;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabMenuTest {

	private static TabHost tabs(android.app.Activity screen) {
		return (TabHost) screen.findViewById(android.R.id.tabhost);
	}

	private static String tabText(TabHost tabs, String tag) {
		// Reads a tab's label from its indicator view, which the TabHost shadow finds by tag.
		View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
		return ((TextView) indicator.findViewById(R.id.tabsText)).getText().toString();
	}

	private ActivityController<TabMenuList> moreList() throws Exception {
		// Tab 4 is More, and selecting it starts TabMenuList, which the caller then builds with
		// Stub.start.
		tabs(Stub.firstSection("tok_events").get()).setCurrentTab(4);
		return Stub.start(TabMenuList.class);
	}

	@Test
	public void fourSectionTabsAndMoreWhenThereAreMoreSections() throws Exception {
		EventViewController events = Stub.firstSection("tok_events").get();
		TabHost tabs = tabs(events);
		assertEquals("Gallery", tabText(tabs, "Gallery"));
		assertEquals("More", tabText(tabs, "More"));
		// Radio comes after the first four sections, so it gets no tab of its own.
		assertNull(shadowOf(tabs).getSpecByTag("Radio"));

		// Choosing another section's tab finishes the current screen and asks the launcher for
		// section_pos 1.
		tabs.setCurrentTab(1);
		assertTrue(events.isFinishing());
		assertEquals(1, Stub.nextIntent(ModuleLauncher.class).getIntExtra("section_pos", -1));

		tabs.setCurrentTab(4);
		// The More screen shows the same tab bar with More selected.
		assertEquals(4, tabs(Stub.next(TabMenuList.class)).getCurrentTab());

		// the club app has three sections: no More tab
		assertNull(shadowOf(tabs(Stub.firstSection("tok_club").get())).getSpecByTag("More"));
	}

	@Test
	public void moreListOpensTheSectionsPastTheTabs() throws Exception {
		TabMenuList more = moreList().get();
		ListView list = (ListView) more.findViewById(android.R.id.list);
		// The three sections past the tabs give three rows; this adapter has no extra items,
		// unlike the event lists.
		assertEquals(3, list.getAdapter().getCount());
		View talks = list.getAdapter().getView(1, null, list);
		assertEquals("Talks", ((TextView) talks.findViewById(R.id.cvc_name)).getText().toString());
		assertEquals(Color.parseColor("#0D47A1"), ((TextView) talks.findViewById(R.id.cvc_name)).getCurrentTextColor());
		// The Talks row uses the configured text colour, and its background is the alternate
		// colour E3F2FD at 0.8 opacity.
		assertEquals(Color.parseColor("#ccE3F2FD"), ((ColorDrawable) talks.getBackground()).getColor());

		list.performItemClick(talks, 1, 1);
		// List positions are offset by the four tabbed sections, so row 1 opens section_pos 5.
		assertEquals(5, Stub.nextIntent(ModuleLauncher.class).getIntExtra("section_pos", -1));
		// Unlike a tab, opening a section from the list leaves the list screen running.
		assertFalse(more.isFinishing());
	}

	@Test
	public void radioRowPlaysInTheMiniPlayer() throws Exception {
		// Robolectric's media player needs media info registered for the stream URL, here 60000 ms
		// long with no preparation delay, before it can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://admin.builder.example/stream/radio1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<TabMenuList> controller = moreList();
		View player = controller.get().findViewById(R.id.fly_player_view);
		assertEquals(View.GONE, player.getVisibility());

		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		// The player is read from FlyMediaPlayerView's static mediaPlayer field, and playback
		// starts only after an asynchronous prepare, so the test waits for it.
		Stub.waitFor(() -> ((MediaPlayer) ReflectionHelpers.getStaticField(com.rallalia.mobappcreator.FlyMediaPlayer.FlyMediaPlayerView.class, "mediaPlayer")).isPlaying());
		assertEquals(View.VISIBLE, player.getVisibility());
		// Pausing the list hides the player, and resuming shows it again while the stream plays.
		controller.pause();
		assertEquals(View.GONE, player.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, player.getVisibility());
	}

	@Test
	public void publishedAppChecksForUpdatesWhenTheConfigAsks() throws Exception {
		// FINAL_APP is a static flag, so finally resets it to keep later tests unaffected.
		MainConfig.FINAL_APP = true;
		try {
			Stub.firstSection("tok_events");
			// The events app logs a message that mentions "after 7 successful checks"; after the
			// log is cleared, the club app logs nothing under UpdateChecker.
			assertTrue(ShadowLog.getLogsForTag("UpdateChecker").get(0).msg.contains("after 7 successful checks"));
			ShadowLog.clear();
			Stub.firstSection("tok_club");
			assertTrue(ShadowLog.getLogsForTag("UpdateChecker").isEmpty());
		} finally {
			MainConfig.FINAL_APP = false;
		}
	}
}
