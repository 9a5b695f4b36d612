/*
 * Collects an email and password, checks them on the UI thread, then sends them to the web API in
 * a background task along with the app's stored user, hash, token and section ID. The task's
 * worker thread writes the shared fields loggedin and desc, and onPostExecute reads them on the UI
 * thread to pick an outcome. On success it saves a loggedIn flag in shared preferences and
 * finishes with RESULT_OK, which LoginVC passes on to its own caller. Otherwise it toasts the
 * server's error description or a generic connection error. The activity also links to
 * ForgotPassFormView and starts and stops MainConfig's app-wide inactivity timer on pause and
 * resume.
 */
package com.rallalia.mobappcreator.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalia.mobappcreator.AsyncConfRetrieve;
import com.rallalia.mobappcreator.HelperClasses.FormValidation;
import com.rallalia.mobappcreator.HelperClasses.WebService;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This class displays a form in order to login.
 *
 */
public class LoginFormView extends ActionBarActivity{
	
	/**
	 * progress_text and section_id come from the login section config in onCreate; desc holds the
	 * server's error text for the latest request and is empty when none was given.
	 */
	private String progress_text, desc, section_id;
	private ProgressDialog progressDialog; 
	private EditText mUserText, mPassText;
	/**
	 * Copied from the two fields on each confirm click, before the task starts, so the background
	 * thread reads these strings instead of touching the views.
	 */
	private String email, pass;
	private ColorFilter cfIcons;
	private WebService webService;
	private MainConfig appState;
	private Drawable mDrawable;
	// check if login was ok initialize to false
	private Boolean loggedin = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    appState = Utils.getAppConfig(this);
		webService = new WebService("https://admin.builder.example/api/v3/");
		
	    section_id = appState.getWs().getLoginVCSection().getSectionID();
	    progress_text = appState.getWs().getLoginVCSection().getWaitingMessage();
	    
	    // grab configurations variables and use them on the screen layout
		String NAVIGATION_BAR_COLOR = "#"+appState.getWs().getConfig().getNavigationBarColor();
	    
	    Drawable iconDraw = Utils.loadDrawableFromFile(getApplicationContext(), appState, Utils.makeImageURL(appState, appState.getWs().getConfig().getIcon(), 0, -1)); 
	    
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(NAVIGATION_BAR_COLOR)));
		getSupportActionBar().setTitle(R.string.login_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		getSupportActionBar().setLogo(iconDraw);
			
		// The layout must be set before the findViewById calls below, or those lookups return
		// null.
		setContentView(R.layout.login_form_view);			
		
		Button btnLogin = (Button) findViewById(R.id.confirm_button);
		TextView txtForgotPass = (TextView) findViewById(R.id.forgot_pass);
		
		mUserText = (EditText) findViewById(R.id.username_edit);
		mPassText = (EditText) findViewById(R.id.password_edit);
		
		// set tint color to gray
		cfIcons = new PorterDuffColorFilter(Color.parseColor("#c8c7cc"), PorterDuff.Mode.SRC_ATOP);
			
		ImageView ivLogo = (ImageView) findViewById(R.id.logo);
		ivLogo.setImageDrawable(iconDraw);
		
		ImageView ivMail = (ImageView) findViewById(R.id.login_mail_img);
		// mutate() gives this drawable its own state, so the gray filter does not tint other uses
		// of the same resource drawable.
		mDrawable = getResources().getDrawable(R.drawable.ic_login_mail);
        mDrawable.mutate().setColorFilter(cfIcons);
		ivMail.setImageDrawable(mDrawable);
		
		ImageView ivPass = (ImageView) findViewById(R.id.login_pass_img);
		mDrawable = getResources().getDrawable(R.drawable.ic_login_pass);
        mDrawable.mutate().setColorFilter(cfIcons);
		ivPass.setImageDrawable(mDrawable);
		
		// When the login section's DisableSignup value is the string "1", the forgot-password link
		// is removed from layout with GONE, though its click listener below is still attached.
		if(appState.getWs().getLoginVCSection().getDisableSignup().equals("1")){
			txtForgotPass.setVisibility(View.GONE);
		}
		
		txtForgotPass.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent i = new Intent(LoginFormView.this, ForgotPassFormView.class);
				startActivity(i);
			}
			
		});
		
		
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				email = mUserText.getText().toString();
				pass = mPassText.getText().toString();
				
				// The checks run in order, so an invalid email is reported before an empty
				// password, and the task starts only once both pass.
				if(!FormValidation.IsValidEmail(email)){	
					Toast.makeText(LoginFormView.this, R.string.invalid_email, Toast.LENGTH_LONG).show();	
				}else if(!FormValidation.hasText(pass)){
					Toast.makeText(LoginFormView.this, R.string.invalid_password, Toast.LENGTH_LONG).show();
				}else{
					new loginTask().execute();
				}
			}
		});
		
	}


	/**
	 * Allows you to click back button in ActionBar to return to previous activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	/**
	 * Makes the ActionBar work
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home (ActionBar up) item calls onBackPressed and then falls through to default, so
	    // every item returns true as handled.
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        onBackPressed(); 
	    default:
	        return true;
	    }
	}
	
	/**
	 * This method resumes the activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// if there was inactiviy in the app
		// then launch an async check for app config data
		if (appState.wasInBackground){
			// App config is reloaded only when MainConfig reports the app was in the background;
			// the timer is stopped afterwards in either case.
			new AsyncConfRetrieve(this).execute();   
		}
		// update system and app info to stop setting off app inactivity
		appState.stopActivityTransitionTimer();
	}
	

	/**
	 * This method pauses the activity
	 */
	@Override
	public void onPause() {
	    // Starts the inactivity timer, which the onResume of this or another shown activity stops
	    // again.
	    super.onPause();
	    // set start time for app inactivity
	    appState.startActivityTransitionTimer();
	}
	
	/**
	 * Class posts the login request
	 * 
     */
	private class loginTask extends AsyncTask<Void, Integer, Void> {

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(LoginFormView.this);
	        progressDialog.setMessage(progress_text);
	        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
	        progressDialog.setCancelable(false);
	        progressDialog.setIndeterminate(false);
	        progressDialog.show();
	    }

		@Override
		protected void onProgressUpdate(Integer... values) {}
		
		/**
		 * 
		 * This method sends the request and reads the status from the response
		 * 
		 * 
		 */
		@Override
	    protected Void doInBackground(Void... theparams) {
			synchronized(this){
				
				// request parameters
				Map<String, String> params = new HashMap<String, String>();
				
				// Cleared before each request, so an error description from an earlier attempt is
				// not shown for this one.
				desc = "";
				
				params.put("m", "loginModule_login");
				params.put("email", email);
				params.put("password", pass);
				params.put("user", appState.getAppUser());
				params.put("hash", appState.getHash());
				params.put("token", appState.getWs().getConfig().getToken());
				params.put("secID", section_id);
				
				// Sends every param through webGet with an empty path, relative to the base URL
				// given in onCreate.
				String response = webService.webGet("", params);
		
				// A null response leaves loggedin and desc unchanged, which onPostExecute reports
				// as a connection error.
				if (response != null) {
					JSONParser parser = new JSONParser();
					String api_res = "";
					JSONObject jsonObject = null;	
					
				 	// A parse failure, a JSON value that is not an object, or a missing status key
				 	// all land in the empty catch, leaving jsonObject null or api_res empty, so
				 	// neither branch below matches.
				 	try {
				 		jsonObject = (JSONObject) parser.parse(response);
				 		api_res = jsonObject.get("status").toString();
				 	} catch (Exception parseException) {
				 		// There was an exception so ignore it
				 	}
				 	
					// For example, {"status":"ok"} sets loggedin, and
					// {"status":"err","description":"Bad password"} stores "Bad password" in desc;
					// any other status leaves both unchanged.
					if((jsonObject != null) && api_res.equals("ok")){
						loggedin = true;
					}else if((jsonObject != null) && api_res.equals("err")){
						desc = jsonObject.get("description").toString();
					}
				}
			}
			return null;
		}	
		
		/**
		 * Displays Toast messages depending on result of post
		 * and dismisses the progress dialog
		 */
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Outcomes are checked in order: success first, then a description sent by the server,
			// then the generic connection error for every other case.
			if(loggedin){
				SharedPreferences sPrefs = getSharedPreferences("mobappcreator_store", MODE_PRIVATE);
				SharedPreferences.Editor mPrefsEditor = sPrefs.edit();
				// commit() writes the flag synchronously under "loggedIn" in the private
				// "mobappcreator_store" preferences.
				mPrefsEditor.putBoolean("loggedIn", loggedin).commit();
				
				Intent returnIntent = new Intent();
				// LoginVC started this screen with startActivityForResult, and RESULT_OK makes it
				// close as well.
				setResult(RESULT_OK,returnIntent);
				finish();
			}else if(!desc.equals("")){
				Toast.makeText(LoginFormView.this, desc, Toast.LENGTH_LONG).show();	
				
			}else{
				Toast.makeText(LoginFormView.this, R.string.connection_error, Toast.LENGTH_LONG).show();
			}
	    }
	}
}
