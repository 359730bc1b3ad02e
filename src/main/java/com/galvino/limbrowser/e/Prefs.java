/*
 * Reads values from the shared preferences file named after the package plus "_preferences", the
 * store that preference screens write to. This lets AppSettings and TabManager read what
 * SettingsFragment saves.
 */
package com.galvino.limbrowser.e;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs
{
	private static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}
	public static String getString(Context context, String name, String defVal){
		return getPrefs(context).getString(name, defVal);
	}

	public static boolean getBoolean(Context context, String name, boolean defVal){
		return getPrefs(context).getBoolean(name, defVal);
	}
}
