/*
 * Checks, under Robolectric against the stub server, how the first section behaves on returning
 * from the background. A one-second pause makes no config request, and a three-second pause
 * fetches the config once. Only a changed config restarts the app at its launcher with the new
 * colours.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.rallalia.mobappcreator.EventModule.EventViewController;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfigRefreshTest {

	@After
	public void restore() throws Exception {
		Stub.restore();
	}

	/**
	 * Counts the server.log lines that requested the config, so a step's effect shows as the
	 * difference from an earlier count.
	 */
	private static long configCalls() {
		return Stub.log().lines().filter(line -> line.contains("m=getConfig")).count();
	}

	// Pauses the screen for that long, then resumes it
	private static void away(ActivityController<?> screen, int seconds) {
		// Idling the main looper for the given seconds advances Robolectric's clock, so the app
		// sees that much time away without the test sleeping.
		screen.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		screen.resume();
	}

	@Test
	public void resumedAfterTheBackgroundTheAppRestartsOnlyWhenTheConfigChanged() throws Exception {
		ActivityController<EventViewController> events = Stub.firstSection("tok_club");
		long calls = configCalls();
		away(events, 1);
		// Lets any background request finish before counting, so a late config call cannot slip
		// past the equality check.
		Stub.settle();
		assertEquals(calls, configCalls());

		// unchanged on the server: the screen stays
		away(events, 3);
		// Three seconds away must add exactly one config request; waitFor keeps running the main
		// looper until that request shows in the log.
		Stub.waitFor(() -> configCalls() == calls + 1);
		Stub.settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A new navigation bar colour on the server is enough to make the next fetched config
		// differ.
		Stub.edit(data -> Stub.app(data, "tok_club").getAsJsonObject("config").addProperty("navigationBarColor", "AA0000"));
		away(events, 3);
		Intent restart = Stub.nextIntent(ModuleLauncher.class);
		// The restart must carry FLAG_ACTIVITY_CLEAR_TASK, so the relaunched launcher replaces the
		// old screens instead of stacking on them.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		Robolectric.buildActivity(ModuleLauncher.class, restart).setup();
		EventViewController first = Stub.next(EventViewController.class);
		Object bar = first.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		// The action bar's background is read by reflection and must now be the new colour, AA0000
		// with full alpha.
		assertEquals(Color.parseColor("#AA0000"), ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
	}
}
