package com.rallalia.mobappcreator.YouTube;

import android.os.Bundle;

import com.rallalia.mobappcreator.WebBrowserView;

/**
 * Plays the YouTube video whose id follows "ytv://" in the intent's data, on YouTube's embed page.
 */
public class OpenYouTubePlayerActivity extends WebBrowserView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("html_url", "https://www.youtube.com/embed/" + getIntent().getDataString().substring("ytv://".length()) + "?autoplay=1");
		super.onCreate(savedInstanceState);
	}
}
