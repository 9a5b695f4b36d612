/*
 * Runs a two-page signup form held in a ViewFlipper. Page one takes email, password and name; page
 * two takes city, school and a birthdate chosen from a date picker. Next validates page one and
 * flips forward. Confirm validates page two and starts postTask, which sends all six values to a
 * web service in the background. On success the screen sets RESULT_OK, opens PhoneRegisterFormView
 * with the email, password and name, and finishes. The second_page flag tracks which page is
 * showing, so Back and Up return to page one before leaving the screen.
 */
package com.rallalia.mobappcreator.Login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rallalia.mobappcreator.AsyncConfRetrieve;
import com.rallalia.mobappcreator.HelperClasses.FormValidation;
import com.rallalia.mobappcreator.HelperClasses.WebService;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RegisterFormView extends ActionBarActivity implements DatePickerDialog.OnDateSetListener  {

	/**
	 * Input fields for both pages; the first three sit on page one and the rest on page two.
	 */
	private EditText mUserText, mPassText, mNameText, mDateText, mCityText, mSchoolText;
	private Drawable mDrawable;
	private ColorFilter cfIcons;
    /**
     * Copies of the input values, taken when Next or Confirm is tapped and read later by postTask.
     */
    private String email, pass, name, birthdate, city, school;
	/**
	 * desc holds the server's error description; when it is empty after a failure, the
	 * connection-error toast is shown instead.
	 */
	private String desc, section_id, progress_text;
	private DialogFragment dateFragment;
	private ViewFlipper viewFlipper;
    private Animation slide_in_left, slide_out_right;
    /**
     * loggedin is set by the background task on an "ok" status; second_page is true while page two
     * is showing.
     */
    private Boolean loggedin = false, second_page= false;
    private ProgressDialog progressDialog;
    private WebService webService;
    private MainConfig appState;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        appState = Utils.getAppConfig(this);
        webService = new WebService("https://admin.appbuilder.example/api/v3/");
        section_id = appState.getWs().getLoginVCSection().getSectionID();
        progress_text = appState.getWs().getLoginVCSection().getWaitingMessage();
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
	    getSupportActionBar().setTitle(R.string.register_title);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);	  
	    getSupportActionBar().setLogo(iconDraw);
	    
        setContentView(R.layout.login_form_register_view);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
    	slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        // The in-animation is the system slide_out_right and the out-animation is slide_in_left;
        // they are applied to both showNext and showPrevious.
        viewFlipper.setInAnimation(slide_out_right);
        viewFlipper.setOutAnimation(slide_in_left);
        
        Button btnNext = 		(Button) findViewById(R.id.next_button);
        Button btnConfirm 		= 	(Button) findViewById(R.id.confirm_button);
        
        mUserText 		= 	(EditText) findViewById(R.id.email_edit);
        mPassText 		= 	(EditText) findViewById(R.id.password_edit);
        mNameText 		= 	(EditText) findViewById(R.id.username_edit);
        mDateText 		= 	(EditText) findViewById(R.id.date_edit);
        mSchoolText 	= 	(EditText) findViewById(R.id.school_edit);
        mCityText 		= 	(EditText) findViewById(R.id.city_edit);
        
        cfIcons = new PorterDuffColorFilter(Color.parseColor("#c8c7cc"), PorterDuff.Mode.SRC_ATOP);
        
        // The app icon is shown on the logo of both pages.
        ImageView ivLogo = (ImageView) findViewById(R.id.logo);
        ivLogo.setImageDrawable(iconDraw);
        ImageView ivLogoB = (ImageView) findViewById(R.id.logo_b);
        ivLogoB.setImageDrawable(iconDraw);
        
        ImageView ivMail = (ImageView) findViewById(R.id.login_mail_img);
        // mDrawable is reassigned for each icon, and each one is mutated separately so that the
        // shared tint applies only to that instance.
        mDrawable = this.getResources().getDrawable(R.drawable.ic_login_mail);
        mDrawable.mutate().setColorFilter(cfIcons);
        ivMail.setImageDrawable(mDrawable);
        
        ImageView ivUser = (ImageView) findViewById(R.id.login_user_img);
        mDrawable = this.getResources().getDrawable(R.drawable.ic_login_user);
        mDrawable.mutate().setColorFilter(cfIcons);
        ivUser.setImageDrawable(mDrawable);
        
        ImageView ivPass = (ImageView) findViewById(R.id.login_pass_img);
        mDrawable = this.getResources().getDrawable(R.drawable.ic_login_pass);
        mDrawable.mutate().setColorFilter(cfIcons);
        ivPass.setImageDrawable(mDrawable);
        
        ImageView ivCalendar = (ImageView) findViewById(R.id.login_calendar_img);
        mDrawable = this.getResources().getDrawable(R.drawable.ic_login_calendar);
        mDrawable.mutate().setColorFilter(cfIcons);
        ivCalendar.setImageDrawable(mDrawable);
        
        ImageView ivSchool = (ImageView) findViewById(R.id.login_school_img);
        mDrawable = this.getResources().getDrawable(R.drawable.ic_login_school);
        mDrawable.mutate().setColorFilter(cfIcons);
        ivSchool.setImageDrawable(mDrawable);
        
        ImageView ivCity = (ImageView) findViewById(R.id.login_city_img);
        mDrawable = this.getResources().getDrawable(R.drawable.ic_login_city);
        mDrawable.mutate().setColorFilter(cfIcons);
        ivCity.setImageDrawable(mDrawable);
        
        // A single fragment instance is reused by both the focus listener and the click listener.
        dateFragment = new DatePickerFragment();
        
        mDateText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The picker opens when the field first gains focus; the click listener below
				// covers taps on a field that already has focus.
				if (hasFocus)
					dateFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
        
        mDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dateFragment.show(getSupportFragmentManager(), "datePicker");
			} 
        });
        // Listening to Next button
        btnNext.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View arg0) {
        		email = mUserText.getText().toString();
        		pass = mPassText.getText().toString();
        		name = mNameText.getText().toString();
        		
        		// Checks run in order and only the first failure is reported; the password must be
        		// 4 to 20 characters long.
        		if (!FormValidation.IsValidEmail(email)) {
        			Toast.makeText(RegisterFormView.this, R.string.invalid_email, Toast.LENGTH_LONG).show();
        		} else if (!FormValidation.textLimit(pass,4, 20)) {
        			Toast.makeText(RegisterFormView.this, R.string.invalid_password, Toast.LENGTH_LONG).show();
        		} else if (!FormValidation.hasText(name)) {
        			Toast.makeText(RegisterFormView.this, R.string.empty_name, Toast.LENGTH_LONG).show();
        		} else {
        			// The flag is set before flipping so that onBackPressed knows page two is
        			// showing.
        			second_page = true;
        			viewFlipper.showNext();
        		}
            }
        });
        
        // Listening to Register button
        btnConfirm.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View arg0) {
        		city = mCityText.getText().toString();
        		school = mSchoolText.getText().toString();
        		birthdate = mDateText.getText().toString();
        		
        		// City, school and birthdate must all be non-empty; the birthdate is only filled
        		// in through onDateSet.
        		if (!FormValidation.hasText(city)) {
        			Toast.makeText(RegisterFormView.this, R.string.empty_city, Toast.LENGTH_LONG).show();
        		} else if (!FormValidation.hasText(school)) {
        			Toast.makeText(RegisterFormView.this, R.string.empty_school, Toast.LENGTH_LONG).show();
        		} else if (!FormValidation.hasText(birthdate)) {
        			Toast.makeText(RegisterFormView.this, R.string.empty_birthdate, Toast.LENGTH_LONG).show();
        		} else {
        			new postTask().execute();
        		}
            }
        });
    }
    
    public void onBackPressed() {
    	// On page two, Back flips to page one instead of closing the activity.
    	if (second_page) {
			second_page = false;
			viewFlipper.showPrevious();
		} else {
    		super.onBackPressed();
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow goes through onBackPressed, so it also steps back a page first.
        if (id == android.R.id.home) {
        	onBackPressed();
        }
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // When the app is returning from the background, the configuration is reloaded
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

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months are zero-based, so one is added and month and day are zero-padded; for
		// example 1999, 0, 5 becomes "1999-01-05".
		mDateText.setText(year+"-"+String.format("%02d", month+1)+"-"+String.format("%02d", day));
	}
	
	/**
	 * The fragment is public static so the framework can recreate it. It casts its host activity
	 * to RegisterFormView to use it as the date listener, so it only works when hosted by this
	 * activity.
	 */
	public static class DatePickerFragment extends DialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // The picker opens on today's date.
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        return new DatePickerDialog(getActivity(), (RegisterFormView) getActivity(), year, month, day);
	    }
	}
    
    private class postTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // The non-cancelable dialog covers the screen while the request runs, which prevents
            // repeated taps on Confirm.
            progressDialog = new ProgressDialog(RegisterFormView.this);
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
                // desc is cleared on each run, so an older error message is not shown again.
                desc = "";
                params.put("m", "loginModule_signup");
                params.put("email",  email);
                params.put("password", pass);
                params.put("name", name);
                params.put("birthday", birthdate);
                params.put("city", city);
                params.put("school", school);
                params.put("platform", "Android");
                params.put("user", appState.getAppUser());
                params.put("hash", appState.getHash());
                params.put("token", appState.getWs().getConfig().getToken());
                params.put("secID", section_id);
                // A null response leaves loggedin false and desc empty, which leads to the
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
            			loggedin = true;
            		} else if (jsonObject != null && api_res.equals("err")) {
            			desc = jsonObject.get("description").toString();
            		}
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (loggedin) {
        		Intent returnIntent = new Intent();
        		// The result is set before finish(), so the calling activity receives RESULT_OK.
        		setResult(Activity.RESULT_OK, returnIntent);
        		// The credentials are passed under the exact keys that PhoneRegisterFormView reads
        		// in its onCreate.
        		final Intent intent = new Intent(RegisterFormView.this, PhoneRegisterFormView.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("email", email);
        		bundle.putString("pass", pass);
        		bundle.putString("name", name);
        		intent.putExtras(bundle);
        		startActivity(intent);
        		// This screen finishes after starting the phone step, so Back from that step does
        		// not return to the form.
        		finish();
            } else if (!desc.equals("")){
            	Toast.makeText(RegisterFormView.this, desc, Toast.LENGTH_LONG).show();
            } else {
            	Toast.makeText(RegisterFormView.this, R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
