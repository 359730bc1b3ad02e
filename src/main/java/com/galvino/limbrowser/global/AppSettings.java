/*
 * Caches three user settings read through Prefs and reloads them whenever a local broadcast with
 * the setting_update action arrives. SettingsFragment sends that broadcast after edits. register
 * must run before the getters return loaded values and before unregister, which needs the stored
 * context and receiver.
 */
package com.galvino.limbrowser.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.galvino.limbrowser.e.Prefs;

public class AppSettings
{
	//仅WIFI下下载
	private boolean onlyWifiDown;
	//自定义默认主页
	private String customIndex;
	//默认下载偏好
	private String defaultDown;
	private Context context;
	//监听设置更新
	private SettingsReceiver receiver;

	//加载首选项
	private void loadSettings()
	{
		//获取自定义默认主页
		customIndex = Prefs.getString(context, "custom_index", null);
		//获取下载偏好
		defaultDown = Prefs.getString(context, "default_down", "0");
		//获取仅WIFI下作用设置
		onlyWifiDown = Prefs.getBoolean(context, "only_wifi_down", false);
	}

	//取消注册设置广播接收器
	public void unregister()
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	//注册设置广播接收器
	public void register(Context context)
	{
		// Kept so the receiver can reload settings later.
		this.context = context;
		this.receiver = new SettingsReceiver();
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.galvino.limbrowser.setting_update"));
		//加载设置
		loadSettings();
	}
//监听设置更新的广播接收器
	class SettingsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reloads all three values together, whichever setting changed.
			loadSettings();
		}
	}

	/**
	 * Null when no custom home page is saved, in which case TabManager falls back to the bundled
	 * home page.
	 */
	public String getCustomIndex()
	{
		return customIndex;
	}

	public String getDefaultDown()
	{
		return defaultDown;
	}

	public boolean isOnlyWifiDown()
	{
		return onlyWifiDown;
	}
}
