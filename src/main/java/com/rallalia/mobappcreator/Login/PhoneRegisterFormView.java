/*
 * Collects an area code and phone number after signup and sends them, together with the email and
 * password passed in through the intent extras, to a web service. onCreate reads the extras and
 * the login-section settings, styles the action bar and wires up the views. A confirm tap
 * validates both inputs and starts postTask. postTask shows a blocking progress dialog and runs a
 * GET request off the UI thread. It leaves its outcome in post_ok and desc, which onPostExecute
 * reads back on the UI thread to either close the screen or show a toast.
 */
package com.rallalia.mobappcreator.Login;

import android.app.ProgressDialog;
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

public class PhoneRegisterFormView extends ActionBarActivity {

    /**
     * email, pass and name come from the launching intent; area and phone are read from the inputs
     * on each confirm tap.
     */
    private String email, phone, pass, name, area;
    /**
     * desc holds the server's error description; when it stays empty after a failed request, the
     * generic connection-error toast is shown instead.
     */
    private String desc, section_id, progress_text;
    private ProgressDialog progressDialog;
    private WebService webService;
    private MainConfig appState;
    /**
     * Set to true only by the background task when the server answers with status "ok".
     */
    private Boolean post_ok = false;
	private EditText mAreaText, mPhoneText;
	private Drawable mDrawable;
	private ColorFilter cfIcons;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        appState = Utils.getAppConfig(this);
        webService = new WebService("https://admin.appbuilder.example/api/v3/");
    	// Extras must be present with the keys "email", "pass" and "name"; RegisterFormView
    	// supplies exactly these before starting this screen.
    	Bundle extras = getIntent().getExtras();
    	email = extras.getString("email");
    	pass = extras.getString("pass");
    	name = extras.getString("name");
        // The section id is sent as "secID" with the request, and the waiting message becomes the
        // progress dialog text.
        section_id = appState.getWs().getLoginVCSection().getSectionID();
        progress_text = appState.getWs().getLoginVCSection().getWaitingMessage();
        
       	// The configured colour is stored without a leading '#', so it is prefixed before
       	// Color.parseColor; for example "1a2b3c" becomes "#1a2b3c".
       	String navBarColor = "#"+appState.getWs().getConfig().getNavigationBarColor();
		Drawable iconDraw = Utils.loadDrawableFromFile(
				getApplicationContext(), appState,
				Utils.makeImageURL(
						appState, 
						appState.getWs().getConfig().getIcon(), 
						0, 
						-1
						)
				);
	
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(navBarColor)));
	    getSupportActionBar().setTitle(R.string.phone_title);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setLogo(iconDraw);
	    
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.login_phone_register_view);
        
        // Bind Buttons
        Button btnLogin 		= 	(Button) findViewById(R.id.confirm_button);
        TextView txtSkipStep	=	(TextView) findViewById(R.id.skip_step);
        TextView txtHello		= 	(TextView) findViewById(R.id.hello);
        
        txtHello.setText(getResources().getString(R.string.hello) + " " + name);
        
        mAreaText 	= (EditText) findViewById(R.id.area_edit);
        mPhoneText 	= (EditText) findViewById(R.id.phone_edit);
        
        // SRC_ATOP keeps the icon's shape but paints it in the gray tint.
        cfIcons = new PorterDuffColorFilter(Color.parseColor("#c8c7cc"), PorterDuff.Mode.SRC_ATOP);
        
        ImageView ivPhone = (ImageView) findViewById(R.id.login_phone_img);
        mDrawable = this.getResources().getDrawable(R.drawable.ic_login_phone);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        mDrawable.mutate().setColorFilter(cfIcons);
        ivPhone.setImageDrawable(mDrawable);
        
        // Listening to Skip Step
        txtSkipStep.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View arg0) {
                // Skipping closes the screen without sending a phone number.
                finish();
            }
        });
         
        // Listening to Login button
        btnLogin.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View arg0) {
        		area = mAreaText.getText().toString();
        		phone = mPhoneText.getText().toString();

        		// The area code must be 2 to 4 characters and the number 5 to 15 characters, and
        		// both must pass isPhoneNumber; only one toast is shown, for the first failing
        		// field.
        		if (!FormValidation.textLimit(area,2,4) || !FormValidation.isPhoneNumber(area, true)) {
        			Toast.makeText(PhoneRegisterFormView.this, R.string.invalid_phone, Toast.LENGTH_LONG).show();
        		} else if (!FormValidation.textLimit(phone,5,15) || !FormValidation.isPhoneNumber(phone, true)) {
        			Toast.makeText(PhoneRegisterFormView.this, R.string.invalid_phone, Toast.LENGTH_LONG).show();
        		} else {
        			// A fresh task is created on each tap because an AsyncTask instance can
        			// execute only once.
        			new postTask().execute();
        		}
            }
        });
    }
    
    public void onBackPressed() {
    	super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow behaves like Back; true is returned for every item, including unhandled
        // ones.
        if (id == android.R.id.home) {
        	onBackPressed();
        }
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // When the app is coming back from the background, the configuration is reloaded
        // asynchronously.
        if (appState.wasInBackground){
        	new AsyncConfRetrieve(this).execute();
        }
        // The transition timer runs only between this screen's onPause and the next onResume.
        appState.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        appState.startActivityTransitionTimer();
    }
    
    private class postTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // The non-cancelable dialog covers the screen while the request runs, which prevents
            // further taps on confirm.
            progressDialog = new ProgressDialog(PhoneRegisterFormView.this);
            progressDialog.setMessage(progress_text);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected Void doInBackground(Void... theparams) {
            synchronized (this) {
                Map<String, String> params = new HashMap<String, String>();
                // desc is cleared on each run, so a message from an earlier attempt is not shown
                // again.
                desc = "";
                params.put("m", "loginModule_registerPhone");
                params.put("email",  email);
                params.put("password", pass);
                // Area code and number are sent as one concatenated string; for example "34" and
                // "612345" become "34612345".
                params.put("phone", area + phone);
                params.put("user", appState.getAppUser());
                params.put("hash", appState.getHash());
                params.put("token", appState.getWs().getConfig().getToken());
                params.put("secID", section_id);
                // A null response leaves post_ok false and desc empty, which leads to the
                // connection-error toast.
                String response  = webService.webGet("", params);
                if (response != null) {
                	JSONParser parser = new JSONParser();
                	JSONObject jsonObject = null;
                	String api_res = "";
                	// Parse errors and a missing status are swallowed here, leaving jsonObject
                	// null or api_res empty.
                	try {
                		jsonObject = (JSONObject) parser.parse(response);
                		api_res = jsonObject.get("status").toString();
                	} catch (Exception e) { }
            		// Only "ok" and "err" are recognised; any other status ends in the
            		// connection-error toast.
            		if (jsonObject != null && api_res.equals("ok")) {
            			post_ok = true;
            		} else if (jsonObject != null && api_res.equals("err")) {
            			desc = jsonObject.get("description").toString();
            		}
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the outcome is handled, in every case.
            progressDialog.dismiss();
            if (post_ok) {
        		finish();
            } else if (!desc.equals("")){
            	Toast.makeText(PhoneRegisterFormView.this, desc, Toast.LENGTH_LONG).show();
            } else {
            	Toast.makeText(PhoneRegisterFormView.this, R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
