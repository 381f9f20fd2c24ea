/*
 * Opens a local file in another app by guessing its MIME type from the extension and sending a
 * view intent; if no app accepts it, a short toast is shown instead of an exception.
 */
package com.selritia.jxt_hbedu.client.util;

import java.io.File;
import java.util.Locale;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

/**
 * 用系统中能处理该文件类型的程序打开已下载的文件。
 */
public class CallOtherOpeanFile
{
	public void openFile(Context context, File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase(Locale.ROOT));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try
		{
			context.startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(context, "没有可以打开该文件的程序", Toast.LENGTH_SHORT).show();
		}
	}
}
