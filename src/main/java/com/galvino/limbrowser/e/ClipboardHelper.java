package com.galvino.limbrowser.e;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ClipboardHelper
{
	/**
	 * URL-encodes the text as UTF-8, so it can stand in a URL as one value.
	 */
	public static String encode(String text){
		try{
			return URLEncoder.encode(text, "UTF-8");
		}catch (UnsupportedEncodingException e){
			throw new IllegalStateException(e);
		}
	}

	public static void copyToClipboard(Context context, String text){
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
	}
}
