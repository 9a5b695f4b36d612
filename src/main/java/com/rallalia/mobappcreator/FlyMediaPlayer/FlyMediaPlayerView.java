package com.rallalia.mobappcreator.FlyMediaPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;

import java.util.List;

/**
 * The mini player of the radio section MainConfig.getMpSection(): plays or pauses one of its songs.
 * The media player is shared, so the radio goes on while the screens change.
 */
public class FlyMediaPlayerView extends LinearLayout {

	private static MediaPlayer mediaPlayer;
	private static String playing;

	private MainConfig appState;
	private List<String> songs;
	private int currentSongIndex;
	private boolean forcePlay;
	private final TextView songText;
	private final Button toggleButton;

	public FlyMediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.fly_player_view, this);
		songText = (TextView) findViewById(R.id.fly_song);
		toggleButton = (Button) findViewById(R.id.fly_toggle);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayer();
			}
		});
	}

	// Reads the songs of the radio section
	public void initPlayer() {
		appState = Utils.getAppConfig(getContext());
		songs = appState.getWs().getSections().get(appState.getMpSection()).getSongs();
		songText.setText(appState.getWs().getSections().get(appState.getMpSection()).getName());
		showState();
	}

	// The next toggle starts the song again, even while it plays
	public void setForcePlay(boolean forcePlay) {
		this.forcePlay = forcePlay;
	}

	public void setCurrentSongIndex(int index) {
		currentSongIndex = index;
	}

	// Pauses the song that plays, or plays the current song
	public void togglePlayer() {
		String song = songs.get(currentSongIndex);
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying() && !forcePlay) {
				mediaPlayer.pause();
			} else if (mediaPlayer != null && song.equals(playing) && !forcePlay) {
				mediaPlayer.start();
			} else {
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(song);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						showState();
					}
				});
				mediaPlayer.prepareAsync();
				playing = song;
			}
		} catch (Exception e) {
			playing = null;
		}
		forcePlay = false;
		showState();
		showMinifiedPlayer();
	}

	public void showMinifiedPlayer() {
		setVisibility(View.VISIBLE);
	}

	public void hidePlayer() {
		setVisibility(View.GONE);
	}

	private void showState() {
		boolean on = mediaPlayer != null && mediaPlayer.isPlaying();
		toggleButton.setText(on ? R.string.pause : R.string.play);
	}
}
