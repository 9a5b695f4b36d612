/*
 * Builds one pager page for a template: newInstance stores the item and an image URL prefix in the
 * fragment's arguments, and onCreateView reads them back to fill a full-size layout with an
 * ImageView loaded from that URL.
 */
package com.rallalia.mobappcreator.TemplateMenu;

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

public class ImageFragment extends Fragment {
	
	//Properties
	private TemplateO item;
	private String imageRender;
	private MainConfig appState;
	
	//Factory method
    public static ImageFragment newInstance(TemplateO item, String imageRender) {
    	ImageFragment fragment = new ImageFragment();
    	Bundle args = new Bundle();
    	// Passing the item through the argument Bundle requires TemplateO to be Serializable, and
    	// lets the values survive when Android recreates the fragment.
    	args.putSerializable("item", item);
    	args.putString("imageRender", imageRender);
    	fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	appState= Utils.getAppConfig(getActivity());
    	item=(TemplateO) getArguments().getSerializable("item");
    	imageRender=getArguments().getString("imageRender");
    	
    	//Main Layout
    	LinearLayout rootView = new LinearLayout(getActivity());
    	rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	
    	//Image View
    	ImageView iv = new ImageView(getActivity());
    	// The URL is prefix, "w", display width, "/", image name; prefix "p/", width 720 and image
    	// "a.png" give "p/w720/a.png". The pixel drawable shows until the load finishes.
    	UrlImageViewHelper.setUrlDrawable(iv, imageRender+"w"+appState.getDisplayWidth()+"/"+item.getImage(), R.drawable.pixel, new UrlImageViewCallback() {
		      @Override
		      public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
		    	  // FIT_CENTER is set only after a bitmap loads, so the placeholder keeps the
		    	  // default scaling.
		    	  imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		      }
    	});
    	rootView.addView(iv,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	
    	return rootView;
    }
}
