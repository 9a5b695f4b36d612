/*
 * Shows the login landing screen: a window background, login and register buttons, and a pager of
 * images built from a remote feed. The feed URL is built once in onCreate from the section ID,
 * token, app user and hash. LoadViewTask then fetches it off the UI thread into messages and, when
 * the feed is not empty, binds it to the ViewPager through ImageFragmentAdapter. The login and
 * register forms are started for a result, and a RESULT_OK from either closes this screen with
 * RESULT_OK too. An event registration for the section is sent each time the activity is created.
 */
package com.rallalia.mobappcreator.Login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.rallalia.mobappcreator.AsyncConfRetrieve;
import com.rallalia.mobappcreator.AsyncEventRegister;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import org.developerworks.android.Message;

/**
 * This class handles the login screen with images and login/register buttons
 *
 */
public class LoginVC extends FragmentActivity{
	
	private String feedURL;
	private String section_id;
	private Drawable menuBackgroundDraw;
	private List<Message> messages;
	private ImageFragmentAdapter mAdapter;
    private ViewPager mPager;
    private MainConfig appState;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be called before setContentView; Android throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		appState = Utils.getAppConfig(this);
		
	    section_id = appState.getWs().getLoginVCSection().getSectionID();
	    
	    String params = "?m=getFeed&secID="+section_id+"&token=" + appState.getWs().getConfig().getToken() +"&user=" + appState.getAppUser() + "&hash=" + appState.getHash();
		// The query parameters are appended straight to the API base; for example, a section ID of
		// "12" gives "?m=getFeed&secID=12&token=…".
		feedURL = "https://admin.builder.example/api/v3/" + params;
		
		menuBackgroundDraw = Utils.loadBackgroundFromFile(getApplicationContext(), appState, 1000); 
		
		getWindow().setBackgroundDrawable(menuBackgroundDraw);
		
		setContentView(R.layout.login_view);
		
	    Button btnLogin = (Button) findViewById(R.id.login_btn);
		Button btnRegister = (Button) findViewById(R.id.register_btn);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(LoginVC.this, LoginFormView.class);
				// Request codes 1 and 2 are not told apart in onActivityResult; only the result
				// code matters there.
				startActivityForResult(i, 1);
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(LoginVC.this, RegisterFormView.class);
				startActivityForResult(i, 2);
			}
		});
		
		
		// Shrinks the register button to zero width and height instead of hiding it, so it takes
		// no space but keeps its listener.
		if(appState.getWs().getLoginVCSection().getDisableSignup().equals("1")){
			ViewGroup.LayoutParams parms = btnRegister.getLayoutParams();
			parms.width = 0;
			parms.height = 0;
			btnRegister.setLayoutParams(parms);
		}
		
		// Asynchronously load the view
		new LoadViewTask().execute();
		
		// add register event
		new AsyncEventRegister(this,"sectionID", section_id).execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent returnIntent = new Intent();
        // Any other result, such as the user backing out of a form, leaves this screen open.
        if(resultCode == RESULT_OK){
        	setResult(resultCode,returnIntent);
        	finish();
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
	    super.onPause();
	    // set start time for app inactivity
	    appState.startActivityTransitionTimer();
	}
		
	/**
	 * Class loads the login feed in background and sets its images
	 * to an imagefragmentadapter
	 * 
	 *
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {}

		/**
	     * {@inheritDoc}
	     */
		@Override
		protected Void doInBackground(Void... params) {
			synchronized(this){
				// messages is a field shared with onPostExecute, which reads it on the UI thread
				// after this returns.
				messages = Utils.loadFeed(feedURL);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

        /**
	     * {@inheritDoc}
	     */
		@Override
		protected void onPostExecute(Void result) {
			
			// With an empty feed nothing is bound, so the pager stays without an adapter and the
			// indicator keeps its layout state.
			if(messages.size() > 0){
				mAdapter = new ImageFragmentAdapter(getSupportFragmentManager(), messages);
				mPager   = (ViewPager) findViewById(R.id.pager);      
		        mPager.setAdapter(mAdapter);  
		    
		        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);    
		        // The indicator is attached to the pager and snaps between pages only when
		        // ShowPageControl is the string "1"; otherwise it is hidden.
		        if(appState.getWs().getLoginVCSection().getShowPageControl().equals("1")){
		        	indicator.setViewPager(mPager); 
		        	indicator.setSnap(true);
		        } else{
		        	indicator.setVisibility(View.GONE);
		        }	
			}	   
		}
	}
}
