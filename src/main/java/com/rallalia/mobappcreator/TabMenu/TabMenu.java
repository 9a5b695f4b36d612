package com.rallalia.mobappcreator.TabMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.ModuleLauncher;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;
import com.rampo.updatechecker.UpdateChecker;

/**
 * Builds up to max_tabs section tabs plus, when there are more sections, one extra tab that opens
 * the list of the remaining sections.
 */
public class TabMenu{

	//The tabhost is the control that manages the tabs of the activity
	private TabHost mTabHost;
	
	private Context ctx;
	/**
	 * Static so the static createTabView can reach it; each new TabMenu replaces the value for all
	 * instances.
	 */
	private static MainConfig appState;
	int max_tabs = 4;			//Maximum number of tabs shown, the remaining sections go to a list

	
	//Constructor, receives the actual context, the configuration object and the tabhost (it comes from XML)
	public TabMenu(Context cont, MainConfig appstate, TabHost tabHost){
		mTabHost = tabHost;
		ctx=cont;
		appState=appstate;
	}
	
	//Actual tab
	int actualTab;
	
	public void setupViews(int pos){

		mTabHost.setup(); 
		mTabHost.getTabWidget().setDividerDrawable(null);
		
		//Actual tab position
		actualTab=pos;
		
		//Creating tabs, each one with an empty content view
		for (int i = 0; i < appState.getWs().getSections().size(); i++) {
			// With more than max_tabs sections, the extra tab lands at index max_tabs and has no
			// icon URL, so it shows the default dot icon.
			if(i>=max_tabs){
				addMethodTab(new TextView(ctx),ctx.getResources().getString(R.string.more),"");
				break;
			} else {
				addMethodTab(new TextView(ctx),appState.getWs().getSections().get(i).getName(),Utils.makeImageURL(appState,appState.getWs().getSections().get(i).getIcon(),0,i));
			}
		}
		
		//If the actual tab selected is greater than the max number of tabs
		//the actual tab is the last one, in order to place the view on the reference
		if(appState.getWs().getSections().size()>max_tabs){
			// With 6 sections and pos 5, the selected tab becomes 4, the overflow tab, since the
			// later sections live in the list.
			if(actualTab>max_tabs)
				actualTab=max_tabs;
		}
		
		//Assigning the actual tab
		mTabHost.setCurrentTab(actualTab);

		//Listener for clicks on other tabs
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Picking a different tab restarts the whole screen for that section and finishes
				// this one; reselecting the same tab does nothing new.
				if(actualTab != mTabHost.getCurrentTab()){
					Bundle bundle = new Bundle();
					bundle.putInt("section_pos", mTabHost.getCurrentTab());
					Intent i = new Intent(ctx, ModuleLauncher.class);
					i.putExtras(bundle);
					// The overflow tab index equals max_tabs, so its section_pos extra is dropped
					// and the list activity opens instead.
					if((appState.getWs().getSections().size()>max_tabs) && (mTabHost.getCurrentTab()==max_tabs))
						i = new Intent(ctx, TabMenuList.class);
					ctx.startActivity(i);
					((Activity) ctx).overridePendingTransition(0, 0);
					((Activity) ctx).finish();
				} else {
					// Restores the highlight to the current section.
					mTabHost.setCurrentTab(actualTab);
				}
    		}
		});
		
		if(MainConfig.FINAL_APP){

			//Activate update Checker only if configured to do so
			if(appState.getWs().getConfig().getUpdateCheckerEnabled().equals("1")){
						
				  new UpdateChecker((Activity) ctx);
						
					//This will do 7 successful checks before prompting the user.
					UpdateChecker.setSuccessfulChecksRequired(7); 
					
					UpdateChecker.start();
			}
			
		}
	}

	//This is the function that actually creates the tab view, including the text and icon
	private void addMethodTab(View view, String id, String imageURL) {
		View tabview = createTabView(mTabHost.getContext(), id,imageURL);
		// Every tab gets a blank content view; the real section content comes from the launched
		// activity, not from the tab.
		mTabHost.addTab(mTabHost.newTabSpec(id).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
		public View createTabContent(String tag) {return view;}}));
	}

	//Creates the layout for the tab
	private static View createTabView(final Context context, final String text, final String imageURL) {
	  View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
	  TextView tv = (TextView) view.findViewById(R.id.tabsText);
	  tv.setText(text);
	  
	  //Image of the tab
	  ImageView icon = (ImageView) view.findViewById(R.id.tabsIcon);
		// An empty URL marks the overflow tab, which uses a built-in drawable instead of a file
		// image.
		if(imageURL.equals("")){
			icon.setImageResource(R.drawable.three_blue_dot);
		}
		else{
			icon.setImageDrawable(Utils.loadImageFromFile(context,appState,imageURL));
		}
	  return view;
	}
}
