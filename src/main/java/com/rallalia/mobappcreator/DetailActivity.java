/*
 * Fills every view from the launching intent's extras, colours the action bar from the loaded
 * configuration and loads the image by URL through UrlImageViewHelper. onPause and onResume pair
 * with MainConfig's transition timer so a return from the background fetches the configuration
 * again.
 */
package com.rallalia.mobappcreator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Shows the event passed in the extras: title, date, description, image and address.
 */
public class DetailActivity extends ActionBarActivity {

	private MainConfig appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appState = Utils.getAppConfig(this);
		Bundle extras = getIntent().getExtras();

		// Configuration colours are RRGGBB, so "#" is added for Color.parseColor.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + appState.getWs().getConfig().getNavigationBarColor())));
		getSupportActionBar().setTitle(extras.getString("title"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must come before the findViewById calls below, which would otherwise find nothing.
		setContentView(R.layout.detail_view);

		((TextView) findViewById(R.id.detail_title)).setText(extras.getString("title"));
		((TextView) findViewById(R.id.detail_date)).setText(extras.getString("date"));
		((TextView) findViewById(R.id.detail_description)).setText(Html.fromHtml(extras.getString("html_data")));
		((TextView) findViewById(R.id.detail_address)).setText(extras.getStringArrayList("map_data_address").get(0));
		// scaled 1 requests the display-width image; pixel is shown until the download completes.
		UrlImageViewHelper.setUrlDrawable((ImageView) findViewById(R.id.detail_image),
				Utils.makeImageURL(appState, extras.getString("img_url"), 1, extras.getInt("section_pos")), R.drawable.pixel);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Consumes every menu item, not only Up.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set when the previous screen's pause timer ran out, two seconds with no
		// resume.
		if (appState.wasInBackground) {
			new AsyncConfRetrieve(this).execute();
		}
		// Runs after the check, since it also clears the flag being read.
		appState.stopActivityTransitionTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// If the next screen resumes within two seconds, its onResume cancels this and no refetch
		// happens.
		appState.startActivityTransitionTimer();
	}
}
