/*
 * Builds the settings that a hub API client uses, from the Android context, an optional caller map
 * and fixed constants. The constructor scans the app's declared activities for a label that turns
 * off "more games". It then takes platform, device and language code from the map or derives them
 * from the context, and installs a default API version with a table of per-call versions. Static
 * getters report the version strings.
 */
package com.daldavel.hub.api;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.daldavel.hub.internal.CSHubInternal;

import java.util.HashMap;
import java.util.Locale;

public class CSHubSettings {
	public String udid;
	public String appid;
	public String gameIndex;
	public String platform;
	public String device;
	public String apiDefaultVersion;
	public HashMap<String, String> apiParticularVersion;
	public String apiCountryCode;
	private static boolean debugMode = false;
	private static final String distVersion = "1.2.2";
	private static final String defaultApiVersion = "1.1.0";
	private boolean enableMoreGames;
	
	public CSHubSettings(Context context, String gameIndex, String appid, HashMap<String, Object> settings) {
		super();
		apiDefaultVersion = "";
		apiParticularVersion = null;
		apiCountryCode = "";
		enableMoreGames = true;

		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packageInfo.activities;
			// a label of "false" on the games activity turns off "more games"
			for(ActivityInfo ai : activities) {
				// Matches the full class name exactly; if the package lookup fails, the exception
				// is only printed and enableMoreGames stays true.
				if(ai.name.equals("com.daldavel.hub.activity.ActivityGroupGames")) {
					String str = ai.loadLabel(packageManager).toString();
					if(str != null && str.equals("false")) {
						enableMoreGames = false;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(settings == null) settings = new HashMap<String, Object>();
		
		this.gameIndex = gameIndex;
		this.appid = appid;
		// containsKey is tested rather than the value, so a key present with a null value yields
		// null instead of the derived value.
		this.platform = settings.containsKey("platform") ? (String)settings.get("platform") : CSHubInternal.getPlatform(context);
		this.device = settings.containsKey("device") ? (String)settings.get("device") : CSHubInternal.getDevice(context);
				
		Locale locale = context.getResources().getConfiguration().locale;
		String apiCountryCode = locale.getISO3Language();
		this.apiCountryCode = settings.containsKey("apiCountryCode") ? (String)settings.get("apiCountryCode") : apiCountryCode;		
		// The check runs after the merge, so a caller-supplied "zho" is rewritten too: locale
		// zh_TW gives ISO3 "zho", which becomes "chi", while zh_CN keeps "zho".
		if(this.apiCountryCode != null && this.apiCountryCode.equals("zho")) {
			if(locale.toString().equals("zh_TW")) {
				this.apiCountryCode = "chi";
			}
		}

		HashMap<String, String> apiPartVer = new HashMap<String, String>();
		apiPartVer.put("logout", "1.0.0");
		apiPartVer.put("join_check_info", "1.0.0");
		apiPartVer.put("temp_username", "1.0.0");
		apiPartVer.put("join", "2.1.0");
		apiPartVer.put("modify_option_info", "2.0.0");
		apiPartVer.put("featured_info", "1.0.2");
		apiPartVer.put("private_avatar_modify", "1.0.0");
		apiPartVer.put("friend_request_list", "1.0.0");
		this.apiDefaultVersion = defaultApiVersion;
		this.apiParticularVersion = apiPartVer;
	}
	
	public boolean isEnableMoreGames() {
		return enableMoreGames;
	}
	
	public static boolean isDebugMode() {
		return debugMode;
	}
	
	/**
	 * Joins both constants, giving "v1.2.2-1.1.0".
	 */
	public static String getVersionInfo() {
		return "v" + distVersion + "-" + defaultApiVersion;
	}
	
	public static String getDistVersionInfo() {
		return distVersion;
	}
	
}
