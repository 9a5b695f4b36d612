package com.rallalia.mobappcreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import org.developerworks.android.Message;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers every screen uses: the configuration, image URLs and files, and the RSS feeds.
 */
public class Utils {

	public static final String API_URL = "https://admin.builder.example/api/v3/";

	public static MainConfig getAppConfig(Context ctx) {
		return (MainConfig) ctx.getApplicationContext();
	}

	/**
	 * The getFile URL of an image; scaled 1 asks for the display width. pos is the section the
	 * image belongs to (-1 the app, 1000 the login section); the file server needs only the name.
	 */
	public static String makeImageURL(MainConfig appState, String image, int scaled, int pos) {
		String url = API_URL + "?m=getFile&user=" + appState.getAppUser() + "&hash=" + appState.getHash() + "&image=" + image;
		if (scaled == 1)
			url += "&w=" + appState.getDisplayWidth();
		return url;
	}

	// The app's file where AsyncConfRetrieve saves the image of that URL
	public static File imageFile(Context ctx, String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(ctx.getFilesDir(), "img_" + new BigInteger(1, md5).toString(16) + ".png");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// The saved image of that URL, or null when there is none
	public static Drawable loadDrawableFromFile(Context ctx, MainConfig appState, String url) {
		File file = imageFile(ctx, url);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		return bitmap == null ? null : new BitmapDrawable(ctx.getResources(), bitmap);
	}

	public static Drawable loadImageFromFile(Context ctx, MainConfig appState, String url) {
		return loadDrawableFromFile(ctx, appState, url);
	}

	// The background of section pos; 1000 is the login section
	public static Drawable loadBackgroundFromFile(Context ctx, MainConfig appState, int pos) {
		JSONSections section = pos == 1000 ? appState.getWs().getLoginVCSection() : appState.getWs().getSections().get(pos);
		return loadDrawableFromFile(ctx, appState, makeImageURL(appState, section.getBackground(), 1, pos));
	}

	// The feed's items, or an empty list when it can't be had
	public static List<Message> loadFeed(String url) {
		List<Message> messages = new ArrayList<Message>();
		try {
			InputStream in = new URL(url).openStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				Message message = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						String name = parser.getName();
						if (name.equals("item")) {
							message = new Message();
						} else if (message != null && name.startsWith("media:")) {
							message.set(name, parser.getAttributeValue(null, "url"));
						} else if (message != null) {
							message.set(name, parser.nextText());
						}
					} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
						messages.add(message);
						message = null;
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return new ArrayList<Message>();
		}
		return messages;
	}
}
