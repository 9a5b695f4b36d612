package com.rallalia.mobappcreator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rallalia.mobappcreator.EventModule.EventViewController;
import com.rallalia.mobappcreator.Login.LoginVC;
import com.rallalia.mobappcreator.TemplateMenu.TemplatesVC;

/**
 * Starts the app and opens its sections: asks for a template while there is no app token, fetches
 * the configuration, shows the login when the app has one and nobody logged in, then opens the
 * module of the section in the extra section_pos (0 when absent).
 */
public class ModuleLauncher extends Activity {

	private static final int TEMPLATE_REQUEST = 1, LOGIN_REQUEST = 2;

	private MainConfig appState;
	private SharedPreferences sPrefs;
	private int section_pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appState = Utils.getAppConfig(this);
		sPrefs = getSharedPreferences("mobappcreator_store", MODE_PRIVATE);
		section_pos = getIntent().getIntExtra("section_pos", 0);

		if (appState.getWs() == null) {
			if (appState.getToken().equals(""))
				startActivityForResult(new Intent(this, TemplatesVC.class), TEMPLATE_REQUEST);
			else
				new AsyncConfRetrieve(this).execute();
		} else if (appState.getWs().getLoginVCSection() != null && !sPrefs.getBoolean("loggedIn", false)) {
			startActivityForResult(new Intent(this, LoginVC.class), LOGIN_REQUEST);
		} else {
			openSection();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == TEMPLATE_REQUEST) {
			sPrefs.edit().putString("token", data.getStringExtra("token")).commit();
			new AsyncConfRetrieve(this).execute();
		} else {
			openSection();
		}
	}

	// Opens the module of the section by its type; types with no screen here open nothing
	private void openSection() {
		if (appState.getWs().getSections().get(section_pos).getType().equals("EventVC")) {
			Intent i = new Intent(this, EventViewController.class);
			i.putExtra("section_pos", section_pos);
			startActivity(i);
		}
		finish();
	}
}
