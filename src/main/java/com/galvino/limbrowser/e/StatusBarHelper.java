/*
 * Draws a colored bar as tall as the system status bar, on KitKat and later only. The bar goes
 * either onto the window's decor view or in front of a drawer's main content. Both paths build the
 * bar with createStatusView, which sizes it from getStatusBarHeight.
 */
package com.galvino.limbrowser.e;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvino.limbrowser.R;

public class StatusBarHelper
{
	public static int getStatusBarHeight(Context context)
	{
		int result = 0;
		// Looks up the platform dimension by name. If it is missing, the id is 0 and the height
		// stays 0, giving a bar with no height.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public static void applyStatusBarColor(Activity activity, int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			View statusView = createStatusView(activity, color);
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			// The bar is appended as the last child of the decor view.
			decorView.addView(statusView);
		}
	}
	
	public static void applyDrawerStatusBarColor(Activity activity, int color, DrawerLayout drawerLayout)
	{
		applyDrawerStatusBarColorAt(activity, color, drawerLayout, -1);
	}
	
	public static void applyDrawerStatusBarColorAt(Activity activity, 
		int color, DrawerLayout drawerLayout, int mainContentId)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{ 
			View statusView = createStatusView(activity, color);
			// Assumes the drawer's first child is a ViewGroup holding the main content; the cast
			// fails otherwise.
			ViewGroup mainView = (ViewGroup) drawerLayout.getChildAt(0); 
			mainView.addView(statusView, 0);
			// After the bar is inserted at index 0, the former first child sits at index 1, so -1
			// selects it. Any other value is treated as a child index, not a view id.
			View mainContent = mainView.getChildAt(mainContentId == -1 ? 1 : mainContentId); 
			// A LinearLayout already stacks the bar above the content. Other layouts overlap it,
			// so the content is pushed down by the bar height instead.
			if (!(mainView instanceof LinearLayout) && mainContent != null)
			{
				mainContent.setPadding(0, getStatusBarHeight(activity), 0, 0);  
			} 
		}  
	}

	private static View createStatusView(Activity activity, int color)
	{
		View statusView = new View(activity);
		// Every bar gets the same id, so calling these methods twice adds two views sharing it.
		statusView.setId(R.id.status_view);
		statusView.setBackgroundColor(color);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
		statusView.setLayoutParams(lp);

		return statusView;
	}
}
