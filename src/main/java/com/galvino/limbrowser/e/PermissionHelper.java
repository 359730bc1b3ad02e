/*
 * Checks a runtime permission and, if it is denied, starts the system request. When the platform
 * says a rationale should be shown, a confirm/cancel dialog appears first. The outcome arrives
 * later in the activity's permission result callback under the given request code.
 */
package com.galvino.limbrowser.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class PermissionHelper
{
	private static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton("确定", listener)
			.setNegativeButton("取消", null)
			.show();
	}

	/**
	 * Returns true only when the permission is already held. A false return means a request is
	 * pending or was cancelled in the dialog.
	 */
	public static boolean requestPermission(final Activity activity, final String permission, final int request){
		boolean granted = false;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED){
			if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
				// Only the positive button sends the request. The negative button has no listener,
				// so cancelling leaves the permission unrequested.
				showMessageDialog(activity, "这个应用的正常运行需要 " + permission + " 权限，你不应该拒绝它", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{permission}, request);
						}
					});
			}else{
				android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{permission}, request);
			}
		}else{
			granted = true;
		}
		return granted;
	}
}
