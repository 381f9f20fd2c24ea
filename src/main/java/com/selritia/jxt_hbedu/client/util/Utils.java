/*
 * Static UI helpers that any thread can call. Toasts, dialogs and the single progress dialog go to
 * the main thread through runOnMain, which runs at once when already there and posts otherwise.
 * The shared progressDialog field is touched only inside those main-thread runnables, so showing a
 * new dialog first dismisses the old one. Other helpers launch activities, dial or text a number,
 * fetch an image, and join user or department lists into comma strings.
 */
package com.selritia.jxt_hbedu.client.util;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.system.LoginActivity;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.util.io.Download;

/**
 * 界面公用方法：提示、进度框、错误框、页面跳转和列表拼接。
 */
public class Utils
{
	/**
	 * Bound to the main looper so that runnables posted from worker threads run on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	// 全局唯一的进度框，工作线程中也会调用关闭
	private static ProgressDialog progressDialog;

	/**
	 * Running inline when already on the main thread keeps the order of surrounding UI code;
	 * otherwise the runnable is queued and runs after the caller returns.
	 */
	private static void runOnMain(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			mainHandler.post(r);
	}

	public static void showToast(final Context context, final String msg)
	{
		runOnMain(new Runnable()
		{
			public void run()
			{
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProgressDialog(final Context context, final String title, final String msg)
	{
		runOnMain(new Runnable()
		{
			public void run()
			{
				// Dismissing first keeps at most one dialog tracked; otherwise the field would be
				// overwritten and the old dialog would stay on screen with no reference.
				dismiss();
				// A finishing activity cannot show a window, so the call ends with no dialog, and
				// the previous one is already gone.
				if (context instanceof Activity && ((Activity) context).isFinishing())
					return;
				progressDialog = ProgressDialog.show(context, title, msg, true, true);
			}
		});
	}

	public static void dismissProgressDialog()
	{
		runOnMain(new Runnable()
		{
			public void run()
			{
				dismiss();
			}
		});
	}

	private static void dismiss()
	{
		if (progressDialog != null)
		{
			// Dismiss can throw if the dialog's window is already detached, for example after its
			// activity ended; the field is cleared either way.
			try
			{
				progressDialog.dismiss();
			} catch (Exception e)
			{
				Log.w("Utils", "dismiss", e);
			}
			progressDialog = null;
		}
	}

	/**
	 * 致命错误提示，确定后回到登录界面。
	 */
	public static void error(final Activity activity, final String msg)
	{
		runOnMain(new Runnable()
		{
			public void run()
			{
				dismiss();
				if (activity.isFinishing())
					return;
				new AlertDialog.Builder(activity).setTitle("错误").setMessage(msg).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent(activity, LoginActivity.class);
								// Clearing the task gives the login screen a fresh stack, so back
								// does not return to the screen that failed.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								activity.startActivity(intent);
								activity.finish();
							}
						}).show();
			}
		});
	}

	public static void error(Activity activity)
	{
		// Unlike the two-argument error, this only shows a toast and stays on the current screen.
		showToast(activity, activity.getString(com.selritia.jxt_hbedu.client.activity.R.string.STATE_LOAD_DATA_ERROR));
	}

	public static void startActivity(Activity activity, Class<?> cls)
	{
		activity.startActivity(new Intent(activity, cls));
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode)
	{
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	/**
	 * Comma-joins names in list order with no trailing comma: users A and B give "A,B". A null or
	 * empty list gives an empty string, and a null name appends the text null.
	 */
	public static String listToNameString(List<User> list)
	{
		StringBuilder sb = new StringBuilder();
		if (list != null)
			for (User user : list)
				sb.append(sb.length() > 0 ? "," : "").append(user.getUserName());
		return sb.toString();
	}

	public static String listToIdString(List<User> list)
	{
		StringBuilder sb = new StringBuilder();
		if (list != null)
			for (User user : list)
				sb.append(sb.length() > 0 ? "," : "").append(user.getUserId());
		return sb.toString();
	}

	public static String listToDepartment(List<Map<String, String>> list)
	{
		return join(list, "depName");
	}

	public static String listToDepartmentIds(List<Map<String, String>> list)
	{
		return join(list, "depId");
	}

	/**
	 * The separator test uses the builder length, so if the first value is empty, no comma goes
	 * before the next one. A missing key appends the text null.
	 */
	private static String join(List<Map<String, String>> list, String key)
	{
		StringBuilder sb = new StringBuilder();
		if (list != null)
			for (Map<String, String> map : list)
				sb.append(sb.length() > 0 ? "," : "").append(map.get(key));
		return sb.toString();
	}

	/**
	 * Catches any failure from Download.getImage, logs it and returns null, so callers must
	 * null-check the result.
	 */
	public static Bitmap getImage(String url)
	{
		try
		{
			return Download.getImage(url);
		} catch (Exception e)
		{
			Log.w("Utils", "getImage " + url, e);
			return null;
		}
	}

	public static void sms(Activity activity, String phone)
	{
		// smsto: opens a messaging app addressed to phone; the phone string is not validated.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
	}

	public static void call(Activity activity, String phone)
	{
		// ACTION_DIAL only fills in the dialer and does not place the call, so it needs no call
		// permission.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
