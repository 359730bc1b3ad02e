/*
 * Owns one shared AppSettings, created in onCreate or lazily by getSettings if still null, and
 * unregisters its receiver in onTerminate.
 */
package com.galvino.limbrowser.global;

import android.app.Application;

public class LimApp extends Application
{
	private static AppSettings settings;//全局设置

	private void initSettings()
	{
		settings = new AppSettings();
		settings.register(this);
	}

	public AppSettings getSettings()
	{
		if (settings == null)
		{
			initSettings();
		}
		return settings;
	}

	@Override
	public void onCreate()
	{
		//打开应用后初始化设置
		initSettings();
	}

	@Override
	public void onTerminate()
	{
		if (settings != null)
		{
			settings.unregister();
		}
	}
}
