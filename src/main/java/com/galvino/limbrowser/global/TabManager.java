/*
 * Keeps each open tab's LimWebView in a list that runs parallel to a list of menu items, so index
 * i in tabs, menuItems and the menu all refer to the same tab. Web view events go to a single
 * TabListener, and title changes update both the address bar and the tab's menu entry. setMenu
 * must be called before newTab or any lookup, since it creates both lists. setListener and
 * setAddressBar must be called before a page reports events. A receiver registered in the
 * constructor pushes user agent changes to the open tabs until unregister is called.
 */
package com.galvino.limbrowser.global;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.d.OnWebEventListener;
import com.galvino.limbrowser.e.Prefs;
import com.galvino.limbrowser.ui.widget.AddressBar;
import com.galvino.limbrowser.ui.widget.LimWebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabManager
{
	private TabListener listener;//标签监听器
	/**
	 * Holds LimWebView objects in the raw list, cast on read in getTab.
	 */
	private List tabs;//标签列表
	private Context context;
	/**
	 * Same order as tabs; removeTab and clearTabs keep this list, tabs and the menu aligned.
	 */
	private List menuItems;//菜单项列表
	private MenuBuilder menu;//菜单
	private AddressBar addressBar;//地址条
	private BroadcastReceiver uaReceiver;

	public TabManager(Context context){
		this.context = context;
		this.uaReceiver = new UserAgentReceiver();
		LocalBroadcastManager.getInstance(context)
			.registerReceiver(uaReceiver, new IntentFilter("com.galvino.limbrowser.ua_update"));
	}
	
	/**
	 * Each listener captures its own view, so the tab can be found again after other tabs close.
	 */
	private OnWebEventListener createTabListener(final LimWebView view){
		return new OnWebEventListener(){
			@Override
			public void onProgressChanged(int progress)
			{
				listener.onTabProgressChanged(view, progress);
			}
			@Override
			public void onFileChooser(ValueCallback callback)
			{
				listener.onFileChooser(callback);
			}
			@Override
			public void onTitleChanged(String title) {
				addressBar.setAddressText(title); 
				// The index is looked up when the event fires, because earlier tabs may have
				// closed since; -1 means this tab was already removed.
				int index = indexOfTab(view);
				if (index >= 0){
					// Relies on the menu's item positions matching tab positions.
					menu.getItem(index).setTitle(title);
				}
			}  
		};
	}
	
	private void addMenuItem(String title){
		// Every item has id 0, so tabs are told apart by object identity through menuItems, not by
		// id.
		MenuItem item = menu.add(0, 0, 1, title);
		item.setCheckable(true);
		menuItems.add(item);
		
		ImageView closeBtn = new ImageView(context); 
		// The item is stored as the tag so the click handler can find the tab's current index,
		// which shifts as other tabs close.
		closeBtn.setTag(item);
		closeBtn.setImageResource(R.drawable.ic_close_black_24dp);
		closeBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					int index = indexOfMenuItem((MenuItem) v.getTag());
					// Removing the tab is left to the listener; this handler only reports the
					// index.
					listener.onTabClosed(index);
				}
			});
		item.setActionView(closeBtn); 
	}
	
	public int indexOfMenuItem(MenuItem item){
		return menuItems.indexOf(item);
	}
	
	public int indexOfTab(LimWebView view){
		return tabs.indexOf(view);
	}
	
	public LimWebView getTab(int index){
		return (LimWebView) tabs.get(index);
	}

	//新建标签
	public LimWebView newTab(String url){
		LimWebView webView = new LimWebView(context);
		webView.setLoadListener(createTabListener(webView));
		// An empty or null url falls back to the custom home page, then to the bundled asset page.
		if (TextUtils.isEmpty(url)){
			// Needs an Activity context whose application is LimApp, or these casts fail.
			LimApp limApp = (LimApp) ((Activity)context).getApplication();
			url = limApp.getSettings().getCustomIndex();
			if (TextUtils.isEmpty(url)){
				url = "file:///android_asset/home/index.html";
			}
		}
		webView.loadUrl(url);
		tabs.add(webView);
		// Each new entry starts with a fixed placeholder title until onTitleChanged replaces it.
		addMenuItem("主页");
		
		return webView;
	}

	//取消注册Ua广播接收器
	public void unregister(){
		LocalBroadcastManager.getInstance(context).unregisterReceiver(uaReceiver);
	}
	
	public void setMenu(Menu menu){
		if (menu == null){
			throw new IllegalStateException("Menu can't be null");
		}
		// The cast fails for any Menu that is not a MenuBuilder.
		this.menu = (MenuBuilder) menu;
		// Calling setMenu again starts new, empty tab and item lists.
		this.tabs = new ArrayList();
		this.menuItems = new ArrayList();
	}
	
	public void setListener(TabListener listener){
		this.listener = listener;
	}
	
	public void setAddressBar(AddressBar addressBar){
		if (addressBar == null){
			throw new IllegalStateException("AddressBar can't be null");
		}
		this.addressBar = addressBar;
	}
	
	public List getTabs(){
		// Returns the live list, so changes made by callers also change this manager's tabs.
		return this.tabs;
	}
	
	/**
	 * Removes from all three in step; index must be valid in each, or the lists fall out of line.
	 */
	public void removeTab(int index){
		tabs.remove(index);
		menuItems.remove(index);
		menu.removeItemAt(index);
	}
	
	public int getTabCount(){
		return tabs.size();
	}
	
	public void clearTabs(){
		tabs.clear();
		menuItems.clear();
		menu.clear();
	}

	//标签接口
	public interface TabListener{
		public void onTabClosed(int index);
		public void onFileChooser(ValueCallback callback);
		public void onTabProgressChanged(LimWebView webView, int progress);
	}

	//监听Ua设置更新的广播接收器
	class UserAgentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// "0" selects the platform default agent and "-1" the custom string; any other stored
			// value is used directly as the agent.
			String userAgent = Prefs.getString(context, "user_agent", "0");//获取用户Ua设置
			if ("0".equals(userAgent)){
				userAgent = WebSettings.getDefaultUserAgent(context);//获取官方Ua
			}else if ("-1".equals(userAgent)){
				// If no custom agent is saved, the default "0" is applied as the agent string.
				userAgent = Prefs.getString(context, "custom_agent", "0");//获取自定义Ua
			}
			// Applies the agent to every tab currently in the list.
			for (Iterator<LimWebView> iterator = tabs.iterator(); iterator.hasNext();) {
				iterator.next().setUserAgentString(userAgent);//更新Ua
			}
		}
	}
}
