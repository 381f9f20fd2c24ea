/*
 * Drives login against one of several numbered system slots kept in the UserInfo preferences,
 * where each slot's keys are a Config prefix followed by the slot number. onResume reloads the
 * last used slot, chooseSystem switches slot or opens SysSetActivity for a new one, and login
 * copies the slot's address, port and path into Global before calling the server on a worker
 * thread. The worker posts one of four codes to handler, which opens the panel, offers an update
 * or shows an error on the UI thread.
 */
package com.selritia.jxt_hbedu.client.activity.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.system.Version;
import com.selritia.jxt_hbedu.client.service.system.LoginService;
import com.selritia.jxt_hbedu.client.service.system.VersionService;
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;
import com.selritia.jxt_hbedu.client.transport.Connector;
import com.selritia.jxt_hbedu.client.util.Utils;

/**
 * 登录界面：选择已保存的系统（或添加、修改系统），输入用户名和密码登录，成功后进入主面板。
 */
public class LoginActivity extends Activity
{
	/**
	 * Result codes posted by the login thread; anything other than MSG_OK, MSG_UPDATE and
	 * MSG_FAIL, including MSG_CONNECT, falls to the connection-failed message.
	 */
	private static final int MSG_OK = 1;
	private static final int MSG_FAIL = 0;
	private static final int MSG_CONNECT = -1;
	private static final int MSG_UPDATE = 2;

	private SharedPreferences sharePref;
	private TextView tvSystem;
	private EditText etUserName;
	private EditText etPassword;
	private CheckBox cbRemember;
	// 当前选中的系统槽位
	private int num;
	/**
	 * Set by the login thread and read by offerUpdate, which only runs after MSG_UPDATE has been
	 * posted.
	 */
	private Version version;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// Mode 0 is Context.MODE_PRIVATE.
		sharePref = getSharedPreferences("UserInfo", 0);
		tvSystem = (TextView) findViewById(R.id.login_system);
		etUserName = (EditText) findViewById(R.id.login_username);
		etPassword = (EditText) findViewById(R.id.login_password);
		cbRemember = (CheckBox) findViewById(R.id.login_checkbox);
		OnClickListener chooseSystem = new OnClickListener()
		{
			public void onClick(View v)
			{
				chooseSystem();
			}
		};
		tvSystem.setOnClickListener(chooseSystem);
		findViewById(R.id.system_sp_f_img).setOnClickListener(chooseSystem);
		findViewById(R.id.system_select).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens settings for the slot shown now, so it edits that system rather than
				// adding a new one.
				openSysSet(num);
			}
		});
		((Button) findViewById(R.id.login_btn0)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				login();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 系统设置界面保存后会改写 lastLoginSystem_
		showSystem(sharePref.getInt(Config.LAST_LOGIN_SYSTEM, 0));
	}

	private void showSystem(int slot)
	{
		num = slot;
		tvSystem.setText(sharePref.getString(Config.SYSTEM + num, "请选择系统"));
		etUserName.setText(sharePref.getString(Config.USER_NAME + num, ""));
		String password = sharePref.getString(Config.PASSWORD + num, "");
		etPassword.setText(password);
		// Remember is shown ticked whenever a password is stored, since login stores the password
		// only when the box is ticked.
		cbRemember.setChecked(password.length() > 0);
	}

	/** 已保存系统的数量：槽位 0..n-1 都有系统名。 */
	private int systemCount()
	{
		int n = 0;
		// Counts up from slot 0 and stops at the first slot without a name, so slots must stay
		// contiguous; a gap hides every later slot.
		while (sharePref.contains(Config.SYSTEM + n))
			n++;
		return n;
	}

	private void chooseSystem()
	{
		final int count = systemCount();
		// One extra item at index count adds a system: with two saved systems the list has three
		// items and tapping index 2 opens settings for new slot 2.
		String[] items = new String[count + 1];
		for (int i = 0; i < count; i++)
			items[i] = sharePref.getString(Config.SYSTEM + i, "");
		items[count] = "添加系统";
		new AlertDialog.Builder(this).setTitle("选择系统").setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == count)
					openSysSet(count);
				else
				{
					// Saved at once so onResume, which runs again when returning from another
					// screen, keeps showing the chosen slot.
					sharePref.edit().putInt(Config.LAST_LOGIN_SYSTEM, which).commit();
					showSystem(which);
				}
			}
		}).show();
	}

	private void openSysSet(int slot)
	{
		Intent intent = new Intent(this, SysSetActivity.class);
		intent.putExtra("num", slot);
		startActivity(intent);
	}

	private void login()
	{
		final String userName = etUserName.getText().toString().trim();
		final String password = etPassword.getText().toString();
		// A slot counts as set up only once it has a stored system id, not just a name.
		if (!sharePref.contains(Config.SYSTEM_ID + num))
		{
			Utils.showToast(this, "请先选择系统");
			return;
		}
		// Only the user name is required, and it is trimmed; the password may be empty and is used
		// as typed.
		if (userName.length() == 0)
		{
			Utils.showToast(this, "请输入用户名");
			return;
		}
		// Global connection settings are replaced from this slot before Connector.init runs; a
		// missing port reads as 0 and a missing path as null.
		Global.address = sharePref.getString(Config.SYSTEM_ADDRESS + num, "");
		Global.port = sharePref.getInt(Config.SYSTEM_PORT + num, 0);
		Global.WebServerPath = sharePref.getString(Config.WEB_SERVER_PATH + num, null);
		final long systemId = sharePref.getLong(Config.SYSTEM_ID + num, 0);
		Connector.init();
		Utils.showProgressDialog(this, "请稍候", "正在登录...");
		// 服务对象在主线程中创建（其错误处理 Handler 需要 Looper）
		final LoginService loginService = new LoginService(this);
		final UserInfoService userInfoService = new UserInfoService(this);
		final VersionService versionService = new VersionService(this);
		new Thread()
		{
			public void run()
			{
				int what;
				try
				{
					// Any exception becomes MSG_CONNECT; a false result becomes MSG_FAIL.
					what = loginService.login(systemId, userName, password) ? MSG_OK : MSG_FAIL;
				} catch (Exception e)
				{
					what = MSG_CONNECT;
				}
				if (what == MSG_OK)
				{
					// Written only after success; with remember unticked the password is stored as
					// empty, which also clears one saved earlier.
					sharePref.edit().putString(Config.USER_NAME + num, userName)
							.putString(Config.PASSWORD + num, cbRemember.isChecked() ? password : "")
							.putInt(Config.LAST_LOGIN_SYSTEM, num).commit();
					// These follow-up calls run only after success and before the handler is told,
					// so the panel opens after them; their results are not checked here.
					loginService.getFileRoot();
					userInfoService.getUserInfo();
					version = versionService.get();
					// A positive checkVersion result turns success into MSG_UPDATE, so the panel
					// is then opened from offerUpdate instead.
					if (version != null && versionService.checkVersion(version) > 0)
						what = MSG_UPDATE;
				}
				// The progress dialog is closed before the result is posted, whichever code it is.
				Utils.dismissProgressDialog();
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is built on the UI thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_OK:
				enterPanel();
				break;
			case MSG_UPDATE:
				offerUpdate();
				break;
			case MSG_FAIL:
				Utils.showToast(LoginActivity.this, "登录失败, 用户名或密码错误, 或该用户不在选择的系统中");
				break;
			default:
				Utils.showToast(LoginActivity.this, "连接失败, 请检查网络或服务器设置");
			}
		}
	};

	private void enterPanel()
	{
		// Starts AppService before the panel and finishes this screen so Back does not return to
		// login.
		startService(new Intent(this, AppService.class));
		startActivity(new Intent(this, PanelActivity.class));
		finish();
	}

	private void offerUpdate()
	{
		new AlertDialog.Builder(this).setTitle("版本更新").setMessage("发现新版本, 是否下载更新?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Utils.showProgressDialog(LoginActivity.this, "请稍候", "正在下载新版本...");
						final VersionService versionService = new VersionService(LoginActivity.this);
						new Thread()
						{
							public void run()
							{
								// updateVersion returning 0 counts as success; any other value is
								// a failed download.
								final boolean ok = versionService.updateVersion(version) == 0;
								Utils.dismissProgressDialog();
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										// On success the downloaded file is installed and the
										// panel is not opened; on failure the user still gets into
										// the panel.
										if (ok)
											versionService.install(Global.path + Global.appName);
										else
										{
											Utils.showToast(LoginActivity.this, "下载失败");
											enterPanel();
										}
									}
								});
							}
						}.start();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Declining the update still continues into the panel.
						enterPanel();
					}
				}).show();
	}
}
