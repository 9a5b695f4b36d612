/*
 * Shows one page of a section's event messages in a pull-to-refresh list. Page 0 lists the
 * messages whose extras lack "-expired-", and page 1 lists those whose extras have it.
 * onCreateView reads the page, the section index and the messages from the arguments built by
 * newInstance, and sets up optional header and footer images from the section config. It turns
 * each kept message into a String[] row for EventViewAdapter, and a tap opens DetailActivity with
 * that message's fields. A pull starts GetDataTask, which asks the host EventViewController to
 * reload in the background and then refresh its adapter. The row filter and the counting in
 * onItemClick must keep the same messages in the same order, or a tap opens the wrong event.
 */
package com.rallalia.mobappcreator.EventModule;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.rallalia.mobappcreator.DetailActivity;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;
import com.rallalia.mobappcreator.WebBrowserView;
import com.rallalia.mobappcreator.YouTube.OpenYouTubePlayerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.developerworks.android.Message;

public final class EventFragment extends Fragment {
	/**
	 * Selects the rows: 0 keeps messages without "-expired-", 1 keeps expired ones, and any other
	 * value shows no rows.
	 */
	private int page;
	PullToRefreshListView mListView;
	private EventViewAdapter mAdapter;
	/**
	 * Index into appState's section list; every header, footer and image URL lookup uses it.
	 */
	private int section_pos;
	private List<Message> messages;
	private Context context;
	private MainConfig appState;
	private Resources resources;
	
    /**
     * The fields travel in the arguments, so a fragment rebuilt by the system has them too.
     */
    public static EventFragment newInstance(int pos, int section_pos, List<Message> lmessages) {
    	EventFragment fragment = new EventFragment();
    	Bundle args = new Bundle();
    	args.putInt("page", pos);
    	args.putInt("section_pos", section_pos);
    	// Copied into an ArrayList, which is Serializable, so the Bundle can hold it; Message must
    	// be Serializable as well.
    	args.putSerializable("messages", new ArrayList<Message>(lmessages));
    	fragment.setArguments(args);
        return fragment;
    }
       
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The host activity must be an EventViewController, or this cast throws; GetDataTask
    	// relies on the same host.
    	context = (EventViewController)getActivity();

    	appState = Utils.getAppConfig(context);
    	page = getArguments().getInt("page");
    	section_pos = getArguments().getInt("section_pos");
    	messages = (List<Message>) getArguments().getSerializable("messages");
    	resources = context.getResources();
    	
    	View mainView = inflater.inflate(R.layout.tvc_header_footer, container, false);
		mListView = (PullToRefreshListView)mainView.findViewById(R.id.pull_refresh_list);

		mListView.getRefreshableView().setDivider(null);
    	
    	
    	// A header appears only when the section names a non-empty header image. Its height string
    	// is read as dp, so "50" at a display density of 2.0 gives 100 pixels, and a non-numeric
    	// height throws NumberFormatException.
    	if(appState.getWs().getSections().get(section_pos).getHeader() != null &&  !appState.getWs().getSections().get(section_pos).getHeader().equals("")){
    		ImageView headerImage = (ImageView)mainView.findViewById(R.id.header_img);
    		headerImage.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
    				Float.parseFloat(appState.getWs().getSections().get(section_pos).getHeaderHeight()), resources.getDisplayMetrics());
    		
    		// R.drawable.pixel shows until the image at the built URL has loaded.
    		UrlImageViewHelper.setUrlDrawable(headerImage, 
    				Utils.makeImageURL(appState, appState.getWs().getSections().get(section_pos).getHeader(), 1, section_pos),
    			    R.drawable.pixel);
    		
    		if(appState.getWs().getSections().get(section_pos).getHeaderLink() != null && !appState.getWs().getSections().get(section_pos).getHeaderLink().equals("")){
    			headerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(appState.getWs().getSections().get(section_pos).getHeaderLink().startsWith("youtube:")){
							String[] separated = appState.getWs().getSections().get(section_pos).getHeaderLink().split(":");
							String url = "ytv://" + separated[1];
							
							Intent lVideoIntent = new Intent(null, Uri.parse(url), getActivity(), OpenYouTubePlayerActivity.class);
							startActivity(lVideoIntent);
						} else {
							Intent i = new Intent(getActivity(), WebBrowserView.class);
				    		Bundle bundle = new Bundle();
				    		bundle.putString("html_url", appState.getWs().getSections().get(section_pos).getHeaderLink());
				    		i.putExtras(bundle);
				    		startActivity(i);
						}
					}
				});
    		}
    	}
    	
    	// The footer follows the same rules as the header, using the section's footer image,
    	// height and link.
    	if(appState.getWs().getSections().get(section_pos).getFooter() != null && !appState.getWs().getSections().get(section_pos).getFooter().equals("")){
    		ImageView footerImage = (ImageView)mainView.findViewById(R.id.footer_img);
    		footerImage.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
    				Float.parseFloat(appState.getWs().getSections().get(section_pos).getFooterHeight()), resources.getDisplayMetrics());
    		
    		UrlImageViewHelper.setUrlDrawable(footerImage, 
    				Utils.makeImageURL(appState, appState.getWs().getSections().get(section_pos).getFooter(), 1, section_pos),
    			    R.drawable.pixel);
    		
    		if(appState.getWs().getSections().get(section_pos).getFooterLink() != null && !appState.getWs().getSections().get(section_pos).getFooterLink().equals("")){
    			footerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(appState.getWs().getSections().get(section_pos).getFooterLink().startsWith("youtube:")){
							String[] separated = appState.getWs().getSections().get(section_pos).getFooterLink().split(":");
							String url = "ytv://" + separated[1];
							
							Intent lVideoIntent = new Intent(null, Uri.parse(url), getActivity(), OpenYouTubePlayerActivity.class);
							startActivity(lVideoIntent);
						} else {
							Intent i = new Intent(getActivity(), WebBrowserView.class);
				    		Bundle bundle = new Bundle();
				    		bundle.putString("html_url", appState.getWs().getSections().get(section_pos).getFooterLink());
				    		i.putExtras(bundle);
				    		startActivity(i);
						}
					}
				});
    		}
    	}

		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				String title = "";
				String html_data = "";
				String date = "";
				String extras = "";
				String guid = "";
				String lat = "";
				String lng = "";
				String address = "";
				String img_url = "";
				
				// The counter starts at 1, so position 1 is the first message kept for this page.
				// With page 0 and messages [A expired, B, C], A is skipped, B counts as 1 and C as
				// 2, so position 2 opens C. If nothing matches, every field stays empty and
				// DetailActivity still opens.
				int i = 1;
				for(Message msg : messages){
					if(page == 0 && !msg.getExtras().contains("-expired-")){
						if(i == position){
							title = msg.getTitle();
							html_data = msg.getDescription();
							date = msg.getDate();
							extras = msg.getExtras();
							guid = msg.getGuid();
							
							lat = msg.getLat();
			    			lng = msg.getLng();
			    			address = msg.getAddress();
			    			img_url = msg.getMediaContent();
			    			
							break;
						}
						i++;
					}
					// For a given page only one of the two checks can hold, so each message is
					// counted at most once.
					if(page == 1 && msg.getExtras().contains("-expired-")){
						if(i == position){
							title = msg.getTitle();
							html_data = msg.getDescription();
							date = msg.getDate();
							extras = msg.getExtras();
							guid = msg.getGuid();
							
							lat = msg.getLat();
			    			lng = msg.getLng();
			    			address = msg.getAddress();
			    			img_url = msg.getMediaContent();
							
							break;
						}
						i++;
					}
				}

				Bundle b = new Bundle();
				b.putString("html_data", html_data);
				b.putString("title", title);
				b.putInt("section_pos", section_pos);
				b.putString("date", date);
				b.putString("extras", extras);
				b.putBoolean("isEvent", true);
				b.putString("guid", guid);
				b.putString("img_url", img_url);
				
				// The location goes to DetailActivity as one-element lists, one list per field,
				// all for this single event.
				ArrayList<String> map_data_lng = new ArrayList<String>(1);
				ArrayList<String> map_data_lat = new ArrayList<String>(1);
				ArrayList<String> map_data_address = new ArrayList<String>(1);
				ArrayList<String> map_data_title = new ArrayList<String>(1);
				
				map_data_lng.add(lng);
				map_data_lat.add(lat);
				map_data_address.add(address);
				map_data_title.add(title);
				
				b.putStringArrayList("map_data_address", map_data_address);
				b.putStringArrayList("map_data_lng", map_data_lng);
				b.putStringArrayList("map_data_lat", map_data_lat);
				b.putStringArrayList("map_data_title", map_data_title);

				Intent myIntent = new Intent(getActivity(), DetailActivity.class);
				myIntent.putExtras(b);
				startActivity(myIntent);
			}  
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
		        mListView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				
				// The label is set before the reload starts, so it records when the pull began.
				new GetDataTask().execute();
			}       
		});

		// Each row is {title, date, extras, plain-text description, thumbnail}, and
		// EventViewAdapter reads it by position. The description loses its <img ...> tags before
		// Html.fromHtml turns the rest into plain text.
		ArrayList<String[]> titles = new ArrayList<String[]>();
		for(Message msg : this.messages){
    		String[] row={msg.getTitle(), msg.getDate(), msg.getExtras(), Html.fromHtml(msg.getDescription().replaceAll("<img.+?>","")).toString(), msg.getMediaThumb()};
    		if(page == 1 && msg.getExtras().contains("-expired-"))
    			titles.add(row);
    		if(page == 0 && !msg.getExtras().contains("-expired-"))
    			titles.add(row);
		}
		mAdapter = new EventViewAdapter(getActivity(), titles);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setScrollingCacheEnabled(false);
        
        return mainView;
    }  

	/**
	 * Runs the host's refreshMessages off the UI thread, then updates the list back on the UI
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		// The host when the pull began; the fragment may have left it before the task ends
		private final EventViewController host = (EventViewController) getActivity();

		@Override
		protected Void doInBackground(Void... params) {
			host.refreshMessages();
			return null;
		}

		@Override
		protected void onPostExecute(Void parms) {
			// A fragment that left its screen (a rotation, or a refresh of the other page) has no
			// list to update
			if (getActivity() == null)
				return;
			((EventViewController)getActivity()).refreshAdapter();
			// The host's refreshAdapter runs before notifyDataSetChanged, and onRefreshComplete
			// comes last to end the pull indicator.
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			super.onPostExecute(parms);
		}
	}
}
