package com.rallalia.mobappcreator.TemplateMenu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallalia.mobappcreator.AsyncConfRetrieve;
import com.rallalia.mobappcreator.HelperClasses.ObjectCache;
import com.rallalia.mobappcreator.HelperClasses.WebService;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user page through templates and returns the chosen template's token as the activity
 * result.
 */
public class TemplatesVC extends FragmentActivity{

	//Properties
	private ImageFragmentAdapter mAdapter;
	private ViewPager mPager;
	private Map<String, String> params;
	private TemplateWS tWS;
	private WebService webService;
	private ProgressBar progressBar;
	private MainConfig appState;
	private ObjectCache oc;	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Activity main parameters
		// requestWindowFeature must be called before setContentView or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //No title bar
		
		//Object cache for the project data
		oc=new ObjectCache();	
		
		//Read the global persistent configuration
		appState = Utils.getAppConfig(this);
		
		//Using the new API
        webService=new WebService("https://admin.builder.example/api/v3/");
		
        //Setting parameters for the request
        params=new HashMap<String, String>();
        params.put("m","getTemplates");
        // The request is sent with the user and hash from the app configuration.
        params.put("user",appState.getAppUser());
        params.put("hash",appState.getHash());
        
        //Setting view
		setContentView(R.layout.templates_view);
		
		progressBar = (ProgressBar)findViewById(R.id.marker_progress);
		
		Button btnSelect = (Button) findViewById(R.id.select_btn);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent returnIntent = new Intent();
			    // Uses the pager position as the template index; mPager is set only once templates
			    // have loaded, so a click before that, or with none, does nothing.
			    if(mPager==null)
			    	return;
			    returnIntent.putExtra("token",tWS.getTemplates().get(mPager.getCurrentItem()).getToken());
			    setResult(RESULT_OK,returnIntent);   
				finish();
			}
		});
		
		//Load View Activity Task
		new LoadViewTask().execute();
		
	}
	
	public void onBackPressed() {
         super.onBackPressed();
         overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
    }  
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//we need to check if the activity thread was in background before it was resumed
		//If it was in background we retrieve the conf again
        if(appState.wasInBackground){
			//Perform request 
			new AsyncConfRetrieve(this).execute();
        }

		//We tell the app state we are running in front
		appState.stopActivityTransitionTimer();
	}

	public void onPause() {
		super.onPause();
		appState.startActivityTransitionTimer();
	}
	
	/***************************Load View Task**************************/
	private class LoadViewTask extends AsyncTask<Void, Integer, Void>{
		//Before running code in separate thread
		@Override
		protected void onPreExecute() 
		{ }
	 
		//The code to be executed in a background thread.
		@Override
		protected Void doInBackground(Void... parms){
			// Locks on the task itself, so it only serialises work within this one task.
			synchronized (this){
		         //Reading the cached data from local persistent storage
		    	try {
		            // A cached copy from local storage is used first and the web service is
		            // skipped; the cache is never refreshed here.
		            tWS = (TemplateWS) oc.readObject(getApplicationContext(),"templates_section");
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (ClassNotFoundException e) {
		            e.printStackTrace();
		        }
		          
		        //If there is no cached copy we go to web service
		        if(tWS==null){
		        	//Get templates data
		        	String response =webService.webGet("", params);
		        	//Used to parse JSON
		        	Gson gson = new Gson();
		        	//Parse the response into a templates object
		        	tWS = gson.fromJson(response, TemplateWS.class);
		        	// A failed write is only logged; the parsed data is still used for this
		        	// session.
		        	try{
		        		oc.writeObject(getApplicationContext(),"templates_section", tWS);
			        } catch(IOException e){
			            e.printStackTrace();
		        	}
		        }
		        return null;
			}
		}
	
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}
	 
		@Override
		protected void onPostExecute(Void result) 
		{	
		    // tWS is null, or has no templates, when there was no cache and the response was empty
		    // or could not be parsed; the connection error shows then.
		    if(tWS!=null && tWS.getTemplates()!=null && tWS.getTemplates().size()>0){
				//load view
				mAdapter = new ImageFragmentAdapter(getSupportFragmentManager(),tWS);
			    mPager = (ViewPager)findViewById(R.id.pager);
			    mPager.setAdapter(mAdapter);
	
			    //Bind the page indicator to the pager
			    CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
			    indicator.setViewPager(mPager);
			    indicator.setSnap(true);
			    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			    	
			    	private boolean flag=false; 
			    	
					@Override
					public void onPageScrollStateChanged(int state) {
						// Shows the progress bar each time scrolling settles, for the newly loaded
						// page.
						if(state == ViewPager.SCROLL_STATE_IDLE){
						    progressBar.setVisibility(View.VISIBLE);
					    }
					}
					@Override
					public void onPageScrolled(int arg0, float arg1,int arg2) {
						// The first onPageScrolled call is skipped, so the bar is hidden only from
						// the second scroll event on.
						if(flag){
							progressBar.setVisibility(View.GONE);
						}
						flag=true;
					}
					@Override
					public void onPageSelected(int arg0) {
					}
				});
		    }
		    else{
				Toast.makeText(TemplatesVC.this, R.string.connection_error, Toast.LENGTH_LONG).show();
		    }	   
		}
	}
}
