/*
 * Loads fonts by file name from the assets "fonts" folder and caches each one, so repeated lookups
 * reuse the same Typeface.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {

	private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

	public static Typeface get(final Context context, final String name) {
		try {
			// Locking the shared map makes the check-and-put atomic across threads; if loading
			// fails, null is returned and nothing is cached.
			synchronized (cache) {
				if (!cache.containsKey(name)) {
					final Typeface tmp = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
					cache.put(name, tmp);
				}
				return cache.get(name);
			}
		} catch (Exception e) {
			return null;
		}
	}

}
