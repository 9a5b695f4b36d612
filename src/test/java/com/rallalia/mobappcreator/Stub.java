package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallalia.mobappcreator.EventModule.EventViewController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The stub server that stubs/with-server.sh started for the tests, and the steps that drive the
 * app against it.
 */
public class Stub {
	public static final File DIR = new File(System.getProperty("stubDir", "no-stub-server"));
	private static final File DATA = new File(DIR, "data.json");
	private static String original;
	private static long stamp = System.currentTimeMillis();

	// Changes the server's data until restore()
	public static void edit(Consumer<JsonObject> change) throws Exception {
		String text = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
		if (original == null)
			original = text;
		JsonObject data = JsonParser.parseString(text).getAsJsonObject();
		change.accept(data);
		write(data.toString());
	}

	public static void restore() throws Exception {
		if (original != null)
			write(original);
		original = null;
	}

	private static void write(String text) throws Exception {
		Files.write(DATA.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// a new modification time each write, so the server reloads the file
		DATA.setLastModified(stamp += 1000);
	}

	public static JsonObject app(JsonObject data, String token) {
		return data.getAsJsonObject("apps").getAsJsonObject(token);
	}

	public static String log() {
		try {
			return new String(Files.readAllBytes(new File(DIR, "server.log").toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Clicks the button and gives the text of the toast that follows
	public static String toast(View button) throws InterruptedException {
		ShadowToast.reset();
		button.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	// Runs the main looper until done holds; background tasks go on meanwhile
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// The next screen the app starts, once it has started one; it must be of that class
	public static Intent nextIntent(Class<? extends Activity> type) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> type) throws InterruptedException {
		return Robolectric.buildActivity(type, nextIntent(type)).setup();
	}

	public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		return start(type).get();
	}

	// Waits until no background task runs
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	// Hands the result that child set to the parent that started it
	public static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	// Starts the app anew (no configuration in memory) with the token that a template chose; the
	// launcher starts again once it has the configuration
	public static ModuleLauncher startApp(String token) throws InterruptedException {
		((MainConfig) RuntimeEnvironment.getApplication()).setWs(null);
		RuntimeEnvironment.getApplication().getSharedPreferences("mobappcreator_store", 0).edit().putString("token", token).commit();
		Robolectric.buildActivity(ModuleLauncher.class).setup();
		return next(ModuleLauncher.class);
	}

	// Starts the app past its login and waits for the events of its first section
	public static ActivityController<EventViewController> firstSection(String token) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences("mobappcreator_store", 0).edit().putBoolean("loggedIn", true).commit();
		startApp(token);
		ActivityController<EventViewController> events = start(EventViewController.class);
		waitFor(() -> ((ViewPager) events.get().findViewById(R.id.pager)).getAdapter() != null);
		return events;
	}
}
