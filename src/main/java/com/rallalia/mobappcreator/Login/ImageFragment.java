package com.rallalia.mobappcreator.Login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.developerworks.android.Message;

/** 
 * This class provides an image for the Login screen page
 * 
 */
public class ImageFragment extends Fragment{
	  private MainConfig appState;
		private Message item;

		/**
		 * Create a new Fragment with an item passed in holding a login image.
		 * 
		 * @param  item  retrieved Message object containing image link
		 * @return ImageFragment 
		 */
		public static ImageFragment newInstance(Message item) {

			ImageFragment fragment = new ImageFragment();
			Bundle args = new Bundle();
			args.putSerializable("item", item);
			fragment.setArguments(args);
			return fragment;
		}
		
		/**
		 * Creates the ImageView containing the login images and sets it to a LinearLayout.
		 * 
		 * @param  inflater            the layout inflater
		 * @param  container           the view group container the view will held in
		 * @param  savedInstanceState  the previous state bundle if it exists
		 * @return the new view that contains the image view
		 */ 
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		    
			appState = Utils.getAppConfig(getActivity());
			item = (Message) getArguments().getSerializable("item");
			
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			ImageView iv = new ImageView(getActivity()); 
			
			
			
			UrlImageViewHelper.setUrlDrawable(iv, "https://admin.builder.example/api/v3/?m=getFile&user=" + appState.getAppUser() + "&hash="+ appState.getHash() + "&image=" + item.getMediaContent(), R.drawable.pixel, new UrlImageViewCallback() {
			    @Override
			    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
			        // Image loaded.
			    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			    }
			});
				
			
			layout.addView(iv,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			return layout;
		}	
}
