/*
 * Builds plugin objects from small JSON config files read through PluginFileReader. Each loader
 * reads its file and first passes the text through PluginConfigDecoder when it is null or lacks
 * braces. It then takes the class name from plugin_name, creates the plugin by reflection and
 * hands it the remaining fields. The application and splash loaders return null on any failure,
 * while the SDK loader falls back to a default plugin, so loadSdkPlugin never returns null.
 */
package com.brivivia.supersdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.connection.AbsSplashPlugin;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.connection.ISdkApplication;
import com.brivivia.supersdk.util.PluginConfigDecoder;
import com.brivivia.supersdk.util.PluginFileReader;
import com.brivivia.supersdk.util.SdkLog;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

/**
 * 插件加载类.
 * 
 * 
 * 
 */
public class PluginLoader {

	/**
	 * 加载游戏应用插件.
	 */
	public static ISdkApplication loadAppPlugin(Context context) {
		// 读取插件配置字符串.
		String appPluginStr = PluginFileReader.read(context, "cd_app.plug");
		// Text that already contains both braces is treated as plain JSON; anything else,
		// including null, is decoded first.
		if (appPluginStr == null || !appPluginStr.contains("{") || !appPluginStr.contains("}")) {
			appPluginStr = PluginConfigDecoder.decode(appPluginStr);
		}
		SdkLog.log( "--appPluginStr=" + appPluginStr);

		if (!TextUtils.isEmpty(appPluginStr)) {
			try {
				JSONObject jsonObject = new JSONObject(appPluginStr);

				// 插件名称.
				String pluginName = jsonObject.optString("plugin_name", "");
				if (TextUtils.isEmpty(pluginName)) {
					return null;
				}

				// The class needs an accessible no-argument constructor and must implement
				// ISdkApplication; otherwise the exception is caught and null is returned.
				Class<?> clazz = Class.forName(pluginName);
				ISdkApplication sdkApplication = (ISdkApplication) clazz.newInstance();
				// The plugin receives the whole config string, so it can read keys of its own.
				sdkApplication.onApplicationPluginCreate(appPluginStr);

				return sdkApplication;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 加载SDK插件.
	 */
	public static AbsSdkPlugin loadSdkPlugin(Context context) {
		// 读取插件配置字符串.
		String sdkPluginStr = PluginFileReader.read(context, "cd_sdk.plug");
		if (sdkPluginStr == null || !sdkPluginStr.contains("{") || !sdkPluginStr.contains("}")) {
			sdkPluginStr = PluginConfigDecoder.decode(sdkPluginStr);
		}
		SdkLog.log( "--sdkPluginStr=" + sdkPluginStr);

		AbsSdkPlugin sdkPlugin = null;
		if (!TextUtils.isEmpty(sdkPluginStr)) {
			try {
				JSONObject jsonObject = new JSONObject(sdkPluginStr);

				// 插件名称.
				String pluginName = jsonObject.optString("plugin_name", "");
				// SDK ID.
				String sdkId = jsonObject.optString("sdk_id", "");
				// 是否处于调试模式.
				String isDebug = jsonObject.optString("is_debug", "");
				// 扩展参数.
				String extra = jsonObject.optString("extra", "");

				// A missing plugin_name yields an empty name, which makes Class.forName throw, so
				// the default plugin is used.
				Class<?> clazz = Class.forName(pluginName);
				Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
				// The class must declare a constructor that takes a Context; any other shape
				// throws and leads to the fallback.
				sdkPlugin = (AbsSdkPlugin) constructor.newInstance(context);
				sdkPlugin.setSdkId(sdkId);
				sdkPlugin.setIsDebug(isDebug);
				sdkPlugin.setExtra(extra);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached after an empty config or any parse or reflection error; the fallback plugin gets
		// a fixed SDK id.
		if (sdkPlugin == null) {
			sdkPlugin = new DefaultSdkPlugin(context);
			sdkPlugin.setSdkId("100001");
		}

		return sdkPlugin;
	}

	/**
	 * 加载启动页插件.
	 */
	public static AbsSplashPlugin loadSplashPlugin(Context context) {
		// 读取插件配置字符串.
		String splashPluginStr = PluginFileReader.read(context, "cd_splash.plug");
		if (splashPluginStr == null || !splashPluginStr.contains("{") || !splashPluginStr.contains("}")) {
			splashPluginStr = PluginConfigDecoder.decode(splashPluginStr);
		}
		SdkLog.log( "--splashPluginStr=" + splashPluginStr);

		if (!TextUtils.isEmpty(splashPluginStr)) {
			try {
				JSONObject jsonObject = new JSONObject(splashPluginStr);

				// 插件名称.
				String pluginName = jsonObject.optString("plugin_name", "");
				// 游戏启动界面名.
				String gameLaunchActivity = jsonObject.optString("game_launch_activity", "");
				// 屏幕方向.
				String screenOrientation = jsonObject.optString("screen_orientation", "0");
				// 是否是全屏启动页面.
				String isFullScreen = jsonObject.optString("is_full_screen", "1");
				// 扩展参数.
				String extra = jsonObject.optString("extra", "");
				// 延迟时间.
				long delayTime = jsonObject.optLong("delay_time", 2000L);

				Class<?> clazz = Class.forName(pluginName);
				Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);

				AbsSplashPlugin splashPlugin = (AbsSplashPlugin) constructor.newInstance(context);
				splashPlugin.setGameLaunchActivityString(gameLaunchActivity);
				splashPlugin.setScreenOrientationString(screenOrientation);
				splashPlugin.setIsFullScreen(isFullScreen);
				splashPlugin.setDelayTime(delayTime);
				splashPlugin.setExtra(extra);

				return splashPlugin;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns the config text, decoded when needed, without parsing it; ApplicationProxy hands it
	 * to SdkManager as is.
	 */
	public static String loadTSdkConfig(Context context) {
		// 读取插件配置字符串.
		String tSdkStr = PluginFileReader.read(context, "cd_tsdk.cfg");
		if (tSdkStr == null || !tSdkStr.contains("{") || !tSdkStr.contains("}")) {
			tSdkStr = PluginConfigDecoder.decode(tSdkStr);
		}
		SdkLog.log( "--tSdkStr=" + tSdkStr);

		return tSdkStr;
	}

}
