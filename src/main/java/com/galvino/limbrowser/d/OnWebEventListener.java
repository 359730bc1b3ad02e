/*
 * Callback that TabManager attaches to each tab's web view to receive progress, file chooser
 * requests and title changes.
 */
package com.galvino.limbrowser.d;

import android.webkit.ValueCallback;

public interface OnWebEventListener
{
	void onProgressChanged(int progress);
	void onFileChooser(ValueCallback callback);
	void onTitleChanged(String title);
}
