package com.rallalia.mobappcreator.HelperClasses;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialisable objects in the app's private files, by key.
 */
public class ObjectCache {

	public void writeObject(Context context, String key, Object object) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	// Throws when nothing was written under that key
	public Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
