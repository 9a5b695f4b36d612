/*
 * Checks the form validation rules, a web call to an unknown path, and a feed request that gets no
 * RSS back, all against the stub server.
 */
package com.rallalia.mobappcreator.HelperClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallalia.mobappcreator.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void formFieldRules() {
		assertTrue(FormValidation.IsValidEmail("ana@example.com"));
		assertFalse(FormValidation.IsValidEmail("ana@"));
		assertFalse(FormValidation.hasText("  "));
		// textLimit accepts lengths from 4 to 20 inclusive: 4 characters pass, while 3 and 21
		// fail.
		assertTrue(FormValidation.textLimit("abcd", 4, 20));
		assertFalse(FormValidation.textLimit("abc", 4, 20));
		assertFalse(FormValidation.textLimit("123456789012345678901", 4, 20));
		// An empty number passes with false and fails with true; with true, a short number
		// containing a space fails too.
		assertTrue(FormValidation.isPhoneNumber("", false));
		assertFalse(FormValidation.isPhoneNumber("", true));
		assertFalse(FormValidation.isPhoneNumber("91 234", true));
	}

	@Test
	public void failedCallsGiveNullAndFailedFeedsNoItems() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("m", "getConfig");
		// A call to a path the server does not serve gives null instead of throwing.
		assertNull(new WebService("http://admin.builder.example/nothing/").webGet("", params));
		// the server answers an err JSON, not RSS, to a feed of no section
		assertEquals(0, Utils.loadFeed(Utils.API_URL + "?m=getFeed&secID=0&token=tok_club&user=demo_builder&hash=d3m0h4sh").size());
	}
}
