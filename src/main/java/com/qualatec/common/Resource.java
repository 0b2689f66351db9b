/*
 * Resolves Android resource ids by name at run time in the app's own package, for layouts, view
 * ids, drawables and strings.
 */
package com.qualatec.common;

import android.content.Context;

public class Resource {

	public static int getDrawable(Context context, String drawableName) {
		return getIdentifier(context, drawableName, "drawable", context
				.getPackageName());
	}

	public static int getId(Context context, String idName) {
		return getIdentifier(context, idName, "id", context
				.getPackageName());
	}

	public static int getIdentifier(Context context, String xmlName,
			String resourcetype, String packageName) {
		// A null context or a null or empty name gives 0, the same value getIdentifier returns
		// when nothing matches.
		if((context != null)&&(xmlName != null)&&(xmlName.length() != 0)){
			return context.getResources().getIdentifier(xmlName, resourcetype,
					packageName);
		}else{
			return 0;
		}
	}

	public static int getLayout(Context context, String xmlName) {
		return getIdentifier(context, xmlName, "layout", context
				.getPackageName());
	}

	public static String getString(Context context, String strId) {
		int id = getIdentifier(context, strId, "string", context
				.getPackageName());
		// A 0 id means no such string, and it is returned as null rather than passed to getString.
		if (id == 0) {
			return null;
		}
		return context.getResources().getString(id);
	}

}
