package com.rallalia.mobappcreator.TabMenu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.rallalia.mobappcreator.AsyncConfRetrieve;
import com.rallalia.mobappcreator.CVCArrayAdapter;
import com.rallalia.mobappcreator.FlyMediaPlayer.FlyMediaPlayerView;
import com.rallalia.mobappcreator.HelperClasses.ActionBarListActivity;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.ModuleLauncher;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;

import java.util.ArrayList;

/**
 * Lists the sections past the first max_tabs, which do not fit in the tab bar.
 */
public class TabMenuList extends ActionBarListActivity {

	private MainConfig appState;
	private CVCArrayAdapter mAdapter;
	private ArrayList<String[]> titles;
	private Drawable iconDraw;
	private FlyMediaPlayerView flmp;
	/**
	 * Must match TabMenu.max_tabs; list positions are offset by it to find the section index.
	 */
	int max_tabs = 4;
	
	//Called when creating an activity, first thing to execute 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
	    //Retrieving the main configuration
		appState = Utils.getAppConfig(this);
		
		//Title of the action bar
		String title = getResources().getString(R.string.more);
	    
		//Setting the navigation bar color from the configuration
		String navbarc = "#"+appState.getWs().getConfig().getNavigationBarColor();
		// Color.parseColor throws if the configured color is not a valid hex value after the added
		// "#".
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(navbarc)));	    
	    
	    getSupportActionBar().setTitle(title);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    //Set the drawable of the logo
	    iconDraw = Utils.loadDrawableFromFile(this.getApplicationContext(),appState,Utils.makeImageURL(appState,appState.getWs().getConfig().getIcon(),0,-1));
	    
	    getSupportActionBar().setLogo(iconDraw);
	    
	    // Must come before the findViewById calls below, which return null without the layout.
	    setContentView(R.layout.tab_menu_list_view);
	    
	    //The tabhost is the control that manages the tabs of the activity
	    TabHost mTabHost = (TabHost)findViewById(android.R.id.tabhost);
	    
	    //Adding the Tabs
	    TabMenu tbm = new TabMenu(this,appState,mTabHost);
	    // Passing max_tabs selects the overflow tab, so this screen shows as the last tab.
	    tbm.setupViews(max_tabs);
		
		ListView mListView = (ListView) findViewById(android.R.id.list);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View v, int position, long id) {
				// Row 0 is section max_tabs, so with max_tabs 4, row 2 is section 6.
				if(appState.getWs().getSections().get(max_tabs+position).getType().equals("RadioVC")){
    				// Radio sections play in the mini player here instead of opening a new screen.
    				appState.setMpSection(max_tabs+position);
    				startFlyPlayer(0);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("section_pos", max_tabs+position);
					Intent i = new Intent(TabMenuList.this, ModuleLauncher.class);
					i.putExtras(bundle);
					startActivity(i);
					// Unlike tab switches, this activity is not finished, so back returns to the
					// list.
					overridePendingTransition(0, 0);
				}
			}
		});
		
		// Shows the minified player only when a media section was set earlier.
		showFlyPlayer();
		
		titles = new ArrayList<String[]>();
		
		//Loading Menu names of the sections that don't fit in the tabs
		for (int i = max_tabs; i < appState.getWs().getSections().size(); i++) {
			String[] x = {appState.getWs().getSections().get(i).getName(),Utils.makeImageURL(appState,appState.getWs().getSections().get(i).getIcon(),0,i)};
			titles.add(x);
		}
		
		//Create new Adapter (must be done on Main UI thread)
		mAdapter = new CVCArrayAdapter(this, titles, true, "-1", "");
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		mListView.setScrollingCacheEnabled(false);
		
	}
	
	public void startFlyPlayer(int curSong){
		// Fetched lazily in case showFlyPlayer has not already found it.
		if(flmp==null)
			flmp = (FlyMediaPlayerView) findViewById(R.id.fly_player_view);
		flmp.initPlayer();
		flmp.setForcePlay(true);
		flmp.setCurrentSongIndex(curSong);
		flmp.togglePlayer();
	}
	
	public void showFlyPlayer(){
		// The null check keeps the player from being initialised twice when onResume calls this
		// again after onCreate.
		if((appState.getMpSection()!=-1)&&(flmp==null)){
			flmp = (FlyMediaPlayerView) findViewById(R.id.fly_player_view);
			flmp.initPlayer();
			flmp.showMinifiedPlayer();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
	    if (item.getItemId() ==
	            android.R.id.home) { // with setDisplayHomeAsUpEnabled, the button has id "home"
	        onBackPressed();
	    }
	    // Consumes every menu item, not only home.
	    return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		//we need to check if the activity thread was in background before it was resumed
		//If it was in background we retrieve the conf again
        if(appState.wasInBackground){
                //Perform request 
        		new AsyncConfRetrieve(TabMenuList.this).execute();
        }

		//We tell the app state we are running in front
		appState.stopActivityTransitionTimer();
		
		if(flmp==null)
			showFlyPlayer();
		else
			flmp.showMinifiedPlayer();
	}

	public void onPause() {
		super.onPause();
		// Starts the timer that marks the app as in background if no other activity stops it.
		appState.startActivityTransitionTimer();
		if(flmp!=null)
			flmp.hidePlayer();
	}
   
}
