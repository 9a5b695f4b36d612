/*
 * Robolectric tests drive the template picker against stubbed server data and wait through loaded,
 * which returns once the pager has an adapter or a toast has appeared. The first test checks the
 * page count across a recreate, selects the second template, then follows the saved token and the
 * activities opened next; it also checks that a later start ignores an emptied server list. The
 * second test empties the list and expects the connection error toast.
 */
package com.rallalia.mobappcreator.TemplateMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonArray;
import com.rallalia.mobappcreator.Login.LoginVC;
import com.rallalia.mobappcreator.ModuleLauncher;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Stub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

	/**
	 * Calls Stub.restore after every test, so edits made through Stub.edit are not left for the
	 * next test.
	 */
	@After
	public void restore() throws Exception {
		Stub.restore();
	}

	private TemplatesVC loaded(TemplatesVC templates) throws Exception {
		// Either condition ends the wait, so the error path, which sets no adapter, does not stall
		// here.
		Stub.waitFor(() -> ((ViewPager) templates.findViewById(R.id.pager)).getAdapter() != null || ShadowToast.getLatestToast() != null);
		return templates;
	}

	@Test
	public void chosenTemplateLoadsItsAppAndTheListIsCached() throws Exception {
		// The launcher is built first so that Stub.returnResult can hand it the picker's result.
		ModuleLauncher launcher = Robolectric.buildActivity(ModuleLauncher.class).setup().get();
		ActivityController<TemplatesVC> controller = Stub.start(TemplatesVC.class);
		TemplatesVC templates = loaded(controller.get());
		ViewPager pager = (ViewPager) templates.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// turning the screen keeps the pages
		templates = loaded(controller.recreate().get());
		pager = (ViewPager) templates.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// The indicator keeps its page in a private field, read by reflection to confirm it
		// follows the pager to page 1.
		assertEquals(1, (int) ReflectionHelpers.getField(templates.findViewById(R.id.indicator), "mCurrentPage"));

		templates.findViewById(R.id.select_btn).performClick();
		Stub.returnResult(launcher, templates);
		// The default "" makes the check fail if no token was stored.
		assertEquals("tok_club", RuntimeEnvironment.getApplication().getSharedPreferences("mobappcreator_store", 0).getString("token", ""));
		Stub.next(ModuleLauncher.class);
		// the club app has no login: its first section opens
		Stub.next(com.rallalia.mobappcreator.EventModule.EventViewController.class);

		// a second start shows the cached list, whatever the server has now
		Stub.edit(data -> data.add("templates", new JsonArray()));
		// A freshly built activity, not a recreate, shows the list still comes from the cache.
		pager = (ViewPager) loaded(Robolectric.buildActivity(TemplatesVC.class).setup().get()).findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void noTemplatesShowTheConnectionError() throws Exception {
		Stub.edit(data -> data.add("templates", new JsonArray()));
		TemplatesVC templates = loaded(Robolectric.buildActivity(TemplatesVC.class).setup().get());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		// with no template to choose, Select does nothing
		templates.findViewById(R.id.select_btn).performClick();
		assertFalse(templates.isFinishing());
	}
}
