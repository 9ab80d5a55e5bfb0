/*
 * Checks how CSHubSettings fills its fields. Values in the settings map override what the device
 * reports, and a null map falls back to the platform, model and a country code derived from the
 * locale. The more-games flag follows the label of the hub's games activity. Robolectric supplies
 * the context, the locale qualifiers and the package manager.
 */
package com.daldavel.hub.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CSHubSettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static HashMap<String, Object> countryCode(String code) {
		HashMap<String, Object> settings = new HashMap<String, Object>();
		settings.put("apiCountryCode", code);
		return settings;
	}

	@Test
	public void settingsMapWinsOverTheDevice() {
		HashMap<String, Object> settings = countryCode("kor");
		settings.put("platform", "ios");
		settings.put("device", "pad");
		CSHubSettings fromMap = new CSHubSettings(context, "7", "app", settings);
		assertEquals("ios", fromMap.platform);
		assertEquals("pad", fromMap.device);
		assertEquals("kor", fromMap.apiCountryCode);

		// With no map, Robolectric's default English locale yields the country code "eng", and the
		// version values are fixed constants.
		CSHubSettings fromDevice = new CSHubSettings(context, "7", "app", null);
		assertEquals("android", fromDevice.platform);
		assertEquals(Build.MODEL, fromDevice.device);
		assertEquals("eng", fromDevice.apiCountryCode);
		assertEquals("2.1.0", fromDevice.apiParticularVersion.get("join"));
		assertEquals("1.1.0", fromDevice.apiDefaultVersion);
		assertEquals("v1.2.2-1.1.0", CSHubSettings.getVersionInfo());
		assertEquals("1.2.2", CSHubSettings.getDistVersionInfo());
		assertTrue(fromDevice.isEnableMoreGames());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void taiwanChineseIsChi() {
		assertEquals("chi", new CSHubSettings(context, "7", "app", null).apiCountryCode);
		assertEquals("chi", new CSHubSettings(context, "7", "app", countryCode("zho")).apiCountryCode);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void otherChineseStaysZho() {
		// Mainland Chinese keeps "zho", so the Taiwan result depends on the region and not only on
		// the language.
		assertEquals("zho", new CSHubSettings(context, "7", "app", null).apiCountryCode);
	}

	@Test
	public void moreGamesOffWhenTheGamesActivityIsLabelledFalse() {
		ActivityInfo games = new ActivityInfo();
		games.name = "com.daldavel.hub.activity.ActivityGroupGames";
		games.packageName = context.getPackageName();
		games.nonLocalizedLabel = "false";
		// Registers the games activity under the app's package with the label "false", which the
		// settings read as more games turned off.
		shadowOf(context.getPackageManager()).addOrUpdateActivity(games);
		assertFalse(new CSHubSettings(context, "7", "app", null).isEnableMoreGames());
	}
}
