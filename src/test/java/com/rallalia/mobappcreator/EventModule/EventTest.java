/*
 * Drives the events section of the tok_events app against the stub server. Upcoming events go on
 * pager page 0 and expired ones on page 1, and rows show title, month, day and time in alternating
 * colours. The header and footer images open a web page and a video, and a row opens its detail.
 * Pull-to-refresh reloads the feed, and a screen turn during a refresh keeps the events. Each test
 * opens the section in openEvents and puts the server data back in restore.
 */
package com.rallalia.mobappcreator.EventModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallalia.mobappcreator.DetailActivity;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Stub;
import com.rallalia.mobappcreator.WebBrowserView;
import com.rallalia.mobappcreator.YouTube.OpenYouTubePlayerActivity;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	/**
	 * Kept so a test can recreate the activity; events is then reassigned to the new instance,
	 * since page and rows read it.
	 */
	private ActivityController<EventViewController> controller;
	private EventViewController events;

	@Before
	public void openEvents() throws Exception {
		controller = Stub.firstSection("tok_events");
		events = controller.get();
	}

	@After
	public void restore() throws Exception {
		Stub.restore();
	}

	/**
	 * Asks the pager's adapter for the fragment of that page directly, so a test reaches any page
	 * without swiping.
	 */
	private EventFragment page(int page) {
		ViewPager pager = (ViewPager) events.findViewById(R.id.pager);
		return (EventFragment) pager.getAdapter().instantiateItem(pager, page);
	}

	// The rows of a page; the list's first and last items are PullToRefresh's own
	private ListView rows(int page) {
		return page(page).mListView.getRefreshableView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void upcomingEventsOnPageZeroExpiredOnPageOne() {
		assertEquals("Events", events.getSupportActionBar().getTitle());
		ListView upcoming = rows(0);
		// Each count drops the two PullToRefresh items: five adapter items mean three upcoming
		// events, four mean two expired ones.
		assertEquals(3, upcoming.getAdapter().getCount() - 2);
		assertEquals(2, rows(1).getAdapter().getCount() - 2);

		// Position 1 is the first event, because position 0 is a PullToRefresh item; a null
		// convertView makes getView build a fresh row.
		View jazz = upcoming.getAdapter().getView(1, null, upcoming);
		assertEquals("Jazz Night|JUN|12|Bring friends|20:30", text(jazz, R.id.label) + "|" + text(jazz, R.id.month) + "|" + text(jazz, R.id.day)
				+ "|" + text(jazz, R.id.description).trim() + "|" + text(jazz, R.id.extra_info));
		// rows alternate the configured colours at the row opacity, 0.8
		assertEquals(Color.parseColor("#ccFFFFFF"), ((ColorDrawable) jazz.getBackground()).getColor());
		View market = upcoming.getAdapter().getView(2, null, upcoming);
		// The next row takes the other configured colour, E3F2FD, at the same 0.8 opacity, which
		// is alpha cc (204 of 255).
		assertEquals(Color.parseColor("#ccE3F2FD"), ((ColorDrawable) market.getBackground()).getColor());
		// no -showTime-: no clock and no time
		assertEquals(View.GONE, market.findViewById(R.id.iconito).getVisibility());
		assertEquals(View.GONE, market.findViewById(R.id.extra_info).getVisibility());
	}

	@Test
	public void headerOpensItsWebPageAndFooterItsVideo() throws Exception {
		View page = page(0).getView();
		// The header and footer images get fixed layout heights of 60 and 40.
		assertEquals(60, page.findViewById(R.id.header_img).getLayoutParams().height);
		assertEquals(40, page.findViewById(R.id.footer_img).getLayoutParams().height);

		page.findViewById(R.id.header_img).performClick();
		// Stub.next asserts the class of the started activity before building it, so a wrong
		// target fails here before the URL is checked.
		WebView web = (WebView) Stub.next(WebBrowserView.class).findViewById(R.id.webview);
		assertEquals("http://www.example.com/events", shadowOf(web).getLastLoadedUrl());

		page.findViewById(R.id.footer_img).performClick();
		web = (WebView) Stub.next(OpenYouTubePlayerActivity.class).findViewById(R.id.webview);
		assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ?autoplay=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void secondRowOfPageOneOpensTheSecondExpiredEvent() throws Exception {
		ListView expired = rows(1);
		// Position 2 with id 2 is the second expired event, again counting the PullToRefresh item
		// at position 0.
		expired.performItemClick(null, 2, 2);
		View detail = Stub.next(DetailActivity.class).getWindow().getDecorView();
		assertEquals("Book Swap|2021-03-14 11:00:00|Bring books|City Library", text(detail, R.id.detail_title) + "|" + text(detail, R.id.detail_date)
				+ "|" + text(detail, R.id.detail_description).trim() + "|" + text(detail, R.id.detail_address));
	}

	@Test
	public void pullToRefreshShowsAnEventAddedOnTheServer() throws Exception {
		Stub.edit(data -> {
			// deepCopy keeps the first event untouched while the copy gets a new title and an
			// empty date before it is appended to the first section's items.
			JsonObject event = Stub.app(data, "tok_events").getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().deepCopy();
			event.addProperty("title", "Late Show");
			event.addProperty("pubDate", "");
			Stub.app(data, "tok_events").getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("items").add(event);
		});
		EventFragment upcoming = page(0);
		// The listener is read from PullToRefresh's private field and called directly, in place of
		// a pull gesture.
		PullToRefreshBase.OnRefreshListener listener = ReflectionHelpers.getField(upcoming.mListView, "mOnRefreshListener");
		listener.onRefresh(upcoming.mListView);
		// Four events after removing the two wrapper items means the added event has arrived.
		Stub.waitFor(() -> rows(0).getAdapter().getCount() - 2 == 4);
		// The refresh produces a new fragment for page 0 rather than updating the old one.
		assertFalse(upcoming == page(0));
		ListView list = rows(0);
		View late = list.getAdapter().getView(4, null, list);
		// it has no date yet
		assertEquals("Late Show||", text(late, R.id.label) + "|" + text(late, R.id.month) + "|" + text(late, R.id.day));
	}

	@Test
	public void turningTheScreenDuringARefreshKeepsTheEvents() throws Exception {
		EventFragment upcoming = page(0);
		PullToRefreshBase.OnRefreshListener listener = ReflectionHelpers.getField(upcoming.mListView, "mOnRefreshListener");
		listener.onRefresh(upcoming.mListView);
		// the feed comes in, and the screen turns before the refresh shows it
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
			Thread.sleep(20);
		// recreate tears down and rebuilds the activity as a rotation does, while the refresh
		// result is still undelivered.
		events = controller.recreate().get();
		Stub.waitFor(() -> ((ViewPager) events.findViewById(R.id.pager)).getAdapter() != null);
		// Both pages still show the original three and two events after the rebuild.
		assertEquals(3, rows(0).getAdapter().getCount() - 2);
		assertEquals(2, rows(1).getAdapter().getCount() - 2);
	}
}
