/*
 * Looks up Android resource values by name, either by reflection over the generated R class or
 * through Resources.getIdentifier for strings.
 */
package br.com.velmerel.promisebox.utils;

import android.content.Context;

import br.com.velmerel.promisebox.R;

import java.lang.reflect.Field;

public class ResourceUtils {

	public static int getResourceIdByString(String name) {
		int id = 0;
		Field f;
		// Search every inner class of R for a field with the given name
		for (Class<?> inner : R.class.getDeclaredClasses()) {
			try {
				f = inner.getDeclaredField(name);
				// Takes the first match from whichever R inner class has the field; reflection
				// gives no fixed class order. A name found nowhere leaves id at 0.
				id = (Integer) f.get(inner);
				break;
			} catch (final NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException ignored) {
			}
		}
		return id;
	}

	public static String getResourceByString(Context context, String resourceName) {
		int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
		// getIdentifier returns 0 when no string has that name, and that case gives null.
		if(id > 0) {
			return context.getString(id);
		}
		return null;
	}
}
