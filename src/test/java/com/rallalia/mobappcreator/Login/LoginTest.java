/*
 * Walks the login flow of the tok_events app against the stub server: the welcome screen with its
 * image pager, then the login, forgotten-password, two-page register and phone forms. Tests reach
 * the welcome screen through loginScreen, which keeps the launcher and the login activity so later
 * steps can pass results back up the chain with Stub.returnResult. After each test the server data
 * is put back, and every logged request carrying password= or hash= must have used https.
 */
package com.rallalia.mobappcreator.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.rallalia.mobappcreator.EventModule.EventViewController;
import com.rallalia.mobappcreator.ModuleLauncher;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Stub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Set by loginScreen, so a test must call it before it reads these fields.
	 */
	private ModuleLauncher launcher;
	private ActivityController<LoginVC> loginController;
	private LoginVC login;

	@After
	public void restore() throws Exception {
		Stub.restore();
	}

	@After
	public void credentialsWentOverTls() {
		assertTrue(Stub.log().lines().filter(line -> line.contains("password=") || line.contains("hash=")).allMatch(line -> line.startsWith("GET https://")));
	}

	private LoginVC loginScreen() throws Exception {
		// startApp clears the in-memory config and stores the token; once the config loads, the
		// launcher's next start must be LoginVC.
		launcher = Stub.startApp("tok_events");
		loginController = Stub.start(LoginVC.class);
		login = loginController.get();
		ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
		// The pager gets its adapter asynchronously, and until then its pages cannot be counted.
		Stub.waitFor(() -> pager.getAdapter() != null);
		return login;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void loginScreenShowsTheFeedImagesAndRegistersTheVisit() throws Exception {
		loginScreen();
		assertEquals(2, ((ViewPager) login.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, login.findViewById(R.id.indicator).getVisibility());
		assertTrue(login.findViewById(R.id.register_btn).getLayoutParams().height != 0);
		// The visit is logged as a registerEvent request with type sectionID and value 900, and it
		// may arrive after the screen appears.
		Stub.waitFor(() -> Stub.log().lines().anyMatch(line -> line.contains("m=registerEvent") && line.contains("type=sectionID") && line.contains("value=900")));

		// turning the screen keeps the pages
		login = loginController.recreate().get();
		// After recreate the adapter is set again asynchronously, so the test waits before
		// counting.
		Stub.waitFor(() -> ((ViewPager) login.findViewById(R.id.pager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) login.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void noDotsNoSignupAndNoForgotLinkWhenTheConfigSaysSo() throws Exception {
		Stub.edit(data -> {
			JsonObject section = Stub.app(data, "tok_events").getAsJsonObject("loginVCSection");
			// The config values are strings: "0" turns the page dots off and "1" turns signup off.
			section.addProperty("showPageControl", "0");
			section.addProperty("disableSignup", "1");
		});
		loginScreen();
		assertEquals(View.GONE, login.findViewById(R.id.indicator).getVisibility());
		// The register button is hidden by a zero height, not by its visibility.
		assertEquals(0, login.findViewById(R.id.register_btn).getLayoutParams().height);
		login.findViewById(R.id.login_btn).performClick();
		// With this config the forgot-password link on the login form is gone as well.
		assertEquals(View.GONE, Stub.next(LoginFormView.class).findViewById(R.id.forgot_pass).getVisibility());
	}

	@Test
	public void logInChecksTheFormAndOpensTheFirstSection() throws Exception {
		loginScreen().findViewById(R.id.login_btn).performClick();
		LoginFormView form = Stub.next(LoginFormView.class);
		View send = form.findViewById(R.id.confirm_button);
		// Each toast call clicks send and returns the toast that follows, so the checks run in
		// order: a malformed email, then an empty password, then a wrong password that the server
		// rejects with its own text.
		type(form, R.id.username_edit, "ana@example");
		assertEquals(form.getString(R.string.invalid_email), Stub.toast(send));
		type(form, R.id.username_edit, "ana@example.com");
		assertEquals(form.getString(R.string.invalid_password), Stub.toast(send));
		type(form, R.id.password_edit, "secret2");
		assertEquals("Wrong email or password", Stub.toast(send));

		// With the right password the form finishes and sets loggedIn in the mobappcreator_store
		// preferences.
		type(form, R.id.password_edit, "secret1");
		send.performClick();
		Stub.waitFor(form::isFinishing);
		assertTrue(form.getSharedPreferences("mobappcreator_store", 0).getBoolean("loggedIn", false));
		// Results are passed back by hand in order, form to login screen and then login screen to
		// launcher, after which the launcher opens the first section.
		Stub.returnResult(login, form);
		Stub.returnResult(launcher, login);
		Stub.next(EventViewController.class);

		// the next start skips the login
		Robolectric.buildActivity(ModuleLauncher.class).setup();
		// Stub.next fails unless the very next started activity is the events screen.
		Stub.next(EventViewController.class);
	}

	@Test
	public void forgottenPasswordNeedsARegisteredEmail() throws Exception {
		loginScreen().findViewById(R.id.login_btn).performClick();
		Stub.next(LoginFormView.class).findViewById(R.id.forgot_pass).performClick();
		ForgotPassFormView forgot = Stub.next(ForgotPassFormView.class);
		View send = forgot.findViewById(R.id.confirm_button);
		// The email is checked locally first. A well-formed but unknown one reaches the server,
		// which answers with its own message, and a registered one gets forgot_sent and closes the
		// form.
		type(forgot, R.id.username_edit, "nobody");
		assertEquals(forgot.getString(R.string.invalid_email), Stub.toast(send));
		type(forgot, R.id.username_edit, "nobody@example.com");
		assertEquals("No account uses that email", Stub.toast(send));
		type(forgot, R.id.username_edit, "ana@example.com");
		assertEquals(forgot.getString(R.string.forgot_sent), Stub.toast(send));
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void registerChecksBothPagesThenAsksForThePhone() throws Exception {
		loginScreen().findViewById(R.id.register_btn).performClick();
		RegisterFormView register = Stub.next(RegisterFormView.class);
		ViewFlipper pages = (ViewFlipper) register.findViewById(R.id.viewflipper);
		View next = register.findViewById(R.id.next_button);
		View send = register.findViewById(R.id.confirm_button);
		type(register, R.id.email_edit, "ana@example.com");
		// abc, three characters, is refused, and abcd moves the flipper to its second page.
		type(register, R.id.password_edit, "abc");
		type(register, R.id.username_edit, "Bea");
		assertEquals(register.getString(R.string.invalid_password), Stub.toast(next));
		type(register, R.id.password_edit, "abcd");
		next.performClick();
		assertEquals(1, pages.getDisplayedChild());

		// the date field has the focus now, and opens the picker
		Stub.waitFor(() -> register.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
		// onDateSet is called directly with month 0, which stands for January, so the field reads
		// 2001-01-09.
		register.onDateSet(null, 2001, 0, 9);
		((DialogFragment) register.getSupportFragmentManager().findFragmentByTag("datePicker")).dismiss();
		assertEquals("2001-01-09", ((TextView) register.findViewById(R.id.date_edit)).getText().toString());
		type(register, R.id.school_edit, "Riverside");
		assertEquals(register.getString(R.string.empty_city), Stub.toast(send));
		type(register, R.id.city_edit, "Porto");
		// With every field filled in, the server refuses an email it already has.
		assertEquals("That email is already registered", Stub.toast(send));

		// Back on the second page returns to the first page instead of closing the form.
		register.onBackPressed();
		assertEquals(0, pages.getDisplayedChild());
		// System.nanoTime makes the email new on every run, so the server accepts it.
		String email = "bea" + System.nanoTime() + "@example.com";
		type(register, R.id.email_edit, email);
		next.performClick();
		send.performClick();
		Stub.waitFor(register::isFinishing);
		// Registration hands the email, password and name on to the phone step.
		Intent phone = Stub.nextIntent(PhoneRegisterFormView.class);
		assertEquals(email + " abcd Bea", phone.getStringExtra("email") + " " + phone.getStringExtra("pass") + " " + phone.getStringExtra("name"));
		// Passing the register result up makes the login screen finish with RESULT_OK.
		Stub.returnResult(login, register);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneStepChecksTheNumberAndCanBeSkipped() throws Exception {
		loginScreen();
		// The phone step is started directly with the extras the register form passes.
		Intent intent = new Intent(login, PhoneRegisterFormView.class).putExtra("email", "ana@example.com").putExtra("pass", "secret1").putExtra("name", "Ana");
		PhoneRegisterFormView phone = Robolectric.buildActivity(PhoneRegisterFormView.class, intent).setup().get();
		assertEquals(phone.getString(R.string.hello) + " Ana", ((TextView) phone.findViewById(R.id.hello)).getText().toString());
		View send = phone.findViewById(R.id.confirm_button);
		type(phone, R.id.area_edit, "1");
		type(phone, R.id.phone_edit, "912345678");
		// Area code 1 is refused with this number, and 351 is accepted; the log then shows the
		// area code and number joined as phone=351912345678.
		assertEquals(phone.getString(R.string.invalid_phone), Stub.toast(send));
		type(phone, R.id.area_edit, "351");
		send.performClick();
		Stub.waitFor(phone::isFinishing);
		assertTrue(Stub.log().contains("phone=351912345678"));

		phone = Robolectric.buildActivity(PhoneRegisterFormView.class, intent).setup().get();
		// Skipping closes the step right away.
		phone.findViewById(R.id.skip_step).performClick();
		assertTrue(phone.isFinishing());
	}
}
