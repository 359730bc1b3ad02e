/*
 * Shows the preference screen, fills in summaries from stored values and reacts to edits. Edits
 * update summaries and enable the custom search and custom agent fields only when their list is
 * set to "-1". User agent changes send the ua_update broadcast, which TabManager receives. Home
 * page, Wi-Fi only and download preference changes send setting_update, which AppSettings
 * receives. Returning true from onPreferenceChange lets the new value be saved.
 */
package com.galvino.limbrowser.ui.a;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.global.LimApp;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
	//选择搜索引擎
	private ListPreference searchEnginePref;
	//自定义搜索引擎
	private EditTextPreference customSearchPref;
	//下载偏好
	private ListPreference defaultDownPref;
	//浏览器版本
	private ListPreference userAgentPref;
	//自定义浏览器版本
	private EditTextPreference customAgentPref;
	//自定义默认主页
	private EditTextPreference customIndexPref;
	//仅WIFI下作用
	private CheckBoxPreference onlyWifiPref;

	//获取版本名
	private String getVersionName()
	{
		// Stays "0" if the package cannot be found.
		String versionName = "0"; 
		try
		{ 
			PackageInfo pi = getActivity()
				.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0); 
			versionName = pi.versionName; 
		}
		catch (PackageManager.NameNotFoundException e)
		{}  
		return versionName;
	}

	//发送设置更新的广播
	private void notifySettingUpdate()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.galvino.limbrowser.setting_update"));
	}

	//发送浏览器Ua更新的广播
	private void notifyUaUpdate()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.galvino.limbrowser.ua_update"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		//加载首选项内容
		addPreferencesFromResource(R.xml.pref_setting); 

		//版本名
		Preference currentVersionPref = findPreference("current_version");
		//选择搜索引擎
		searchEnginePref = (ListPreference) findPreference("search_engine");
		//下载偏好
		defaultDownPref = (ListPreference) findPreference("default_down");
		//自定义搜索引擎
		customSearchPref = (EditTextPreference) findPreference("custom_search");
		//浏览器版本
		userAgentPref = (ListPreference) findPreference("user_agent");
		//自定义浏览器版本
		customAgentPref = (EditTextPreference) findPreference("custom_agent");
		//自定义默认主页
		customIndexPref = (EditTextPreference) findPreference("custom_index");
		//仅WIFI下作用设置
		onlyWifiPref = (CheckBoxPreference) findPreference("only_wifi_down");


		//初始化监听事件
		searchEnginePref.setOnPreferenceChangeListener(this);
		customSearchPref.setOnPreferenceChangeListener(this);
		userAgentPref.setOnPreferenceChangeListener(this);
		customAgentPref.setOnPreferenceChangeListener(this);
		customIndexPref.setOnPreferenceChangeListener(this);
		onlyWifiPref.setOnPreferenceChangeListener(this);
		defaultDownPref.setOnPreferenceChangeListener(this);

		//获取版本名
		currentVersionPref.setSummary(getVersionName());

		//获取首选项的默认值
		searchEnginePref.setSummary(searchEnginePref.getEntry());
		// getEntry gives the label for the stored value, or null when the stored value matches no
		// entry.
		userAgentPref.setSummary(userAgentPref.getEntry());
		defaultDownPref.setSummary(defaultDownPref.getEntry());

		// "-1" in a list selects the custom option, so its text field is enabled only then.
		customSearchPref.setEnabled("-1".equals(searchEnginePref.getValue()));
		customAgentPref.setEnabled("-1".equals(userAgentPref.getValue()));

		// Reads the home page from the copy cached in AppSettings, not from the stored preference
		// directly.
		LimApp limApp = ((LimApp) getActivity().getApplication());
		String customIndex = limApp.getSettings().getCustomIndex();
		//如果自定义主页存在则显示地址
		if (!TextUtils.isEmpty(customIndex))
		{
			customIndexPref.setSummary(customIndex);
		}
	}  

	//设置变化时做出的反应
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Each branch for a listened preference returns true, so the new value is saved after
		// these side effects run.
		boolean handled = true;  
		if (preference == searchEnginePref)
		{
			String searchEngine = (String) newValue;  
			// newValue must be one of the list's values; an index of -1 would throw at the array
			// access.
			int index = searchEnginePref.findIndexOfValue(searchEngine);  
			searchEnginePref.setSummary(searchEnginePref.getEntries()[index]); 
			customSearchPref.setEnabled("-1".equals(searchEngine));
		}
		else if (preference == userAgentPref)
		{
			String userAgent = (String) newValue;
			int index = userAgentPref.findIndexOfValue(userAgent);  
			userAgentPref.setSummary(userAgentPref.getEntries()[index]); 
			customAgentPref.setEnabled("-1".equals(userAgent));
			// LocalBroadcastManager delivers this broadcast later on the main thread. By the time
			// TabManager reads user_agent, returning true has already let the new value be saved.
			notifyUaUpdate();
		}
		else if (preference == customSearchPref)
		{
			customSearchPref.setSummary((String) newValue);
		}
		else if (preference == customAgentPref)
		{
			customAgentPref.setSummary((String) newValue);
			notifyUaUpdate();
		}
		else if (preference == customIndexPref)
		{
			// As with the agent broadcast, AppSettings reloads after delivery, when the new home
			// page is already stored.
			notifySettingUpdate();
			customIndexPref.setSummary((String) newValue);
		}
		else if (preference == onlyWifiPref)
		{
			notifySettingUpdate();
		}
		else if (preference == defaultDownPref)
		{
			String defaultDown = (String) newValue;
			int index = defaultDownPref.findIndexOfValue(defaultDown);  
			defaultDownPref.setSummary(defaultDownPref.getEntries()[index]); 
			notifySettingUpdate();
		}
		else
		{
			// Reached only for a preference this fragment does not list, whose change then is not
			// saved.
			handled = false;
		} 
		return handled;
	}
}
