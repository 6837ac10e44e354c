package br.com.velmerel.promisebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.Locale;

public class UiUtils {

	public static void showToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context ctx, int message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns "1" when the default locale language is "pt" and "2" for any other.
	 */
	public static String language() {
		String language;
		if (Locale.getDefault().getLanguage().equals("pt")) {
			language = "1";
		} else {
			language = "2";
		}
		return language;
	}

	/**
	 * Just to know if there is an active network.
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting, disconnected or blocked does not count.
		return ni != null && ni.isConnected();
	}

	public static SharedPreferences.Editor getPrefsEditor(Context ctx) {
		// Must use the same file name as getPrefs. Each call returns a new editor, whose changes
		// persist only after apply or commit.
		return ctx.getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE).edit();
	}

	public static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);
	}
}
