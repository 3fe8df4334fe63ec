/*
 * Application subclass that reads the stored locale at startup and holds the backend base URLs as
 * constants. Configuration changes are only printed to standard output.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public class LumieresApplication extends Application{
	private String localeString;
	protected static final String kBaseURL = "https://backend.example/";
	/**
	 * REST v2 API root under kBaseURL.
	 */
	protected static final String kBaseApiURL = "https://backend.example/wp-json/wp/v2/";

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
		localeString = prefs.getString("locale", "");
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("Changed");
		System.out.println(newConfig);
		
	}
	
	
	
}
